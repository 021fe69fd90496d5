package com.talrero.process.generator.model;

import com.talrero.process.model.IReceiveStep.JMSDestinationType;
import com.talrero.process.model.IReceiveStep.ReceiveProtocol;

/**
 * A document that a step subscribes to, publishes or keeps in its pipeline: its user name, qualified
 * name, type and dimension, the filters of a subscription and the messaging settings (logical server,
 * JMS destination and alias, receive protocol, EDA event) it travels with.
 */
public interface ILogicProcessStepDocumentModel {

	public String getDocumentUserName();

	public void setDocumentUserName(String documentUserName);

	public String getDocumentQualifiedName();

	public void setDocumentQualifiedName(String documentQualifiedName);

	public String getDocumentType();

	public void setDocumentType(String documentType);

	public String getDocumentDimension();

	public void setDocumentDimension(String documentDimension);

	/**
	 * The subscription filter as written in the model. The IS and UM forms below are set
	 * separately and are not derived from it here.
	 */
	public String getDocumentFilterExpression();

	public void setDocumentFilterExpression(String documentFilterExpression);

	/**
	 * The filter in the form used for Integration Server trigger conditions.
	 */
	public void setDocumentFilterISExpression(String documentFilterISExpression);

	/**
	 * The same filter in the form used on Universal Messaging.
	 */
	public String getDocumentUMFilterExpression();

	public void setDocumentUMFilterExpression(String documentUMFilterExpression);

	public String getLogicalServer();

	public void setLogicalServer(String logicalServer);

	/**
	 * The destination name is read together with its type and alias connection below.
	 */
	public String getJMSDestination();

	public void setJMSDestination(String jmsDestination);

	public JMSDestinationType getJMSDestinationType();

	public void setJMSDestinationType(JMSDestinationType jmsDestinationType);

	public String getJMSAliasConnection();

	public void setJMSAliasConnection(String jmsAliasConnection);

	public ReceiveProtocol getReceiveProtocol();

	public void setReceiveProtocol(ReceiveProtocol receiveProtocol);

	public String getEdaEventName();

	public void setEdaEventName(String edaEventName);

	/**
	 * Writes this document model as XML to standard output.
	 */
	public void writeObject();
}
