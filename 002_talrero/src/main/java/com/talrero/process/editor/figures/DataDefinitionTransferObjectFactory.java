package com.talrero.process.editor.figures;

import com.talrero.process.editor.DataDefinitionTransferObject;

import javax.wsdl.Message;
import javax.xml.namespace.QName;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Creation factory used when dropping a data definition. It copies the currently set message and
 * qName into a fresh transfer object on each request.
 */
public class DataDefinitionTransferObjectFactory implements CreationFactory{

	private QName qName;
	private Message message;
	
	/**
	 * Returns an object representing the transfer state of a newly-created
	 * object.
	 * 
	 * @return the new transfer object holding the message and qName
	 */
	public Object getNewObject() {
		// Both values may be null if they were never set.
		DataDefinitionTransferObject ddto = new DataDefinitionTransferObject();
		ddto.setMessage(this.message);
		ddto.setQName(this.qName);
		return ddto;
	}

	/**
	 * Returns the type of the transfer object.
	 * 
	 * @return the type of the transfer object
	 */
	public Object getObjectType() {
		return DataDefinitionTransferObject.class;
	}

	/**
	 * @return the message
	 */
	public Message getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(Message message) {
		this.message = message;
	}

	/**
	 * @return the qName
	 */
	public QName getQName() {
		return qName;
	}

	/**
	 * @param name the qName to set
	 */
	public void setQName(QName name) {
		qName = name;
	}
	
}
