// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.ServerConnection: the IDE's
// connection to one Integration Server ("host:port" with user credentials). connect() opens the
// link; a server that does not answer makes it throw the client's ServiceException.
package com.softwareag.is.core.iscomm.server;

import java.util.Locale;

import com.wm.app.b2b.client.Query;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionFactory;
import com.wm.driver.comm.b2b.http.HTTPConnectionParms;

public class ServerConnection implements IServerConnection {

    private final String name;
    private final String host;
    private final String port;
    private final String user;
    private final String password;
    private final boolean useSSL;
    private WmConnection connection;
    private Query query;

    public ServerConnection(String name, String host, String port, String user, String password, boolean useSSL) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.useSSL = useSSL;
    }

    public synchronized void connect() throws ServiceException {
        if (connection != null) {
            return;
        }
        HTTPConnectionParms parms = new HTTPConnectionParms(host + ":" + port);
        parms.setUserCredentials(user, password);
        parms.setUseSession(true);
        parms.setSecure(useSSL);
        parms.setLocale(Locale.getDefault());
        WmConnection c = WmConnectionFactory.create(parms);
        c.setLinkReady();
        query = new Query(c);
        connection = c;
    }

    public synchronized void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
        connection = null;
        query = null;
    }

    public synchronized boolean isConnected() {
        return connection != null;
    }

    /** "host:port" */
    public String getHost() {
        return host + ":" + port;
    }

    public String getName() {
        return name;
    }

    public synchronized Query getQuery() {
        return query;
    }

    public IData invoke(String folder, String service, IData input) throws Exception {
        WmConnection c;
        synchronized (this) {
            c = connection;
        }
        if (c == null) {
            throw new ServiceException("Not connected to " + getHost());
        }
        return c.sendReceive(folder + ":" + service, null, input);
    }
}
