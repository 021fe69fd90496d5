package com.talrero.process.model;

import com.talrero.core.xml.IXMLSerializable;

/**
 * Interface that encapsulates the data required for a business rule data item (workflow pattern) in a process model. 
 */
public interface IWmBusinessRuleDataItem extends IXMLSerializable {

	String getParameterName();
	
	String getClassName();
	
	void setParameterName(String value);
	
	void setClassName(String value);
	
	/**
	 * The override is narrowed to the interface type and declares no checked exception, so callers
	 * need no cast or try block.
	 */
	IWmBusinessRuleDataItem clone();
}
