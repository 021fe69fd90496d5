// Stand-in for the vendor's com.wm.lang.ns.NSNode: a node of the server namespace, with its name,
// package, comment and hints. Nodes are serializable so they travel between client and stand-in
// server; the namespace a node was obtained from is not sent along.
package com.wm.lang.ns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.wm.util.Values;

public class NSNode implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final NSType NODE_UNKNOWN_TYPE = NSType.create("unknown");

    protected NSName nsName;
    protected NSPackage nsPackage;
    protected transient Namespace namespace;
    protected String comment;
    protected Values hints;
    protected int lockState;

    protected NSNode() {
    }

    protected NSNode(Namespace namespace, NSName name) {
        this.namespace = namespace;
        this.nsName = name;
    }

    public NSName getNSName() {
        return nsName;
    }

    public void setNSName(NSName name) {
        this.nsName = name;
    }

    public NSPackage getPackage() {
        return nsPackage;
    }

    public void setPackage(NSPackage pkg) {
        this.nsPackage = pkg;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Values getHints() {
        return hints;
    }

    public void setHints(Values hints) {
        this.hints = hints;
    }

    /** 0 when the node is not locked. */
    public int getLockState() {
        return lockState;
    }

    public NSType getNodeTypeObj() {
        return NODE_UNKNOWN_TYPE;
    }

    /** The node's properties as a table; "node" holds the node itself. */
    public Values getValues() {
        Values v = new Values();
        v.put("node_nsName", nsName == null ? null : nsName.getFullName());
        v.put("node_type", getNodeTypeObj().getType());
        v.put("node_pkg", nsPackage == null ? null : nsPackage.getName());
        v.put("node_comment", comment);
        v.put("node", this);
        return v;
    }

    /** A deep copy of the node (its fields, signature, flow steps...), in the same namespace. */
    public Object clone() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            NSNode copy = (NSNode) in.readObject();
            copy.namespace = namespace;
            return copy;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot copy node " + this, e);
        }
    }

    public String toString() {
        return nsName == null ? "" : nsName.getFullName();
    }
}
