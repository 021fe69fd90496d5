package com.talrero.process.properties.util;

/**
 * This class is thrown whenever Metadata relations can not be found.
 * 
 *
 */
public class NoMetadataRelationFoundException extends MetadataException
{

    private static final long serialVersionUID = 1L;
    
    private final String missingRelationUri;

    /**
     * Only the URI is kept; no message is passed to the superclass, so callers should read
     * getMissingRelationUri() to learn which relation was missing.
     */
    public NoMetadataRelationFoundException(String missingRelationUri)
    {
        this.missingRelationUri = missingRelationUri;
    }

    public String getMissingRelationUri()
    {
        return this.missingRelationUri;
    }

}
