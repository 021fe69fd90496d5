// Stand-in for the vendor's com.wm.lang.flow.FlowElement: one node of a flow service's step tree.
// It keeps its state values (name, comment, ...), an enabled flag and an ordered list of child nodes.
package com.wm.lang.flow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.wm.util.Values;

public class FlowElement implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Values state;
    protected boolean enabled = true;
    protected FlowElement parent;
    protected int nodeIndex = -1;
    protected int childPosition = -1;
    protected final List<FlowElement> nodes = new ArrayList<FlowElement>();

    public FlowElement(Values state) {
        this.state = state == null ? new Values() : state;
    }

    public String getName() {
        Object name = state.get("name");
        return name == null ? null : name.toString();
    }

    public void setName(String name) {
        state.put("name", name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The element's state values (name, comment, ...). */
    public Values getStateValues() {
        return state;
    }

    public FlowElement[] getNodes() {
        return nodes.toArray(new FlowElement[nodes.size()]);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    /** The child at the index, or null when there is none there. */
    public FlowElement getNodeAt(int index) {
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }

    public void addNode(FlowElement node) {
        node.parent = this;
        nodes.add(node);
    }

    public void insertNodeAt(FlowElement node, int index) {
        node.parent = this;
        nodes.add(Math.min(Math.max(index, 0), nodes.size()), node);
    }

    public void deleteNode(FlowElement node) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) == node) {
                deleteNodeAt(i);
                return;
            }
        }
    }

    public void deleteNodeAt(int index) {
        FlowElement node = nodes.remove(index);
        node.parent = null;
    }

    public void deleteAllNodes() {
        for (FlowElement node : nodes) {
            node.parent = null;
        }
        nodes.clear();
    }

    public boolean containsNode(FlowElement node) {
        for (FlowElement child : nodes) {
            if (child == node || child.containsNode(node)) {
                return true;
            }
        }
        return false;
    }

    /** Resets the position of the child cursor: nothing of the children is current any more. */
    public void resetChildrenPosition() {
        childPosition = -1;
    }

    /** Records the index of this element (-1: none). */
    public void setNodeIndex(int index) {
        nodeIndex = index;
    }

    /** A copy of this element and everything below it. */
    public FlowElement deepClone() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            FlowElement oldParent = parent;
            parent = null;
            try {
                out.writeObject(this);
            } finally {
                parent = oldParent;
            }
            out.close();
            return (FlowElement) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
