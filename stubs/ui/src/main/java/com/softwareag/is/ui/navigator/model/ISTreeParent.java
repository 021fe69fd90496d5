// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISTreeParent: a node of the
// IDE's Integration Server navigator tree. It holds a label, the IS object it shows (its raw IS
// data, e.g. an NSNode) and its child nodes.
package com.softwareag.is.ui.navigator.model;

import java.util.ArrayList;
import java.util.List;

public class ISTreeParent {

    private final String name;
    private final Object rawIsData;
    private ISTreeParent parent;
    private final List<ISTreeParent> children = new ArrayList<ISTreeParent>();

    public ISTreeParent(String name, Object rawIsData) {
        this.name = name;
        this.rawIsData = rawIsData;
    }

    public String getName() {
        return name;
    }

    public Object getRawIsData() {
        return rawIsData;
    }

    public ISTreeParent getParent() {
        return parent;
    }

    public List<ISTreeParent> getChildren() {
        return children;
    }

    public void addChild(ISTreeParent child) {
        child.parent = this;
        children.add(child);
    }

    /** The child with that label, or null. */
    public ISTreeParent getChild(String childName) {
        for (ISTreeParent child : children) {
            if (child.getName().equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns this node when it lies below the server node (its parents lead up to the server, so
     * a viewer can reveal it along that path), otherwise null.
     */
    public ISTreeParent getTreePathToServer(ISServerNode server) {
        for (ISTreeParent node = this; node != null; node = node.getParent()) {
            if (node == server) {
                return this;
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
