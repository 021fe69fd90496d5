// Stand-in for the vendor's com.softwareag.process.eform.is.server.ISServer: client of the e-form
// content repository services of an Integration Server. listAllRepos connects to the server and
// replies whether that succeeded; the repository list itself is read by the caller.
package com.softwareag.process.eform.is.server;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.is.core.iscomm.server.ServerConnectionManager;

public class ISServer {

    private final ServerDescriptor descriptor;

    public ISServer(ServerDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public ServerReply listAllRepos() {
        try {
            ServerConnection connection = ServerConnectionManager.getConnection(descriptor.getHost(), descriptor.getPort());
            if (!connection.isConnected()) {
                connection.connect();
            }
            return new ServerReply(true, null);
        } catch (Exception e) {
            return new ServerReply(false, descriptor.getName() + " (" + descriptor.getHost() + ":"
                    + descriptor.getPort() + "): " + e.getMessage());
        }
    }
}
