// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.IServerConnection: a connection to
// an Integration Server: its "host:port", its namespace Query and service invocation.
package com.softwareag.is.core.iscomm.server;

import com.wm.app.b2b.client.Query;
import com.wm.data.IData;

public interface IServerConnection {

    String getHost();

    String getName();

    boolean isConnected();

    Query getQuery();

    IData invoke(String folder, String service, IData input) throws Exception;
}
