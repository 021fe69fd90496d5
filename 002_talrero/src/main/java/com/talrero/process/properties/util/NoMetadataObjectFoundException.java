package com.talrero.process.properties.util;

/**
 * This class is thrown whenever Metadata objects can not be found.
 * 
 *
 */
public class NoMetadataObjectFoundException extends MetadataException
{

    /**
     * The message is passed straight to MetadataException; this class adds no fields of its own.
     */
    public NoMetadataObjectFoundException(String message) 
    {
        super(message);
    }


}
