/*
 * Holds a rule output parameter's name as a single string property.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepWmRuleOutputParameterModel;

public class LogicProcessStepWmRuleOutputParameterModel implements ILogicProcessStepWmRuleOutputParameterModel {

	private String parameterName;

	public void LogicProcessStepWmRuleInputParameterModel() {
		parameterName = "";
	}

	@Override
	public String getParmeterName() {
		// Returns the value last passed to setParameterName, read through the interface's
		// getParmeterName.
		return parameterName;
	}

	@Override
	public void setParameterName(String id) {
		this.parameterName = id;
	}
}
