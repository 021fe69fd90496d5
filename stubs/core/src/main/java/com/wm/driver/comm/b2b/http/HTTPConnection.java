// Stand-in for the vendor's com.wm.driver.comm.b2b.http.HTTPConnection: a WmConnection over an
// opened HTTP(S) link.
package com.wm.driver.comm.b2b.http;

import com.wm.driver.comm.b2b.WmConnection;
import com.wm.util.comm.Connection;

public class HTTPConnection extends WmConnection {

    public HTTPConnection(Connection connection, HTTPConnectionParms parms) {
        super(connection.getLink(), parms);
    }
}
