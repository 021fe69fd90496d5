// Stand-in for the vendor's com.softwareag.process.eform.is.server.ServerDescriptor: names an
// Integration Server by its name, host and port.
package com.softwareag.process.eform.is.server;

public class ServerDescriptor {

    private final String name;
    private final String host;
    private final String port;

    public ServerDescriptor(String name, String host, String port) {
        this.name = name;
        this.host = host;
        this.port = port;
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
}
