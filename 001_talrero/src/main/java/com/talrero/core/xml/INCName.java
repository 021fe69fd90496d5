package com.talrero.core.xml;

/**
 * An XML non-colonized name (NCName) value.
 */
public interface INCName
{
    /**
     * The name as written in XML, without any prefix.
     */
    String getValue();
}
