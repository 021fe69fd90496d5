// Stand-in for the vendor's com.softwareag.process.common.model.Node: base class of graph nodes;
// keeps the inbound and outbound links and fires property changes to its listeners.
package com.softwareag.process.common.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class Node implements INode {

    protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private List<ILink> incomingTransitions = new ArrayList<ILink>();
    private List<ILink> outgoingTransitions = new ArrayList<ILink>();

    public Node() {
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String prop, Object old, Object newValue) {
        listeners.firePropertyChange(prop, old, newValue);
    }

    /** Reports an added or removed child: no old value, the child as new value. */
    protected void fireStructureChange(String prop, Object child) {
        listeners.firePropertyChange(prop, null, child);
    }

    public void addInboundTransition(ILink link) {
        incomingTransitions.add(link);
    }

    public void removeInboundTransition(ILink link) {
        incomingTransitions.remove(link);
    }

    public void addOutboundTransition(ILink link) {
        outgoingTransitions.add(link);
    }

    public void removeOutboundTransition(ILink link) {
        outgoingTransitions.remove(link);
    }

    public List<ILink> getIncomingTransitions() {
        return incomingTransitions;
    }

    public List<ILink> getOutgoingTransitions() {
        return outgoingTransitions;
    }

    /**
     * Copies the base node state from one node to another. The links stay with the original
     * node: a copy starts unconnected.
     */
    public void clone(Node from, Node to) {
    }
}
