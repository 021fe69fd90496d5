/*
 * Takes the variable, part and query of an assign copy target through setters only.
 */
package com.talrero.process.generator.model;

public interface ILogicWebServiceAssignCopyToStepModel {

	public void setVariable(String variable);

	public void setPart(String part);

	public void setQuery(String query);
}
