/*
 * Base model for web service steps. It extends the process step model with a partner link type, a
 * port type and an operation, which the invoke, receive and reply step models inherit.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicWebServiceProcessStepModel;

import javax.xml.namespace.QName;

public class LogicWebServiceProcessStepModel extends LogicProcessStepModel implements ILogicWebServiceProcessStepModel
{
	String _partnerLinkType;
	/**
	 * Stored as a QName so the namespace and local part of the port type stay together.
	 */
	QName _portType;
	String _operation;

	public String getPartnerLinkType() 
	{
		return _partnerLinkType;
	}
	public void setPartnerLinkType(String partnerLinkType) 
	{
		_partnerLinkType = partnerLinkType;
	}
	public QName getPortType()
	{
		return _portType;
	}
	public void setPortType(QName portType)
	{
		_portType = portType;
	}
	public String getOperation() 
	{
		return _operation;
	}
	public void setOperation(String operation) 
	{
		_operation = operation;
	}

}
