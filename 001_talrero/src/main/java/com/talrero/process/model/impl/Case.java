/*
 * Maps the case's name, id, user, password and domain one to one onto attributes of the step's
 * taskCase element, reading them in and writing them back the same way; the fields are plain
 * strings with getters and setters.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.ICase;

import org.w3c.dom.Element;

/**
 * The case a task step works on, stored in the step's taskCase element.
 */
public class Case implements ICase {

	private String name;
	private String id;
	private String user;
	private String password;
	private String domain;

	public Case() {
	}

	public void readXml(Element e, IXMLSerializerInfo info) {
		name = attribute(e, "name");
		id = attribute(e, "id");
		user = attribute(e, "user");
		password = attribute(e, "password");
		domain = attribute(e, "domain");
	}

	public void writeXML(Element e, IXMLSerializerInfo info) {
		// Only non-null fields become attributes, so a read followed by a write keeps the same set
		// of attributes.
		XmlUtils.addAttributeIfNonNull(e, "name", name);
		XmlUtils.addAttributeIfNonNull(e, "id", id);
		XmlUtils.addAttributeIfNonNull(e, "user", user);
		XmlUtils.addAttributeIfNonNull(e, "password", password);
		XmlUtils.addAttributeIfNonNull(e, "domain", domain);
	}

	/**
	 * An absent attribute becomes null rather than getAttribute's result for a missing attribute,
	 * so writeXML, which skips nulls, does not add an attribute that the source element lacked.
	 */
	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
