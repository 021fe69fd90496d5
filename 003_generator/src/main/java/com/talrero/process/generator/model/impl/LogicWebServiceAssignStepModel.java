/*
 * Adds a name and one copy step model to the base process step model.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicWebServiceAssignCopyStepModel;
import com.talrero.process.generator.model.ILogicWebServiceAssignStepModel;

public class LogicWebServiceAssignStepModel extends LogicProcessStepModel implements ILogicWebServiceAssignStepModel
{
	public void addCopyStepModel (ILogicWebServiceAssignCopyStepModel bpelwsCopyStepModel)
	{
		_bpelwsCopyStepModel = bpelwsCopyStepModel;
	}

	ILogicWebServiceAssignCopyStepModel _bpelwsCopyStepModel;
	/**
	 * Read and written only through getName and setName, and null until set.
	 */
	private String _name;
	
	public String getName()
	{
		return _name;
	}
	public void setName(String name) 
	{
		_name = name;
	}
}
