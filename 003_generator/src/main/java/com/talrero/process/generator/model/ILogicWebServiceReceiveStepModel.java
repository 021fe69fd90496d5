/*
 * Describes a step that receives a web service request: port type, operation, the variable the
 * message arrives in with its user-facing name, a create-instance setting kept as a string, and a
 * reply variable.
 */
package com.talrero.process.generator.model;

import java.util.HashMap;

import javax.xml.namespace.QName;

public interface ILogicWebServiceReceiveStepModel extends
		ILogicWebServiceProcessStepModel {
	public QName getPortType(); 
	public void setPortType(QName property);
	
	public String getOperation();
	public void setOperation(String property);
	
	public String getVariable(); 
	public void setVariable(String property);

	public String getVariableUserName();
	public void setVariableUserName(String property);
	
	public String getCreateInstance();
	public void setCreateInstance(String property);
	
	public String getReplyVariable(); 
	public void setReplyVariable(String property);
	
	/**
	 * Reply documents are added and removed by the document's user name, and the whole collection
	 * is exposed as a raw HashMap.
	 */
	public void addProcessStepReplyDocumentModel(String docUserName,ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel);
	
	public void removeProcessStepReplyDocumentModel(String docUserName);
	
	public HashMap getProcessStepReplyDocumentModel();
}
