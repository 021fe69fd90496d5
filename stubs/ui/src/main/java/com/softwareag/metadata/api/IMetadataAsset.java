// Stand-in for the vendor's com.softwareag.metadata.api.IMetadataAsset: an asset of a metadata
// store (service, document type, process, task, ...), with its attributes, types and the URIs of
// the assets it is associated with.
package com.softwareag.metadata.api;

import com.softwareag.metadata.query.api.IQueryConstants;

import java.net.URI;
import java.util.List;

public interface IMetadataAsset {

    /** The value of the attribute, e.g. "name" or "{namespace}NSName"; null when it is not set. */
    String getAttribute(String name);

    String getDisplayName();

    /** The type names of the asset, e.g. "EventType". */
    List<String> getTypes();

    boolean isMemberOf(String type);

    String getObjectType();

    URI getURI();

    String getUUID();

    IQueryConstants.StoreTypes getOriginatingStoreType();

    List<URI> getAssociatedAssets();

    /** The assets associated through the relation, e.g. "HasInput". */
    List<URI> getAssociatedAssets(String relation);

    boolean isOfReusableType();

    boolean isUserPublished();
}
