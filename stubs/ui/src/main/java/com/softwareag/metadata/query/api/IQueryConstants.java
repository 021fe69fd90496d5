// Stand-in for the vendor's com.softwareag.metadata.query.api.IQueryConstants: constants of the
// metadata query API: the kinds of metadata store and the asset types a search can look for.
package com.softwareag.metadata.query.api;

public interface IQueryConstants {

    /** Local: the workspace's own metadata; Shared: the shared registry. */
    enum StoreTypes {
        Local, Shared
    }

    enum ISearchTypes {
        EventType
    }
}
