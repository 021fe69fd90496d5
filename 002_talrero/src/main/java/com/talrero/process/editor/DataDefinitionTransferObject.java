package com.talrero.process.editor;

import javax.wsdl.Message;
import javax.xml.namespace.QName;

/**
 * The object a data definition drop creates: the WSDL message of the definition and its
 * qualified name.
 */
public class DataDefinitionTransferObject {

	/**
	 * Both fields are null until they are set.
	 */
	private Message message;
	private QName qName;

	public DataDefinitionTransferObject() {
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public QName getQName() {
		return qName;
	}

	public void setQName(QName qName) {
		this.qName = qName;
	}
}
