/*
 * Holds a business rule's parameter name and class name and round-trips them through the
 * ParameterName and ClassName attributes of an XML element; clone copies both values into a new
 * item.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IWmBusinessRuleDataItem;

import org.w3c.dom.Element;

public class WmBusinessRuleDataItem implements IWmBusinessRuleDataItem, IXmlTags, IModelerConstants
{
	private String parameterName;
	private String className;

	public String getParameterName()
	{
		return parameterName;
	}

	public String getClassName()
	{
		return className;
	}

	public void setParameterName(String parameterName)
	{
		this.parameterName = parameterName;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public void writeXML(Element destination, IXMLSerializerInfo msginfo)
			throws WmException
	{
		XmlUtils.addAttribute(destination, "ParameterName", getParameterName());
		XmlUtils.addAttribute(destination, "ClassName", getClassName());
	}

	public void readXML(Element source, IXMLSerializerInfo msginfo)
			throws WmException
	{
		// DOM returns an empty string for an absent attribute, so a missing attribute sets an
		// empty name rather than null.
		setParameterName(source.getAttribute("ParameterName"));
		setClassName(source.getAttribute("ClassName"));
	}
	
	public IWmBusinessRuleDataItem clone() {
		// Returns a separate item, so later setter calls on either object do not affect the other.
		WmBusinessRuleDataItem item = new WmBusinessRuleDataItem();
		item.setParameterName(this.getParameterName());
		item.setClassName(this.getClassName());
		return item;
	}

}
