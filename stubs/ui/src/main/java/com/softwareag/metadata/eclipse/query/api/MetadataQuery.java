// Stand-in for the vendor's com.softwareag.metadata.eclipse.query.api.MetadataQuery: queries of the
// IDE's metadata stores. No metadata store runs here (the vendor IDE indexes the workspace and a
// shared registry into them), so no asset is found: lookups answer null and lists are empty.
package com.softwareag.metadata.eclipse.query.api;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.query.api.IQueryConstants.StoreTypes;
import com.softwareag.metadata.query.api.QueryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class MetadataQuery {

    public MetadataQuery() {
    }

    /** The asset with the URI in the store, or null. */
    public IMetadataAsset getAsset(StoreTypes store, URI uri) throws QueryException {
        return null;
    }

    /** As getAsset(store, uri); the flag asks for the asset's associations to be resolved too. */
    public IMetadataAsset getAsset(StoreTypes store, boolean resolveAssociations, URI uri) throws QueryException {
        return getAsset(store, uri);
    }

    /** The asset extracted from the workspace resource with the URI, or null. */
    public IMetadataAsset getAssetByWorkspaceURI(StoreTypes store, URI workspaceUri) throws QueryException {
        return null;
    }

    /** The Integration Server asset the given asset is deployed on, or null. */
    public IMetadataAsset getISServerAssociatedWithAsset(StoreTypes store, IMetadataAsset asset) {
        return null;
    }

    /** All Integration Server assets the given asset is deployed on. */
    public Collection<IMetadataAsset> getAllISServersAssociatedWithAsset(StoreTypes store, IMetadataAsset asset) {
        return new ArrayList<IMetadataAsset>();
    }
}
