/*
 * Records which step an input transition comes from, as a bean with one property.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;

import java.beans.XMLEncoder;

public class LogicProcessStepInputTransitionModel implements ILogicProcessStepInputTransitionModel
{
	String _sourceStepId;

	@Override
	public String getSourceStepId()
	{
		return _sourceStepId;
	}

	
	@Override
	public void setSourceStepId(String sourceStepId)
	{
		_sourceStepId = sourceStepId;
	}

	@Override
	public void writeObject()
	{

		XMLEncoder encoder = null;
		encoder = new XMLEncoder(System.out);
		// XMLEncoder writes this bean's properties as XML to standard output, and flush pushes the
		// written statements out before the method returns.
		encoder.writeObject(this);
		encoder.flush();
	}
}
