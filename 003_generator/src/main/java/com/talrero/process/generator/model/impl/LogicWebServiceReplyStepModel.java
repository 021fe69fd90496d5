/*
 * Describes a reply step of a web service on top of the inherited partner link type, port type and
 * operation. It holds the variable and its user name, a second variable and user name reached
 * through the receive accessors, a create-instance string and one global-data marker.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicWebServiceReplyStepModel;

public class LogicWebServiceReplyStepModel extends LogicWebServiceProcessStepModel  implements ILogicWebServiceReplyStepModel
{
	private String _variable;
	private String _variableUserName;
	private String _replyVariable;
	private String _replyVariableUserName;
	private String _createInstance;
	private String _isVariableAGlobalData;

	public String getVariable()
	{
		return _variable;
	}
	public void setVariable(String variable)
	{
		_variable = variable;
	}
	
	public String getCreateInstance()
	{
		return _createInstance;
	}

	public void setCreateInstance(String createInstance)
	{
		_createInstance = createInstance;
	}

	public String getVariableUserName()
	{
		return _variableUserName;
	}

	public void setVariableUserName(String variableUserName)
	{
		_variableUserName = variableUserName;
	}

	/**
	 * Reads _replyVariable, which setReceiveVariable writes. The user name pair works the same way
	 * through _replyVariableUserName.
	 */
	public String getReceiveVariable()
	{
		return _replyVariable;
	}

	public void setReceiveVariable(String variable)
	{
		_replyVariable = variable;
	}

	public String getReceiveVariableUserName()
	{
		return _replyVariableUserName;
	}

	public void setReceiveVariableUserName(String variable)
	{
		_replyVariableUserName = variable;
	}
	/**
	 * Backed by _isVariableAGlobalData, the only global-data marker this model holds; null until
	 * set.
	 */
	public String getIsInputVariableAGlobalData()
	{
		return _isVariableAGlobalData;
	}
	public void setIsInputVariableAGlobalData(String isGlobalData) 
	{
		_isVariableAGlobalData = isGlobalData;
		
	}

}
