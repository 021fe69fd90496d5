// Stand-in for the vendor's com.softwareag.metadata.api.MetadataException: a failure reading the
// metadata stores. It is unchecked: the callers catch it around calls that declare nothing.
package com.softwareag.metadata.api;

public class MetadataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MetadataException(String message) {
        super(message);
    }
}
