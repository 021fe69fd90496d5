/*
 * A named documentation value that can be serialized as XML and report property changes, with a
 * default flag and a default field.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.core.xml.IXMLSerializable;

public interface IDocumentationProperty extends IXMLSerializable, IPropertyChanger {
	String getName();
	void setName(String name);
	Object getValue();
	void setValue(Object value);
	boolean isDefault();
	void setDefault(boolean isDefault);
	IDocumentationField getDefaultField();
	void setDefaultField(IDocumentationField defaultField);	
}
