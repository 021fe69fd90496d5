// Stand-in for the vendor's com.softwareag.metadata.query.api.QueryException: a failed query of a
// metadata store. It is unchecked: callers use the queries without catching or declaring it.
package com.softwareag.metadata.query.api;

public class QueryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public QueryException(String message) {
        super(message);
    }
}
