// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISServerNode: the navigator node of
// one logical server, giving access to its connection. When its children are first asked for, it
// reads the namespace of the server's enabled packages (if the server can be reached).
package com.softwareag.is.ui.navigator.model;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.ui.navigator.NavigatorHelper;
import com.wm.app.b2b.client.Query;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;

import java.util.List;

public class ISServerNode extends ISTreeParent {

    private final LogicalServer logicalServer;
    private boolean loaded = false;

    public ISServerNode(LogicalServer logicalServer) {
        super(logicalServer.getLogicalServer(), logicalServer);
        this.logicalServer = logicalServer;
    }

    public ServerConnection getServerConnection() {
        return logicalServer.getServerConnection();
    }

    public List<ISTreeParent> getChildren() {
        if (!loaded) {
            loaded = true;
            load();
        }
        return super.getChildren();
    }

    private void load() {
        try {
            ServerConnection connection = getServerConnection();
            if (!connection.isConnected()) {
                connection.connect();
            }
            Query query = connection.getQuery();
            for (NSPackage pkg : query.getAllPackages()) {
                if (!pkg.isEnabled()) {
                    continue;
                }
                for (NSNode node : query.getNodes(pkg)) {
                    NavigatorHelper.getInstance().refreshNode(node, getName());
                }
            }
        } catch (Exception e) {
            // An unreachable server shows no namespace.
        }
    }
}
