package com.talrero.core.xml;

/**
 * Holds an XML non-colonized name. Two names are equal when their values are equal, so a name
 * read back from XML finds the entry stored under the name it was written from.
 */
public class NCName implements INCName
{
    private String value;

    public NCName(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Changing the value of a name used as a hash key makes it unreachable in that map.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof NCName))
            return false;
        String other = ((NCName) obj).value;
        // Null-safe comparison: two names with null values are equal.
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode()
    {
        // Agrees with equals: equal values give equal hashes, and null gives 0.
        return value == null ? 0 : value.hashCode();
    }

    /**
     * The value itself, as it is used for element names and attribute values.
     */
    public String toString()
    {
        return value;
    }
}
