package com.talrero.sc.codec;

/**
 * Base64 encoding of binary data (such as ornament images) for storing it as XML text.
 */
public class Base64
{
    public static byte[] encode(byte[] data)
    {
        // The basic encoder adds no line breaks, so the output is one line.
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
