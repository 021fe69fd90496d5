/*
 * Plain bean holding one step document's naming, filter and messaging settings, where each setter
 * overwrites its field without any check. writeObject dumps the bean as XML to standard output.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.model.IReceiveStep.JMSDestinationType;
import com.talrero.process.model.IReceiveStep.ReceiveProtocol;

import java.beans.XMLEncoder;

/**
 * Holds the document settings shared by the pipeline, published, subscribed, TN and task document
 * models. Every value is null until it is set.
 */
public class LogicProcessStepDocumentModel implements ILogicProcessStepDocumentModel
{
	private String _documentUserName;
	private String _documentQualifiedName;
	private String _documentType;
	private String _documentDimension;
	/**
	 * Three forms of the subscription filter are kept side by side and each is set separately, so
	 * setting one never updates the others.
	 */
	private String _documentFilterExpression;
	private String _documentFilterISExpression;
	private String _documentUMFilterExpression;
	/**
	 * The logical server and JMS fields describe where the document travels. The destination type
	 * and receive protocol are enums from the receive step model and stay null until set.
	 */
	private String _logicalServer;
	private String _jmsDestination;
	private JMSDestinationType _jmsDestinationType;
	private String _jmsAliasConnection;
	private ReceiveProtocol _receiveProtocol;
	/**
	 * Name of the EDA event the document travels as; it is null until set.
	 */
	private String _edaEventName;

	@Override
	public String getDocumentUserName()
	{
		return _documentUserName;
	}

	/**
	 * Setters store the given reference as is, so passing null clears a value.
	 */
	@Override
	public void setDocumentUserName(String documentUserName)
	{
		_documentUserName = documentUserName;
	}

	@Override
	public String getDocumentQualifiedName()
	{
		return _documentQualifiedName;
	}

	@Override
	public void setDocumentQualifiedName(String documentQualifiedName)
	{
		_documentQualifiedName = documentQualifiedName;
	}

	@Override
	public String getDocumentType()
	{
		return _documentType;
	}

	@Override
	public void setDocumentType(String documentType)
	{
		_documentType = documentType;
	}

	@Override
	public String getDocumentDimension()
	{
		return _documentDimension;
	}

	@Override
	public void setDocumentDimension(String documentDimension)
	{
		_documentDimension = documentDimension;
	}

	@Override
	public String getDocumentFilterExpression()
	{
		return _documentFilterExpression;
	}

	@Override
	public void setDocumentFilterExpression(String documentFilterExpression)
	{
		_documentFilterExpression = documentFilterExpression;
	}

	@Override
	public void setDocumentFilterISExpression(String documentFilterISExpression)
	{
		_documentFilterISExpression = documentFilterISExpression;
	}

	@Override
	public String getDocumentUMFilterExpression()
	{
		return _documentUMFilterExpression;
	}

	@Override
	public void setDocumentUMFilterExpression(String documentUMFilterExpression)
	{
		_documentUMFilterExpression = documentUMFilterExpression;
	}

	@Override
	public String getLogicalServer()
	{
		return _logicalServer;
	}

	@Override
	public void setLogicalServer(String logicalServer)
	{
		_logicalServer = logicalServer;
	}

	@Override
	public String getJMSDestination()
	{
		return _jmsDestination;
	}

	@Override
	public void setJMSDestination(String jmsDestination)
	{
		_jmsDestination = jmsDestination;
	}

	@Override
	public JMSDestinationType getJMSDestinationType()
	{
		return _jmsDestinationType;
	}

	@Override
	public void setJMSDestinationType(JMSDestinationType jmsDestinationType)
	{
		_jmsDestinationType = jmsDestinationType;
	}

	@Override
	public String getJMSAliasConnection()
	{
		return _jmsAliasConnection;
	}

	@Override
	public void setJMSAliasConnection(String jmsAliasConnection)
	{
		_jmsAliasConnection = jmsAliasConnection;
	}

	@Override
	public ReceiveProtocol getReceiveProtocol()
	{
		return _receiveProtocol;
	}

	@Override
	public void setReceiveProtocol(ReceiveProtocol receiveProtocol)
	{
		_receiveProtocol = receiveProtocol;
	}

	@Override
	public String getEdaEventName()
	{
		return _edaEventName;
	}

	@Override
	public void setEdaEventName(String edaEventName)
	{
		_edaEventName = edaEventName;
	}

	/**
	 * XMLEncoder writes the bean through its public no-argument constructor and its properties. A
	 * value still equal to that of a fresh instance, such as a field left null, is therefore left
	 * out of the XML.
	 */
	@Override
	public void writeObject()
	{
		XMLEncoder encoder = new XMLEncoder(System.out);
		// flush pushes the written XML out without closing the encoder, because close would also
		// close System.out.
		encoder.writeObject(this);
		encoder.flush();
	}
}
