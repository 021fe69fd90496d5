// Stand-in for the vendor's com.wm.app.b2b.client.Query: namespace operations of one server
// connection. Nodes are created locally (createService, createInterface, ...) and stored on the
// server with makeNode (new) or putNode (update); reads go to the server and are kept in a
// client-side cache until clearCache/uncacheNode.
package com.wm.app.b2b.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSBrokerLocalTrigger;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSJMSTrigger;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;

public class Query {

    private WmConnection connection;
    private final NSQuery namespace;
    private final Map<NSName, NSNode> cache = new LinkedHashMap<NSName, NSNode>();
    private int cacheSize = 1000;

    public Query(WmConnection connection) {
        this.connection = connection;
        this.namespace = new NSQuery(this);
    }

    public void setContext(WmConnection connection) {
        this.connection = connection;
        clearCache();
    }

    /** The connection the calls go through. */
    public WmConnection getConnection() {
        return connection;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    private Object call(String op, Object... args) throws ServiceException {
        Object result = connection.query(op, args);
        attach(result);
        return result;
    }

    private void attach(Object result) {
        if (result instanceof NSNode) {
            ((NSNode) result).setNamespace(namespace);
        } else if (result instanceof NSNode[]) {
            for (NSNode n : (NSNode[]) result) {
                if (n != null) {
                    n.setNamespace(namespace);
                }
            }
        }
    }

    private static String pkgName(NSPackage pkg) {
        return pkg == null ? null : pkg.getName();
    }

    // ---- local creation of new nodes (stored with makeNode) ----

    public NSInterface createInterface(NSPackage pkg, NSName name) throws ServiceException {
        return new NSInterface(namespace, name, pkg);
    }

    public NSService createService(NSPackage pkg, NSName name, NSServiceType type) throws ServiceException {
        NSService svc = type != null && "flow".equals(type.getType()) ? new FlowService() : new NSService();
        svc.setNSName(name);
        svc.setPackage(pkg);
        svc.setServiceType(type);
        svc.setNamespace(namespace);
        return svc;
    }

    public NSTrigger createTrigger(NSPackage pkg, NSName name) throws ServiceException {
        return new NSBrokerLocalTrigger(namespace, name, pkg);
    }

    public NSTrigger createTrigger(NSPackage pkg, NSName name, NSTriggerType type) throws ServiceException {
        if (NSTriggerType.JMS.equals(type)) {
            return new NSJMSTrigger(namespace, name, pkg);
        }
        return new NSBrokerLocalTrigger(namespace, name, pkg);
    }

    public NSWSDescriptor createWSD(NSPackage pkg, NSName name) throws ServiceException {
        return new NSWSDescriptor(namespace, name, pkg);
    }

    // ---- server calls ----

    public NSPackage getPackage(String name) throws ServiceException {
        return (NSPackage) call("getPackage", name);
    }

    public NSPackage[] getAllPackages() throws ServiceException {
        return (NSPackage[]) call("getAllPackages");
    }

    public NSNode getNode(NSName name) throws ServiceException {
        NSNode node = cache.get(name);
        if (node == null) {
            node = (NSNode) call("getNode", name);
            if (node != null) {
                cacheNode(name, node);
            }
        }
        return node;
    }

    private void cacheNode(NSName name, NSNode node) {
        if (cache.size() >= cacheSize) {
            sweepCache();
        }
        cache.put(name, node);
    }

    public boolean nodeExists(NSName name) throws ServiceException {
        return ((Boolean) call("nodeExists", name)).booleanValue();
    }

    public IData makeNode(NSNode node) throws ServiceException {
        cache.remove(node.getNSName());
        return (IData) call("makeNode", node);
    }

    /** pipeline "nodes": IData[] of node values (see NSNode.getValues). */
    public IData makeNodes(IData pipeline) throws ServiceException {
        cache.clear();
        return (IData) call("makeNodes", pipeline);
    }

    public void putNode(NSNode node, boolean unlock) throws ServiceException {
        cache.remove(node.getNSName());
        call("putNode", node, Boolean.valueOf(unlock));
    }

    public void deleteNode(NSNode node) throws ServiceException {
        deleteNode(node, false);
    }

    public void deleteNode(NSNode node, boolean cascade) throws ServiceException {
        uncacheTree(node.getNSName());
        call("deleteNode", node.getNSName(), Boolean.valueOf(cascade));
    }

    /** pipeline "nodes": IData[] with node_nsName, node_pkg, isCascaded. */
    public IData deleteNodes(IData pipeline) throws ServiceException {
        cache.clear();
        return (IData) call("deleteNodes", pipeline);
    }

    public void moveNode(NSNode node, NSPackage pkg, NSName newName, boolean preserveLock) throws ServiceException {
        uncacheTree(node.getNSName());
        call("moveNode", node.getNSName(), pkgName(pkg), newName, Boolean.valueOf(preserveLock));
    }

    /** pipeline "nodes": IData[] with oldName, node_pkg, newName, targetpkg. */
    public IData moveNodes(IData pipeline) throws ServiceException {
        cache.clear();
        return (IData) call("moveNodes", pipeline);
    }

    public void copyNode(NSNode node, NSPackage pkg, NSName newName) throws ServiceException {
        copyNode(node, pkg, newName, false);
    }

    public IData copyNode(NSNode node, NSPackage pkg, NSName newName, boolean cascade) throws ServiceException {
        cache.remove(newName);
        return (IData) call("copyNode", node.getNSName(), pkgName(pkg), newName, Boolean.valueOf(cascade));
    }

    public NSNode[] getNodes(NSPackage pkg) throws ServiceException {
        return (NSNode[]) call("getNodes", pkgName(pkg));
    }

    /** The nodes directly inside the folder (the top level for null), of the package and types given. */
    public NSNode[] getNodes(NSInterface ifc, NSPackage pkg, NSType[] filter) throws ServiceException {
        return (NSNode[]) call("getChildren", ifc == null ? null : ifc.getNSName(), pkgName(pkg), filter,
                Boolean.FALSE);
    }

    public NSNode[] getNodeStubs(NSInterface ifc, NSPackage pkg, NSType[] filter) throws ServiceException {
        return (NSNode[]) call("getChildren", ifc == null ? null : ifc.getNSName(), pkgName(pkg), filter,
                Boolean.TRUE);
    }

    public byte[] exportNode(NSNode node) throws ServiceException {
        return (byte[]) call("exportNode", node.getNSName());
    }

    public byte[] exportPackage(NSPackage pkg) throws ServiceException {
        return (byte[]) call("exportPackage", pkgName(pkg));
    }

    /** Callers use this without a try: a failure comes back unchecked. */
    public void touchNode(NSNode node) {
        try {
            call("touchNode", node.getNSName());
        } catch (ServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Callers use this without a try: a failure comes back unchecked. */
    public NSNode refreshNode(NSNode node) {
        cache.remove(node.getNSName());
        try {
            return getNode(node.getNSName());
        } catch (ServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    // ---- client-side cache ----

    public void clearCache() {
        cache.clear();
    }

    public void clearPackageCache() {
        cache.clear();
    }

    public void uncacheNode(NSName name) {
        cache.remove(name);
    }

    /** Drops the cached nodes of one package. */
    public void uncachePackage(String packageName) {
        for (Iterator<NSNode> it = cache.values().iterator(); it.hasNext();) {
            NSPackage p = it.next().getPackage();
            if (p != null && p.getName().equals(packageName)) {
                it.remove();
            }
        }
    }

    private void uncacheTree(NSName name) {
        String prefix = name.getFullName();
        for (Iterator<NSName> it = cache.keySet().iterator(); it.hasNext();) {
            String n = it.next().getFullName();
            if (n.equals(prefix) || n.startsWith(prefix + ".") || n.startsWith(prefix + ":")) {
                it.remove();
            }
        }
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int size) {
        this.cacheSize = size;
        if (cache.size() > size) {
            sweepCache();
        }
    }

    /** Drops the oldest half of the cached nodes. */
    public void sweepCache() {
        int drop = (cache.size() + 1) / 2;
        for (Iterator<NSName> it = cache.keySet().iterator(); it.hasNext() && drop > 0; drop--) {
            it.next();
            it.remove();
        }
    }

    // ---- node listeners: the stand-in server sends no node events, so none is kept ----

    public void registerNSNodeListener(Object listener, NSNode node) {
    }

    public void unregisterNSNodeListener(Object listener, NSNode node) {
    }

    public void unregisterNSNodesListeners(Object[] listenerArray, NSNode[] nodes) {
    }
}
