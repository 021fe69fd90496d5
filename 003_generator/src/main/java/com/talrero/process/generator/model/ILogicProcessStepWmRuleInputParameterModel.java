/*
 * Holds the name and class name of one WmRule input parameter through getter and setter pairs.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepWmRuleInputParameterModel {

	public String getParmeterName();

	public String getClassName();

	public void setParameterName(String parameterName);

	public void setClassName(String className);

}
