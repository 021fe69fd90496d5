/*
 * Names a component produced for a step and the logical server it belongs to, and can print itself
 * as XML.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicGeneratedStepComponentModel;

import java.beans.XMLEncoder;

/**
 * User-implementation model describing a process generated step component.
 */
public class LogicGeneratedStepComponentModel  
	implements ILogicGeneratedStepComponentModel
{
	String _generatedComponentName;
	String _associatedLogicalServer;

	public LogicGeneratedStepComponentModel ()
	{
	}
	
	@Override
	public String getGeneratedComponentName ()
	{
		return _generatedComponentName;
	}
	
	@Override
	public void setGeneratedComponentName (String generatedComponentName)
	{
		_generatedComponentName = generatedComponentName;
	}
	
	@Override
	public String getAssociatedLogicalServer ()
	{
		return _associatedLogicalServer;
	}
	
	@Override
	public void setAssociatedLogicalServer (String associatedlogicalServer)
	{
		_associatedLogicalServer = associatedlogicalServer;
	}

	/** Writes this model as XML to standard output. */
	@Override
	public void writeObject ()
	{
		// XMLEncoder records the bean through its public getters and the no-argument constructor.
		// The encoder is flushed but not closed, because closing it would also close System.out.
		XMLEncoder encoder = null;
		encoder = new XMLEncoder(System.out);
		encoder.writeObject(this);
		encoder.flush();
	}
	
	
}
