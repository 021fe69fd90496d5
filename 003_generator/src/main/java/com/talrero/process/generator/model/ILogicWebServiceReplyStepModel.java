/*
 * Describes a step that replies to a web service request by naming its own variable and the
 * receive step's variable, each with a user-facing name.
 */
package com.talrero.process.generator.model;

public interface ILogicWebServiceReplyStepModel extends
		ILogicWebServiceProcessStepModel {
	public String getVariable(); 
	public void setVariable(String property);
	
	public String getReceiveVariable(); 
	public void setReceiveVariable(String property);

	public String getVariableUserName();
	public void setVariableUserName(String property);

	public String getReceiveVariableUserName();
	public void setReceiveVariableUserName(String property);
}
