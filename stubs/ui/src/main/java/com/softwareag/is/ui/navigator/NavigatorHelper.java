// Stand-in for the vendor's com.softwareag.is.ui.navigator.NavigatorHelper: access to the IDE's
// Integration Server navigator tree. The tree has a server node for each configured logical server;
// below it, nodes are added for the namespace elements that are asked for by name.
package com.softwareag.is.ui.navigator;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.softwareag.is.ui.navigator.model.ISDocumentTypeNode;
import com.softwareag.is.ui.navigator.model.ISLeafNode;
import com.softwareag.is.ui.navigator.model.ISRootNode;
import com.softwareag.is.ui.navigator.model.ISServerNode;
import com.softwareag.is.ui.navigator.model.ISServiceNode;
import com.softwareag.is.ui.navigator.model.ISTreeParent;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;

public class NavigatorHelper {

    private static NavigatorHelper instance;

    private ISRootNode rootNode;

    public static synchronized NavigatorHelper getInstance() {
        if (instance == null) {
            instance = new NavigatorHelper();
        }
        return instance;
    }

    /** The root; its server nodes follow the logical servers configured at the time of the call. */
    public synchronized ISRootNode getRootNode() {
        if (rootNode == null) {
            rootNode = new ISRootNode();
        }
        for (LogicalServer server : ServerConfigurationManager.getLogicalServers()) {
            if (rootNode.getChild(server.getLogicalServer()) == null) {
                rootNode.addChild(new ISServerNode(server));
            }
        }
        return rootNode;
    }

    /** The server node of the logical server, or null when there is no such server. */
    public ISServerNode findServerNodeForName(String logicalServer) {
        ISTreeParent node = getRootNode().getChild(logicalServer);
        return (node instanceof ISServerNode) ? (ISServerNode) node : null;
    }

    /**
     * The node of the name below the server node, adding the folder nodes on the way ("a.b:c" lies
     * in a, then a.b). With refresh, an existing node of that name (other than a folder) is replaced by a new one.
     */
    public ISTreeParent getNodeFromName(NSPackage pkg, NSName name, ISServerNode serverNode, boolean refresh) {
        return getNode(pkg, name, serverNode, null, refresh);
    }

    /** Builds the navigator node of the namespace node anew on the logical server's tree. */
    public void refreshNode(NSNode node, String logicalServer) {
        ISServerNode serverNode = findServerNodeForName(logicalServer);
        if (serverNode != null && node != null) {
            getNode(node.getPackage(), node.getNSName(), serverNode, node, true);
        }
    }

    private ISTreeParent getNode(NSPackage pkg, NSName name, ISServerNode serverNode, NSNode node, boolean refresh) {
        String fullName = name.getFullName();
        int colon = fullName.indexOf(':');
        String folders = (colon < 0) ? fullName : fullName.substring(0, colon);
        ISTreeParent parent = serverNode;
        String path = "";
        String[] parts = folders.split("\\.");
        int last = (colon < 0) ? parts.length - 1 : parts.length;
        for (int i = 0; i < last; i++) {
            path = (i == 0) ? parts[i] : path + "." + parts[i];
            ISTreeParent folder = parent.getChild(path);
            if (folder == null) {
                folder = new ISTreeParent(path, new NSInterface(null, NSName.create(path), pkg));
                parent.addChild(folder);
            }
            parent = folder;
        }
        ISTreeParent existing = parent.getChild(fullName);
        // A folder is kept as it is, so the nodes found in it stay.
        boolean folder = node instanceof NSInterface || (node == null && name.isInterface());
        if (existing != null && (!refresh || folder)) {
            return existing;
        }
        if (existing != null) {
            parent.getChildren().remove(existing);
        }
        ISTreeParent created = createNode(fullName, name, pkg, node);
        parent.addChild(created);
        return created;
    }

    private ISTreeParent createNode(String fullName, NSName name, NSPackage pkg, NSNode node) {
        if (node instanceof NSService) {
            return new ISServiceNode(fullName, node);
        }
        if (node instanceof NSRecord) {
            return new ISDocumentTypeNode(fullName, node);
        }
        if (node instanceof NSInterface || (node == null && name.isInterface())) {
            return new ISTreeParent(fullName, node != null ? node : new NSInterface(null, name, pkg));
        }
        return new ISLeafNode(fullName, node != null ? node : name);
    }
}
