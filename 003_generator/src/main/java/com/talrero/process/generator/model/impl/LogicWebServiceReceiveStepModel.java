/*
 * Describes a receive step of a web service: partner and own role names, the received variable and
 * the reply variable with their user names, a create-instance value kept as a string, and a map of
 * reply pipeline documents keyed by document user name. The partner link type, port type and
 * operation are inherited from the web service base model.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;

import java.util.HashMap;

public class LogicWebServiceReceiveStepModel extends LogicWebServiceProcessStepModel  implements ILogicWebServiceReceiveStepModel
{
	String _partnerRole;
	String _myRole;
	String _variable;
	String _replyVariable;
	/**
	 * Held as text, not a boolean, so any string the caller sets is returned as is.
	 */
	String _createInstance;
	String _variableUserName;
	String _replyVariableUserName;
	/**
	 * Created empty with the object. Adding a document under a user name already present replaces
	 * the earlier model, and removing an absent name changes nothing.
	 */
	HashMap _logicProcessStepReplyDocuments = new HashMap();

	public String getPartnerRole() 
	{
		return _partnerRole;
	}
	public void setPartnerRole(String partnerRole)
	{
		_partnerRole = partnerRole;
	}
	public String getMyRole() 
	{
		return _myRole;
	}
	public void setMyRole(String myRole)
	{
		_myRole = myRole;
	}
	public String getVariable() 
	{
		return _variable;
	}
	public void setVariable(String variable)
	{
		_variable = variable;
	}
	

	public String getVariableUserName() 
	{
		return _variableUserName;
	}

	public void setVariableUserName(String userName) 
	{
		_variableUserName = userName;
	}
	
	public String getReplyVariable()
	{
		return _replyVariable;
	}
	public void setReplyVariable(String variable)
	{
		_replyVariable = variable;
	}

	public String getReplyVariableUserName()
	{
		return _replyVariableUserName;
	}
	public void setReplyVariableUserName(String variable)
	{
		_replyVariableUserName = variable;
	}

	public String getCreateInstance() 
	{
		return _createInstance;
	}
	public void setCreateInstance(String createInstance)
	{
		_createInstance = createInstance;
	}
	public void addProcessStepReplyDocumentModel(String docUserName, ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel) 
	{
		_logicProcessStepReplyDocuments.put(docUserName, logicProcessStepDocumentModel);
	}
	public void removeProcessStepReplyDocumentModel (String docUserName)
	{
		_logicProcessStepReplyDocuments.remove(docUserName);
	}
	/**
	 * Returns the live map, so callers that add to it or clear it change this step's reply
	 * documents.
	 */
	public HashMap getProcessStepReplyDocumentModel()
	{
		return _logicProcessStepReplyDocuments;
	}



}
