// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.TransportProtocal: how a server
// connection is carried.
package com.softwareag.is.core.iscomm.server;

public enum TransportProtocal {
    HTTP, HTTPS, SOCKET
}
