package com.talrero.sc;

/**
 * The string helpers under their older package name; they are those of
 * {@link com.talrero.core.util.StringUtils}.
 */
public class StringUtils extends com.talrero.core.util.StringUtils
{
}
