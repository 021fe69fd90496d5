/*
 * Holds a directed connection between two model objects, with an optional terminal object at each
 * end, and can register itself with its endpoint nodes. Callers set the source and target first,
 * then call attachSource and attachTarget so the endpoints' transition lists include this link.
 * Each attach call reads whatever endpoint is set at that moment. Listeners are kept in a
 * PropertyChangeSupport that subclasses fire through, since the setters here fire nothing.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.ILink;
import com.softwareag.process.common.model.INode;
import com.softwareag.process.common.model.Node;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Link Class
 */

public class Link implements ILink {

  
    
	/**
	 * Endpoints are typed Object, but the attach methods cast them to INode, so a set endpoint
	 * must be an INode or null.
	 */
	private Object source;
    private Object target;
    private Object sourceTerminal;
    private Object targetTerminal;
    protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);




   
    
	public Link() {
		super();
	}

	
    public void setSource(Object source) {
    	this.source = source;
    }
	
    public void setTarget(Object target) {
    	this.target = target;
    }
	
    public Object getTarget() {
    	return target;
    }
	
    public Object getSource() {
    	return source;
    }

	/**
	 * @param sourceTerminal The sourceTerminal to set.
	 */
    public void setSourceTerminal(Object sourceTerminal) {
    	this.sourceTerminal = sourceTerminal;
    }
	/**
	 * @param targetTerminal The targetTerminal to set.
	 */
    public void setTargetTerminal(Object targetTerminal) {
    	this.targetTerminal = targetTerminal;
    }
	/**
	 * @return Returns the sourceTerminal.
	 */
    public Object getSourceTerminal() {
    	return sourceTerminal;
    }
	/**
	 * @return Returns the targetTerminal.
	 */
    public Object getTargetTerminal() {
    	return targetTerminal;
    }
    
    /**
     * Does nothing when no source is set. The contains check keeps repeated calls from adding this
     * link twice to the source's outgoing list.
     */
    public void attachSource() {
        INode source = (INode)getSource();
        if (source == null)
        	return;

        if (!source.getOutgoingTransitions().contains(this))
            source.addOutboundTransition(this);
    }

    /**
     * A target that is a Node receives this link through its incoming list, checked the same way
     * against duplicates; any other target is left unchanged.
     */
    public void attachTarget() {
        INode target = (INode)getTarget();
        if (target == null)
        	return;

        if (target instanceof Node && !target.getIncomingTransitions().contains(this))
            ((Node) target).addInboundTransition(this);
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

    /**
     * Copies the four endpoint references, not the objects behind them. The new Link starts with
     * its own empty listener support and is not in either endpoint's transition lists until its
     * attach methods are called.
     */
    protected Link clone() throws CloneNotSupportedException {
    	Link link = new Link();

    	link.source = source ;
    	link.target = target ;
    	link.sourceTerminal = sourceTerminal ;
    	link.targetTerminal = targetTerminal ;
    	
    	return link ;
    }

}
