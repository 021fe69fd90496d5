// Stand-in for the vendor's com.softwareag.metadata.uri.UriGenerator: builds the URIs under which
// the metadata stores keep assets. The URIs have the scheme "metadata" and a path naming the kind
// of asset and its id, e.g. metadata:/task/<task id>; workspace resources have the scheme
// "workspace" and their workspace path.
package com.softwareag.metadata.uri;

import java.net.URI;
import java.net.URISyntaxException;

public class UriGenerator {

    private static final UriGenerator INSTANCE = new UriGenerator();

    private UriGenerator() {
    }

    public static UriGenerator getInstance() {
        return INSTANCE;
    }

    /** The URI of an Integration Server service (or web service connector) by its namespace name. */
    public URI generateISExternalReferenceService(String nsName) {
        return make("metadata", "/is/service/" + nsName); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The URI of a task type by its id. */
    public URI generateTaskType(String taskTypeId) {
        return make("metadata", "/task/" + taskTypeId); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The URI of a process by its process id. */
    public URI generateRefProcessUri(String processId) {
        return make("metadata", "/process/" + processId); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The URI of the asset extracted from a workspace resource: the resource path, with the asset
     * path as fragment when it differs from the resource path.
     */
    public URI generateFrom(String workspacePath, String assetPath) {
        String path = workspacePath.startsWith("/") ? workspacePath : "/" + workspacePath; //$NON-NLS-1$ //$NON-NLS-2$
        try {
            return new URI("workspace", null, path, assetPath == null || assetPath.equals(workspacePath) ? null : assetPath); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** The URI written in the string, or null when it is not a valid URI. */
    public URI createURI(String uri) {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static URI make(String scheme, String path) {
        try {
            return new URI(scheme, null, path, null);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
