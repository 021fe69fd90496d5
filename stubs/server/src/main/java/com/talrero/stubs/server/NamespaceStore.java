// Part of the stand-in Integration Server: the namespace it holds in memory (packages, folders,
// services with their flow steps and signatures, document types, triggers, ...) and the namespace
// operations the client's Query sends (see com.wm.app.b2b.client.Query).
package com.talrero.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.client.ns.NSNodeStub;
import com.wm.app.b2b.client.ns.NSRecordStub;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSType;

/**
 * Keeps a namespace in memory only, so it is lost when the process ends, unlike Integration
 * Server, which keeps its packages on disk. Packages are held by name and nodes by full name, both
 * in sorted maps guarded by this object's lock. query takes an operation name and a positional
 * argument array, casts each argument to the type that operation expects, and throws
 * ServiceException for an unknown name. Folders are NSInterface nodes: makeNode and place create
 * any missing parent folders, while delete, move and cascading copy act on the node plus every
 * name that starts with its name followed by "." or ":".
 */
class NamespaceStore {

    /** Packages by name; their states: created, then active after packageActivate. */
    final Map<String, NSPackage> packages = new TreeMap<String, NSPackage>();
    /** Nodes by full name. */
    final Map<String, NSNode> nodes = new TreeMap<String, NSNode>();

    synchronized Object query(String op, Object[] a) throws ServiceException {
        switch (op) {
        case "getPackage":
            return packages.get((String) a[0]);
        case "getAllPackages":
            return packages.values().toArray(new NSPackage[0]);
        case "getNode":
            return nodes.get(((NSName) a[0]).getFullName());
        case "nodeExists":
            return Boolean.valueOf(nodes.containsKey(((NSName) a[0]).getFullName()));
        case "makeNode":
            return makeNode((NSNode) a[0]);
        case "makeNodes":
            return makeNodes((IData) a[0]);
        case "putNode":
            putNode((NSNode) a[0]);
            return null;
        case "deleteNode":
            deleteNode(((NSName) a[0]).getFullName());
            return null;
        case "deleteNodes":
            return deleteNodes((IData) a[0]);
        case "moveNode":
            moveNode(((NSName) a[0]).getFullName(), (String) a[1], ((NSName) a[2]).getFullName());
            return null;
        case "moveNodes":
            return moveNodes((IData) a[0]);
        case "copyNode":
            return copyNode(((NSName) a[0]).getFullName(), (String) a[1], ((NSName) a[2]).getFullName(),
                    ((Boolean) a[3]).booleanValue());
        case "getNodes":
            return nodesOfPackage((String) a[0]);
        case "getChildren":
            return children((NSName) a[0], (String) a[1], (NSType[]) a[2], ((Boolean) a[3]).booleanValue());
        case "exportNode":
            return serialize(existing(((NSName) a[0]).getFullName()));
        case "exportPackage":
            return serialize(nodesOfPackage(existingPackage((String) a[0]).getName()));
        case "touchNode":
            existing(((NSName) a[0]).getFullName());
            return null;
        default:
            throw new ServiceException("Unknown namespace operation " + op,
                    "com.wm.app.b2b.server.UnknownServiceException", op);
        }
    }

    // ---- packages ----

    synchronized NSPackage createPackage(String name) throws ServiceException {
        if (name == null || name.length() == 0) {
            throw new ServiceException("Invalid package name: " + name);
        }
        for (char c : NSName.ILLEGAL_CHARS) {
            if (name.indexOf(c) >= 0) {
                throw new ServiceException("Invalid package name: " + name);
            }
        }
        if (packages.containsKey(name)) {
            throw new ServiceException("Package " + name + " already exists");
        }
        NSPackage p = new NSPackage(name);
        p.setEnabled(false);
        packages.put(name, p);
        return p;
    }

    synchronized NSPackage existingPackage(String name) throws ServiceException {
        NSPackage p = name == null ? null : packages.get(name);
        if (p == null) {
            throw new ServiceException("Package " + name + " does not exist");
        }
        return p;
    }

    // ---- nodes ----

    static String parentOf(String fullName) {
        NSName parent = NSName.create(fullName).getInterfaceName();
        return parent == null ? null : parent.getFullName();
    }

    private static boolean inside(String name, String folder) {
        return name.startsWith(folder + ".") || name.startsWith(folder + ":");
    }

    /** The node's name and the names of everything inside it. */
    private List<String> withContent(String name) {
        List<String> out = new ArrayList<String>();
        out.add(name);
        for (String n : nodes.keySet()) {
            if (inside(n, name)) {
                out.add(n);
            }
        }
        return out;
    }

    synchronized NSNode existing(String name) throws ServiceException {
        NSNode n = nodes.get(name);
        if (n == null) {
            throw new ServiceException("Node " + name + " does not exist");
        }
        return n;
    }

    private IData result(String name, String pkg, String action) {
        IData out = IDataFactory.create();
        IDataCursor c = out.getCursor();
        c.insertAfter("node_nsName", name);
        c.insertAfter("node_pkg", pkg);
        c.insertAfter("action", action);
        c.destroy();
        return out;
    }

    /** Stores a new node; missing parent folders are made in the node's package. */
    synchronized IData makeNode(NSNode node) throws ServiceException {
        if (node.getNSName() == null) {
            throw new ServiceException("Node has no name");
        }
        String name = node.getNSName().getFullName();
        if (nodes.containsKey(name)) {
            throw new ServiceException("Cannot make node " + name + ": it already exists");
        }
        NSPackage pkg = existingPackage(node.getPackage() == null ? null : node.getPackage().getName());
        makeParents(name, pkg);
        node.setPackage(pkg);
        nodes.put(name, node);
        return result(name, pkg.getName(), "created");
    }

    private void makeParents(String name, NSPackage pkg) throws ServiceException {
        String parent = parentOf(name);
        if (parent == null) {
            return;
        }
        NSNode p = nodes.get(parent);
        if (p == null) {
            makeParents(parent, pkg);
            nodes.put(parent, new NSInterface(null, NSName.create(parent), pkg));
        } else if (!(p instanceof NSInterface)) {
            throw new ServiceException("Cannot make node " + name + ": " + parent + " is not a folder");
        }
    }

    synchronized IData makeNodes(IData pipeline) throws ServiceException {
        IData[] list = IDataUtil.getIDataArray(pipeline.getCursor(), "nodes");
        IData[] results = new IData[list == null ? 0 : list.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = makeNode((NSNode) IDataUtil.get(list[i].getCursor(), "node"));
        }
        IData out = IDataFactory.create();
        IDataUtil.put(out.getCursor(), "nodes", results);
        return out;
    }

    /** Replaces a node (or stores it when it is new). */
    synchronized void putNode(NSNode node) throws ServiceException {
        String name = node.getNSName().getFullName();
        NSNode old = nodes.get(name);
        if (old == null) {
            makeNode(node);
            return;
        }
        if (node.getPackage() == null) {
            node.setPackage(old.getPackage());
        } else {
            node.setPackage(existingPackage(node.getPackage().getName()));
        }
        nodes.put(name, node);
    }

    /** Deletes the node and, for a folder, everything in it. */
    synchronized void deleteNode(String name) throws ServiceException {
        existing(name);
        for (String n : withContent(name)) {
            nodes.remove(n);
        }
    }

    synchronized IData deleteNodes(IData pipeline) throws ServiceException {
        IData[] list = IDataUtil.getIDataArray(pipeline.getCursor(), "nodes");
        IData[] results = new IData[list == null ? 0 : list.length];
        for (int i = 0; i < results.length; i++) {
            IDataCursor c = list[i].getCursor();
            String name = IDataUtil.getString(c, "node_nsName");
            deleteNode(name);
            results[i] = result(name, IDataUtil.getString(c, "node_pkg"), "deleted");
        }
        IData out = IDataFactory.create();
        IDataUtil.put(out.getCursor(), "nodes", results);
        return out;
    }

    /** Renames a node (a folder with everything in it), into another package when one is given. */
    synchronized void moveNode(String oldName, String pkgName, String newName) throws ServiceException {
        place(oldName, pkgName, newName, true, false);
    }

    synchronized IData moveNodes(IData pipeline) throws ServiceException {
        IData[] list = IDataUtil.getIDataArray(pipeline.getCursor(), "nodes");
        IData[] results = new IData[list == null ? 0 : list.length];
        for (int i = 0; i < results.length; i++) {
            IDataCursor c = list[i].getCursor();
            String newName = IDataUtil.getString(c, "newName");
            String pkg = IDataUtil.getString(c, "targetpkg");
            moveNode(IDataUtil.getString(c, "oldName"), pkg, newName);
            results[i] = result(newName, pkg, "moved");
        }
        IData out = IDataFactory.create();
        IDataUtil.put(out.getCursor(), "nodes", results);
        return out;
    }

    /** Copies a node under a new name (a folder with its content when cascading). */
    synchronized IData copyNode(String oldName, String pkgName, String newName, boolean cascade)
            throws ServiceException {
        return result(newName, place(oldName, pkgName, newName, cascade, true).getName(), "copied");
    }

    /** Moves or copies a node (with its content when cascading) to a new name and package; returns the package. */
    private NSPackage place(String oldName, String pkgName, String newName, boolean cascade, boolean copy)
            throws ServiceException {
        NSNode node = existing(oldName);
        if (nodes.containsKey(newName)) {
            throw new ServiceException("Cannot " + (copy ? "copy " : "move ") + oldName + ": " + newName
                    + " already exists");
        }
        NSPackage pkg = pkgName == null ? node.getPackage() : existingPackage(pkgName);
        List<String> names = cascade ? withContent(oldName) : Arrays.asList(oldName);
        makeParents(newName, pkg);
        for (String n : names) {
            NSNode m = copy ? (NSNode) nodes.get(n).clone() : nodes.remove(n);
            String renamed = newName + n.substring(oldName.length());
            m.setNSName(NSName.create(renamed));
            m.setPackage(pkg);
            nodes.put(renamed, m);
        }
        return pkg;
    }

    synchronized NSNode[] nodesOfPackage(String pkgName) {
        List<NSNode> out = new ArrayList<NSNode>();
        for (NSNode n : nodes.values()) {
            if (n.getPackage() != null && n.getPackage().getName().equals(pkgName)) {
                out.add(n);
            }
        }
        return out.toArray(new NSNode[out.size()]);
    }

    /** The nodes directly in the folder (top level for null), of the package and types given. */
    synchronized NSNode[] children(NSName folder, String pkgName, NSType[] filter, boolean stubs) {
        String parent = folder == null ? null : folder.getFullName();
        List<NSType> types = filter == null ? null : Arrays.asList(filter);
        List<NSNode> out = new ArrayList<NSNode>();
        for (Map.Entry<String, NSNode> e : nodes.entrySet()) {
            NSNode n = e.getValue();
            String p = parentOf(e.getKey());
            if ((parent == null ? p != null : !parent.equals(p))
                    || (pkgName != null && !pkgName.equals(n.getPackage().getName()))
                    || (types != null && types.size() > 0 && !types.contains(n.getNodeTypeObj()))) {
                continue;
            }
            if (!stubs) {
                out.add(n);
            } else if (n instanceof NSRecord) {
                out.add(new NSRecordStub(n.getNSName(), n.getPackage()));
            } else {
                out.add(new NSNodeStub(n.getNSName(), n.getPackage(), n.getNodeTypeObj()));
            }
        }
        return out.toArray(new NSNode[out.size()]);
    }

    private static byte[] serialize(Object o) throws ServiceException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
