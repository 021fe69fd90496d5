/*
 * Extends the step document model with sender and receiver roles, arrays of sender fields,
 * receiver fields and attributes, and a document dimension.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepTNDocumentModel extends
		ILogicProcessStepDocumentModel{
	
	public String getSenderRole();
	public void setSenderRole(String senderRole);
	public String getReceiverRole();
	public void setReceiverRole(String receiverRole);
	public String[] getAttributes();
	public void setAttributes(String[] attributes);
	public String[] getSenderFields();
	public void setSenderFields(String[] senderFields);
	public String[] getReceiverFields();
	public void setReceiverFields(String[] receiverFields);
	/**
	 * The dimension is a String here, while ILogicTaskSignaturePartModel keeps its dimension as an
	 * int.
	 */
	public String getDocumentDimension();
	public void setDocumentDimension(String dimension);
	
}
