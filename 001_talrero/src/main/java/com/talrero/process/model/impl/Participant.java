package com.talrero.process.model.impl;

import com.talrero.process.model.IParticipant;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Named role or other participant that announces name and type changes to registered listeners.
 */
public class Participant implements IParticipant {

	IParticipant.Type type = IParticipant.Type.ROLE;
	String name = null;
	String ID = null;

	
	
	/***************************************************************************
	 * Events
	 */
	/** Helper used to deliver property change events to listeners */
	protected transient
	PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	
	
	/***************************************************************************
	 * Getters
	 */
	public String getName(){
		return name;
	}
	
	public IParticipant.Type getType(){
		return type;
	}

	
	/***************************************************************************
	 * Setters
	 */
	public void setName(String newName){
		String oldName = this.name;
		this.name = newName;
		firePropertyChange("participantName", oldName, name);
	}
	
	public void setType(IParticipant.Type newType){
		IParticipant.Type oldType = this.type;
		this.type = newType;
		firePropertyChange("participantType", oldType, type);
	}

	public String getID() {
		return ID;
	}

	/**
	 * Unlike name and type, an ID change fires no event.
	 */
	public void setID(String id){
		ID = id;
	}	
	
	
	/***************************************************************************
	 * Event helpers
	 */
	/** Adds a listener. @param l Subscriber to events. */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	/** Removes a listener. @param l Subscriber who should no longer receive events. */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	/** Sends a property change event to all listeners. @param name Name of the property being changed. @param old Old value of the property. @param changed New value of the property. */
	protected void firePropertyChange(String name, Object old, Object changed) {
		listeners.firePropertyChange(name, old, changed);
	}

	/** Fires a short form event */ 
	protected void fireStructureChange(String type, Object payload){
		// Uses null as the old value so the event always fires, since PropertyChangeSupport skips
		// events whose old and new values are equal and non-null.
		listeners.firePropertyChange(type, null, payload);
	}

}
