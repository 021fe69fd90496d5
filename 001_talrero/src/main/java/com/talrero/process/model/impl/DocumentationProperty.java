/*
 * Holds one named documentation property with an arbitrary value and reports every name or value
 * change to registered bean listeners. When the property is marked default and has a default
 * field, the name is taken from that field on each read instead of the stored name. The name and
 * value are read from and written to the "name" and "value" attributes of an XML element. Equality
 * and hash codes are built from the name and the value.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IDocumentationProperty;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.w3c.dom.Element;

public class DocumentationProperty implements IDocumentationProperty,
                                              IXmlTags {
    private String propertyName;

    private Object propertyValue;

    /**
     * Only takes effect together with a non-null defaultField; either one alone leaves the stored
     * name in use.
     */
    private boolean isDefault =false;
    
    private IDocumentationField defaultField;
    
    /**
     * Each instance, including each clone, gets its own listener list, so listeners are never
     * carried over by clone().
     */
    private PropertyChangeSupport listeners =
        new PropertyChangeSupport(this);
    
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#getName()
     */
   
    public String getName() {
      // Reading the name also overwrites the stored name with the default field's name, so a name
      // set through setName is replaced on the next read while default mode is on.
      if(isDefault &&defaultField!=null){
          propertyName = defaultField.getName();
      }
      // Never returns null: an unset name reads as the empty string.
      if (propertyName == null)
          propertyName = "";

        return propertyName;
    }
    
    public void setDefaultField(IDocumentationField defaultField){
        this.defaultField =defaultField;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#getValue()
     */
    
    public Object getValue() {
        return propertyValue;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#setName(java.lang.String)
     */
    
    public void setName(String name) {
    	// Reading the old name goes through getName, so in default mode the event reports the
    	// default field's name as the old value.
    	Object oldValue = getName();
        this.propertyName = name;
        // Name and value changes share the same event name, so listeners can tell them apart only
        // by the old and new values.
        firePropertyChange("documentationProperty", oldValue, this.propertyName);
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#setValue(java.lang.Object)
     */
    
    public void setValue(Object value) {
    	Object oldValue = getValue();
        this.propertyValue = value;
        firePropertyChange("documentationProperty", oldValue, this.propertyValue);
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#isDefault()
     */
    
    public boolean isDefault() {
        return isDefault;
    }
    
    public IDocumentationField getDefaultField() {
        return defaultField;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#setDefault(boolean)
     */
    
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#readXML(org.w3c.dom.Element, com.talrero.core.xml.IXMLSerializerInfo)
     */    
    public void readXML(Element element, IXMLSerializerInfo xmlInfo)
        throws WmException {
        // DOM getAttribute returns "" for a missing attribute, so an absent name or value is
        // stored as the empty string, and each setter fires its own change event.
        this.setName(element.getAttribute("name"));
        this.setValue(element.getAttribute("value"));
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#writeXML(org.w3c.dom.Element, com.talrero.core.xml.IXMLSerializerInfo)
     */
    
    public void writeXML(Element element, IXMLSerializerInfo xmlInfo)
        throws WmException {
        XmlUtils.addAttribute(element, "name", this.getName());
        // The value is written through toString, so it must be set before writing; values read by
        // readXML are always Strings.
        XmlUtils.addAttribute(element, "value", this.getValue().toString());
    }


    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
   
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IDocumentationProperty#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }
    
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
    	listeners.firePropertyChange(propertyName, oldValue, newValue);
    }
    
    @Override
    public DocumentationProperty clone() throws CloneNotSupportedException {
    	DocumentationProperty prop = new DocumentationProperty();
    	// The clone shares the same defaultField reference and starts with no listeners.
    	prop.defaultField = this.defaultField;
    	prop.isDefault = this.isDefault;
    	prop.propertyName = this.propertyName;
    	prop.propertyValue = this.propertyValue;
    	
    	return prop;
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (obj != null && obj instanceof IDocumentationProperty) {
    		IDocumentationProperty objDoc = (IDocumentationProperty)obj;
    		if (objDoc.getName() == null)
    			return false;
    		
    		// Compares against the stored field rather than getName(), so in default mode a name
    		// that has not been read yet may not match.
    		if(objDoc.getName().equals(this.propertyName)) {
    			if (objDoc.getValue() != null) {
    				return objDoc.getValue().equals(this.propertyValue);
    			}
    		}
    	}
    	// When the names differ, or the other value is null, the result falls back to Object
    	// identity.
    	return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
    	int hashCode = 7;
        // getName() never returns null here, so the name term is always its hash; for example an
        // empty name with a null value gives 37 * 7 + 0 = 259, then 259 * 37 + 0 = 9583.
        hashCode = 37 * hashCode + ((this.getName() != null) ? this.getName().hashCode() : 0); 
        hashCode = 37 * hashCode + ((this.getValue() != null) ? this.getValue().hashCode() : 0);
    	
        return hashCode;
    }

}
