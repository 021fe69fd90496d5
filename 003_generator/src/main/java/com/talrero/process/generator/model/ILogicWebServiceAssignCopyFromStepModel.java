/*
 * Takes the variable, part and query of an assign copy source; no getters are declared.
 */
package com.talrero.process.generator.model;

public interface ILogicWebServiceAssignCopyFromStepModel {

	public void setVariable(String variable);

	public void setPart(String part);

	public void setQuery(String query);
}
