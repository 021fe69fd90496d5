/*
 * Holds a TN document reference: a display name, an id, a logical server and sender and receiver
 * roles. It reads and writes them as attributes of one XML element, using the same attribute names
 * both ways. It also builds a map key from the logical server and the id.
 */
package com.talrero.process.model.impl;

import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.ITnDocWrapper;

import org.w3c.dom.Element;

/**
 * Holds a TN document reference by display name, id, logical server,
 * sender role and receiver role.
 */
public class TnDocWrapper implements ITnDocWrapper, IXmlTags {

	String displayName;
	String id;
	String logicalServer;
	/**
	 * These role defaults last only until readXML, which replaces them with the attribute text, or
	 * "" when the attribute is missing.
	 */
	String receiver = "Receiver Role";
	String sender = "Sender Role";

	public TnDocWrapper() {
	}
	
	/**
	 * The roles keep their defaults; only the name, id and server are set here.
	 */
	public TnDocWrapper(String name, String id, String logicalServer) {
		this.displayName = name;
		this.id = id;
		this.logicalServer = logicalServer;
	}

	@Override
	public String toString() {
		// Returns the display name, which is null for an instance made with the empty constructor
		// and never named.
		return displayName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLogicalServer() {
		return logicalServer;
	}
	
	@Override
	public String getSecondaryId() {
		// No secondary id is kept, so this always returns null.
		return null;
	}

	@Override
	public String getSender(){
		return sender;
	}
	
	@Override
	public String getReceiver(){
		return receiver;
	}
	
	@Override
	public void readXML(Element in, IXMLSerializerInfo info) throws WmException {
		// The display name is read from "name", and the id from "bizDocID".
		this.setName(in.getAttribute("name"));
		this.setId(in.getAttribute("bizDocID"));
		this.setLogicalServer(in.getAttribute("logicalServer"));
		this.setSender(in.getAttribute("tnSender"));
		this.setReceiver(in.getAttribute("tnReceiver"));
	}

	@Override
	public void writeXML(Element out, IXMLSerializerInfo info) throws WmException {
		XmlUtils.addAttribute(out, "name", this.getName());
		XmlUtils.addAttribute(out, "bizDocID", this.getId());
		XmlUtils.addAttribute(out, "logicalServer", this.getLogicalServer());
		XmlUtils.addAttribute(out, "tnSender", this.getSender());
		XmlUtils.addAttribute(out, "tnReceiver", this.getReceiver());
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setLogicalServer(String logicalServer) {
		this.logicalServer = logicalServer;
	}

	@Override
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	@Override
	public void setSender(String sender) {
		this.sender = sender;
	}

	@Override
	public String getName() {
		return displayName;
	}

	@Override
	public void setName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Builds the key used to identify this document in maps: the logical server
	 * followed by the id.
	 * 
	 * @return the key, or an empty string if the logical server or id is missing
	 */
	@Override
	public String getMapKey() {
		// The server and id are joined with no separator, e.g. "LS1" and "42" give "LS142"; a null
		// or empty part gives "".
		return (StringUtils.neitherNullNorEmpty(getLogicalServer()) && StringUtils.neitherNullNorEmpty(getId()) ? 
				getLogicalServer() + getId() : ""); //$NON-NLS-1$
	}

	
	@Override
	protected TnDocWrapper clone() throws CloneNotSupportedException {
		// All five fields are copied; Strings are immutable, so the clone shares the values
		// without being tied to this instance.
		TnDocWrapper clone = new TnDocWrapper();
		clone.displayName = displayName;
		clone.id = id;
		clone.logicalServer = logicalServer;
		clone.receiver = receiver;
		clone.sender = sender;
		return clone;
	}
}
