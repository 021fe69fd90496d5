package com.talrero.core.util;

/**
 * Static string helpers.
 */
public class StringUtils
{
    public static boolean isNotEmpty(String s)
    {
        return s != null && s.length() > 0;
    }

    public static boolean neitherNullNorEmpty(String s)
    {
        return isNotEmpty(s);
    }

    /**
     * True for null, empty and whitespace-only strings.
     */
    public static boolean isBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Puts the value in place of each "{1}" in the template, e.g. ("Error type: {1}", "X")
     * gives "Error type: X".
     */
    public static String ripple(String template, String value)
    {
        // String.valueOf writes a null value as the text "null"; a null template throws.
        return template.replace("{1}", String.valueOf(value));
    }

    /**
     * Joins two texts on separate lines; a blank text is left out, so no empty line appears.
     */
    public static String smartConcat(String first, String second)
    {
        // Whitespace-only counts as blank, so (" ", "b") gives "b" and two blank texts give "".
        if (isBlank(first))
            return isBlank(second) ? "" : second;
        if (isBlank(second))
            return first;
        // Uses the platform line separator, so the joined text differs between systems.
        return first + System.getProperty("line.separator") + second;
    }
}
