// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.ServerConnectionManager: hands out
// one connected ServerConnection per "host:port". The connections use the server's default
// administrator credentials.
package com.softwareag.is.core.iscomm.server;

import java.util.HashMap;
import java.util.Map;

public class ServerConnectionManager {

    static final String DEFAULT_USER = "Administrator";
    static final String DEFAULT_PASSWORD = "manage";

    private static final ServerConnectionManager INSTANCE = new ServerConnectionManager();

    private final Map<String, ServerConnection> connections = new HashMap<String, ServerConnection>();

    public static ServerConnectionManager getConnectionManager() {
        return INSTANCE;
    }

    /** The connection to host:port, connected first if needed; throws when the server cannot be reached. */
    public static ServerConnection getConnection(String host, String port) throws Exception {
        ServerConnection c;
        synchronized (INSTANCE.connections) {
            String key = host + ":" + port;
            c = INSTANCE.connections.get(key);
            if (c == null) {
                c = new ServerConnection(key, host, port, DEFAULT_USER, DEFAULT_PASSWORD, false);
                INSTANCE.connections.put(key, c);
            }
        }
        c.connect();
        return c;
    }
}
