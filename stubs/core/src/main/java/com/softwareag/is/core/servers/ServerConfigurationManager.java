// Stand-in for the vendor's com.softwareag.is.core.servers.ServerConfigurationManager: the IDE's
// list of logical servers (name -> host:port). It starts with the entries of the properties file
// named by the system property "talrero.logicalServers" (lines "name=host:port"), or else with
// "Default=localhost:5555"; the default logical server is "Default" (else the first one).
package com.softwareag.is.core.servers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.softwareag.is.core.logicalservers.LogicalServer;

public class ServerConfigurationManager {

    public static final String DEFAULT_LOGICAL_SERVER = "Default";

    private static final Map<String, LogicalServer> servers = new LinkedHashMap<String, LogicalServer>();

    public static class HostPort {
        public String host;
        public int port;

        public HostPort(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    static {
        Properties p = new Properties();
        String file = System.getProperty("talrero.logicalServers");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                System.err.println("Cannot read logical servers from " + file + ": " + e);
            }
        }
        if (p.isEmpty()) {
            p.setProperty(DEFAULT_LOGICAL_SERVER, "localhost:5555");
        }
        for (String name : p.stringPropertyNames()) {
            String hp = p.getProperty(name).trim();
            int colon = hp.lastIndexOf(':');
            servers.put(name, new LogicalServer(name, hp.substring(0, colon), hp.substring(colon + 1), false));
        }
    }

    public static synchronized LogicalServer getDefaultLogicalServer() {
        LogicalServer ls = servers.get(DEFAULT_LOGICAL_SERVER);
        if (ls == null && !servers.isEmpty()) {
            ls = servers.values().iterator().next();
        }
        return ls;
    }

    /** The host and port of the logical server, or null when there is none of that name. */
    public static synchronized HostPort getHostPortForLogicalServer(String name) {
        LogicalServer ls = servers.get(name);
        if (ls == null) {
            return null;
        }
        return new HostPort(ls.getHost(), Integer.parseInt(ls.getPort()));
    }

    /** The logical server of that name on host:port, registered first when it is not yet known so. */
    public static synchronized LogicalServer getAssociatedLogicalServer(String name, String host, int port) {
        LogicalServer ls = servers.get(name);
        if (ls == null || !ls.getHost().equals(host) || !ls.getPort().equals(String.valueOf(port))) {
            ls = new LogicalServer(name, host, String.valueOf(port), false);
            servers.put(name, ls);
        }
        return ls;
    }

    public static LogicalServer getAssociatedLogicalServer(String name, String host, String port) {
        return getAssociatedLogicalServer(name, host, Integer.parseInt(port.trim()));
    }

    public static synchronized LogicalServer addLogicalServer(LogicalServer ls) {
        servers.put(ls.getName(), ls);
        return ls;
    }

    public static synchronized LogicalServer[] getLogicalServers() {
        return servers.values().toArray(new LogicalServer[servers.size()]);
    }

    /** name -> "host:port" */
    public static synchronized Properties listLogicalServers() {
        Properties p = new Properties();
        for (LogicalServer ls : servers.values()) {
            p.setProperty(ls.getName(), ls.getHost() + ":" + ls.getPort());
        }
        return p;
    }
}
