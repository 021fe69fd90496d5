/*
 * Wraps the server's namespace dependency services, sending each request through the inherited
 * gServFacade, which must be set with setISFServFacade before any call. Most methods pack their
 * arguments into an IData input; the single-node ones take string names and nest the package name
 * in a separate filter document. The three lookups that take node arrays flatten each
 * IServerNamespaceNode into a node and package pair, and return null without contacting the server
 * for a null or empty array. Results come back as the server returns them, and moveNodes goes
 * through the facade's query object instead of a named service.
 */
package com.talrero.process.generatortool.server;

import com.softwareag.is.core.iscomm.server.IServerNamespaceNode;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSPackage;

/**
 * Exposes the server's namespace dependency services
 */
public class DefaultDependencyAPI extends AbstractServerAPI {

    /**
     * Same request as the three-argument form, with a null exclude list.
     */
    public IData getDependent(String packageName, String nodeNSName) throws Exception {
        return getDependent(packageName, nodeNSName, null);
    }

    /**
     * The package name goes inside a nested filter document, while the node name, filter and
     * exclude list sit at the top level of the request sent to getDependent.
     */
    public IData getDependent(String packageName, String nodeNSName, String[] exclude) throws Exception {
        IData in = IDataFactory.create();
        IData filter = IDataFactory.create();
        IDataCursor idc = filter.getCursor();
        idc.insertAfter("package", packageName);
        // Each cursor is destroyed once its keys are written, before the document is handed on.
        idc.destroy();
        IDataCursor inc = in.getCursor();
        inc.insertAfter("node", nodeNSName);
        inc.insertAfter("filter", filter);
        inc.insertAfter("excluded", exclude);
        inc.destroy();

        return gServFacade.invoke("wm.server.ns.dependency", "getDependent", in);
    }

    /**
     * This method retrieves the package dependencies for a list of a NSnodes
     * 
     * @param IServerNamespaceNode nodes[]
     * @param IData filter
     * @param String exclude[]
     */
    public IData getDependents(IServerNamespaceNode[] nodes, IData filter, String[] exclude) throws Exception {
        // A null or empty array returns null without a server call, so callers must check for null
        // rather than for an empty result.
        if ((nodes != null) && (nodes.length != 0)) {
            IData in = IDataFactory.create();
            IDataCursor inc = in.getCursor();

            // Builds one entry per node, in the same order, each holding the node name as a string
            // and its package name; two nodes give a two-element array.
            IData[] nodesData = new IData[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                IData data = IDataFactory.create();
                IDataCursor c = data.getCursor();

                IDataUtil.put(c, "node", nodes[i].getNSName().toString());
                IDataUtil.put(c, "packageName", nodes[i].getNSPackage().getName());

                nodesData[i] = data;
                c.destroy();
            }
            // add the node array to the "in"
            IDataUtil.put(inc, "nodes", nodesData);
            // add the filter to "in"
            IDataUtil.put(inc, "filter", filter);
            // add the exclude array to "in"
            IDataUtil.put(inc, "excluded", exclude);
            inc.destroy();

            // Here the caller's filter is sent as given, unlike getDependent, which builds its own
            // package filter.
            return gServFacade.invoke("wm.server.ns.dependency", "getDependents", in);
        } else {
            return null;
        }

    }

    /**
     * Builds the same request shape as getDependent, but without the exclude list, and calls the
     * server's getReferenced service.
     */
    public IData getReference(String packageName, String nodeNSName) throws Exception {
        IData in = IDataFactory.create();

        IData filter = IDataFactory.create();
        IDataCursor idc = filter.getCursor();
        idc.insertAfter("package", packageName);
        idc.destroy();

        IDataCursor inc = in.getCursor();
        inc.insertAfter("node", nodeNSName);
        inc.insertAfter("filter", filter);
        inc.destroy();

        return gServFacade.invoke("wm.server.ns.dependency", "getReferenced", in);
    }

    /**
     * Sends only the node list, with no filter or exclude list; null or empty input returns null,
     * as in getDependents.
     */
    public IData getUnresolvedReferences(IServerNamespaceNode[] nodes) throws Exception {
        if ((nodes != null) && (nodes.length != 0)) {
            IData in = IDataFactory.create();
            IDataCursor inc = in.getCursor();

            IData[] nodesData = new IData[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                IData data = IDataFactory.create();
                IDataCursor c = data.getCursor();

                IDataUtil.put(c, "node", nodes[i].getNSName().toString());
                IDataUtil.put(c, "packageName", nodes[i].getNSPackage().getName());

                nodesData[i] = data;
                c.destroy();
            }
            // add the nodearray to "in"
            IDataUtil.put(inc, "nodes", nodesData);
            inc.destroy();

            return gServFacade.invoke("wm.server.ns.dependency", "getUnresolvedReferences", in);
        } else {
            return null;
        }
    }

    /**
     * Same request as getUnresolvedReferences, sent to the getReferences service.
     */
    public IData getReferences(IServerNamespaceNode[] nodes) throws Exception {
        if ((nodes != null) && (nodes.length != 0)) {
            IData in = IDataFactory.create();
            IDataCursor inc = in.getCursor();

            IData[] nodesData = new IData[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                IData data = IDataFactory.create();
                IDataCursor c = data.getCursor();

                IDataUtil.put(c, "node", nodes[i].getNSName().toString());
                IDataUtil.put(c, "packageName", nodes[i].getNSPackage().getName());

                nodesData[i] = data;
                c.destroy();
            }
            // add the nodearray to "in"
            IDataUtil.put(inc, "nodes", nodesData);
            inc.destroy();

            return gServFacade.invoke("wm.server.ns.dependency", "getReferences", in);
        } else {
            return null;
        }
    }

    /**
     * This method checks the flow map paths that refer to the given record and reports the invalid map path entries
     * 
     * @param String packageName
     * @param String nodeNSName
     */
    public IData getBrokenFlows(String packageName, String nodeNSName) throws Exception {
        // The node name is sent under the key record rather than node, matching the
        // checkFlowMapPath service.
        IData in = IDataFactory.create();

        IData filter = IDataFactory.create();
        IDataCursor idc = filter.getCursor();
        idc.insertAfter("package", packageName);
        idc.destroy();

        IDataCursor inc = in.getCursor();
        inc.insertAfter("record", nodeNSName);
        inc.insertAfter("filter", filter);
        inc.destroy();

        return gServFacade.invoke("wm.server.ns.dependency", "checkFlowMapPath", in);

    }

    /**
     * Mirrors getBrokenFlows, but sends the name under the key flow to validateFlowMapPath.
     */
    public IData getBrokenRecords(String packageName, String nodeNSName) throws Exception {
        IData in = IDataFactory.create();

        IData filter = IDataFactory.create();
        IDataCursor idc = filter.getCursor();
        idc.insertAfter("package", packageName);
        idc.destroy();

        IDataCursor inc = in.getCursor();
        inc.insertAfter("flow", nodeNSName);
        inc.insertAfter("filter", filter);
        inc.destroy();

        return gServFacade.invoke("wm.server.ns.dependency", "validateFlowMapPath", in);

    }

    /**
     * This method searches the namespace for nodes matching the given name
     * 
     * @param String packageName
     * @param String nodeNSName
     */
    public IData findNode(String packageName, String nodeNSName) throws Exception {
        // Both the package and the name sit inside the filter here, so the request's only
        // top-level key is filter.
        IData in = IDataFactory.create();

        IData filter = IDataFactory.create();
        IDataCursor idc = filter.getCursor();
        idc.insertAfter("package", packageName);
        idc.insertAfter("nsname", nodeNSName);
        idc.destroy();

        IDataCursor inc = in.getCursor();
        inc.insertAfter("filter", filter);
        inc.destroy();
        return gServFacade.invoke("wm.server.ns.dependency", "search", in);

    }

    /**
     * This method moves and renames a node
     * 
     * @param String packageName
     * @param String oldNSName
     * @param String newNSName
     * @param String targetPackage
     */
    public IData renameNode(String packageName, String oldNSName, String newNSName, String targetPackage) throws Exception {
        // Only the package name is nested in the filter; the old and new names and the target
        // package go at the top level of the changeNSName request.
        IData result = null;
        IData in = IDataFactory.create();

        IData filter = IDataFactory.create();
        IDataCursor idc = filter.getCursor();
        idc.insertAfter("package", packageName);
        idc.destroy();

        IDataCursor inc = in.getCursor();
        inc.insertAfter("oldName", oldNSName);
        inc.insertAfter("newName", newNSName);
        inc.insertAfter("filter", filter);
        inc.insertAfter("targetpkg", targetPackage);
        inc.destroy();

        result = gServFacade.invoke("wm.server.ns.dependency", "changeNSName", in);

        return result;

    }

    /**
     * This method moves the nodes
     * 
     * @param IServerNamespaceNode[] oldNodes
     * @param String[] newNodeNames
     * @param String targetPkg
     * @param boolean updateReferences
     */
    public IData moveNodes(IServerNamespaceNode[] oldNodes, String[] newNodeNames, String targetPkg, boolean updateReferences) throws Exception {
        // Both arrays must be non-empty and of equal length, and a target package must be given;
        // for example, three nodes with two new names throw before anything is sent. Null arrays
        // fail on the length check with a NullPointerException.
        if ((oldNodes.length == 0) || (newNodeNames.length == 0) || (oldNodes.length != newNodeNames.length) || (targetPkg == null))
            throw new Exception(new IllegalAccessException());

        IData in = IDataFactory.create();
        IDataCursor inc = in.getCursor();

        IData[] nodesData = new IData[oldNodes.length];
        for (int i = 0; i < oldNodes.length; i++) {
            IData data = IDataFactory.create();
            IDataCursor childCursor = data.getCursor();

            // Each entry pairs old node i with newNodeNames[i], so the two arrays are matched by
            // position; the old name uses the node's full name.
            NSPackage pkg = oldNodes[i].getNSPackage();
            String oldNSName = oldNodes[i].getNSName().getFullName();

            IDataUtil.put(childCursor, "oldName", oldNSName);
            IDataUtil.put(childCursor, "node_pkg", pkg.getName());
            IDataUtil.put(childCursor, "newName", newNodeNames[i]);
            IDataUtil.put(childCursor, "targetpkg", targetPkg);
            // The update flag is written to the top-level input, not to the node entry, with the
            // same value on every pass.
            IDataUtil.put(inc, "updateReferences", updateReferences);

            childCursor.destroy();

            nodesData[i] = data;
        }

        // add the nodearray to "in"
        IDataUtil.put(inc, "nodes", nodesData);

        inc.destroy();
        // Unlike the other methods, this goes through the facade's query object rather than a
        // named dependency service.
        return gServFacade.getQuery().moveNodes(in);
    }

    public void rollbackFolderMove(IData input) throws Exception {
        // Passes the caller's input through unchanged and discards the server's reply.
        gServFacade.invoke("wm.server.ns.dependency", "rollbackFolderMove", input);
    }

    /**
     * This method copies the nodes described by the given input
     * 
     * @param IData input
     */
    public IData copyNodes(IData input) throws Exception {
        // The input is forwarded as given; no keys are added or checked.
        return gServFacade.invoke("wm.server.ns.dependency", "copyNodes", input);
    }

}
