// Stand-in for the vendor's com.wm.driver.comm.b2b.WmConnectionFactory: opens a connection to the
// server named by the parameters. When no server answers, the ServiceException's error type is the
// network exception's class name (for example java.net.ConnectException).
package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.driver.comm.b2b.http.HTTPConnection;
import com.wm.driver.comm.b2b.http.HTTPConnectionParms;
import com.wm.driver.comm.b2b.http.SessionHTTPLink;
import com.wm.io.comm.CommException;
import com.wm.util.comm.Connection;

public class WmConnectionFactory {

    public static WmConnection create(WmConnectionParms parms) throws ServiceException {
        try {
            Connection connection = new Connection(new SessionHTTPLink(parms.getLinkParameters()));
            return new HTTPConnection(connection, (HTTPConnectionParms) parms);
        } catch (CommException e) {
            throw WmConnection.serviceException(e);
        }
    }
}
