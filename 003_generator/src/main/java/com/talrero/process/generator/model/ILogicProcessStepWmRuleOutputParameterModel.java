/*
 * Holds the name of one WmRule output parameter through a getter and setter.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepWmRuleOutputParameterModel {

	public String getParmeterName();

	public void setParameterName(String parameterName);

}
