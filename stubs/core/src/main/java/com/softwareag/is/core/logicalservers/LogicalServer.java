// Stand-in for the vendor's com.softwareag.is.core.logicalservers.LogicalServer: a named (logical)
// server bound to a physical "host:port", with its connection. Connection states: 0 not connected,
// 1 connected.
package com.softwareag.is.core.logicalservers;

import com.softwareag.is.core.iscomm.server.ServerConnection;

public class LogicalServer {

    private final String name;
    private final String host;
    private final String port;
    private final ServerConnection connection;

    public LogicalServer(String name, String host, String port, boolean useSSL) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.connection = new ServerConnection(name, host, port, "Administrator", "manage", useSSL);
    }

    /** Replaces the characters a logical server name may not contain by '_'. */
    public static String getValidLogicalServerName(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' ? c : '_');
        }
        return sb.toString();
    }

    public String getLogicalServer() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public boolean canAuthenticate() {
        return true;
    }

    public int getConnectionState() {
        return connection.isConnected() ? 1 : 0;
    }

    /** Without a UI to prompt in, this is a plain connect attempt. */
    public boolean connectWithPrompt() {
        try {
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public ServerConnection getServerConnection() {
        return connection;
    }

    public String toString() {
        return name + " (" + host + ":" + port + ")";
    }
}
