/*
 * Holds a rule input parameter's name and its class name as plain strings.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepWmRuleInputParameterModel;

public class LogicProcessStepWmRuleInputParameterModel implements
		ILogicProcessStepWmRuleInputParameterModel
{

	private String parameterName;
	private String className;

	public void LogicProcessStepWmRuleInputParameterModel()
	{
		parameterName = "";
		className = "";
	}

	@Override
	public String getParmeterName()
	{
		// Pairs with setParameterName; getParmeterName is the getter the interface declares.
		return parameterName;
	}

	@Override
	public String getClassName()
	{
		return className;
	}

	@Override
	public void setParameterName(String id)
	{
		this.parameterName = id;
	}

	@Override
	public void setClassName(String id)
	{
		// Both setters store the value as given, including null.
		this.className = id;
	}
}
