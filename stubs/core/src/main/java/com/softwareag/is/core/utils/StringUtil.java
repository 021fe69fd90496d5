// Stand-in for the vendor's com.softwareag.is.core.utils.StringUtil: the platform line separator.
package com.softwareag.is.core.utils;

public class StringUtil {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
