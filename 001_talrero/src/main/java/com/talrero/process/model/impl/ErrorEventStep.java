/*
 * Holds the model of an error event step and keeps its extended properties, its event type and a
 * starting-pipeline flag. Each setter fires a property change with the old and new value. readXML
 * and writeXML round-trip these through element attributes and namespaced "extendedProperty" child
 * elements, after the base TransitioningStep reads or writes its own part. Service, mapping and
 * boundary-event members are inert and return null or ignore their input. The flavor is always
 * ERROR, and getSize gives a fixed 38 x 38 size when none has been set.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.model.visitor.ModelNodeVisitor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Model Object for a error event step.
 */
public class ErrorEventStep extends TransitioningStep implements IErrorEventStep
{
    /**
     * Stored in XML under the "isCompensating" attribute, not under its own name.
     */
    private boolean isStartintPipeline = false;
    /**
     * The event type used until readXML or setEventType replaces it; readXML falls back to the
     * same value when the attribute is missing.
     */
    private EventType eventType = EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING;
    private EventFlavor eventFlavor = EventFlavor.ERROR;
    /**
     * A Hashtable accepts neither null keys nor null values, which is why setExtendedProperty
     * stores "" in place of a null value.
     */
    protected Map<String, String>    extendedProperties = new Hashtable<String, String>();
    private boolean selected = false;
    private boolean interrupting = false;
    
    //  properties
    public boolean getIsStartingPipeline() {
        return (isStartintPipeline);
    }

    /**
     * @see com.talrero.process.model.IErrorEventStep#setIsStartingPipeline
     */
    public void setIsStartingPipeline(boolean isStartingPipeline) {
        // The old value is read before the field changes so the event carries both values;
        // PropertyChangeSupport normally fires nothing when old and new are equal.
        boolean oldIsStartingPipeline = getIsStartingPipeline();
        isStartintPipeline = isStartingPipeline;
        firePropertyChange("isStartingPipeline", oldIsStartingPipeline, isStartintPipeline);
    }

    public EventType getEventType() {
        return (eventType);
    }

    /**
     * @see com.talrero.process.model.IErrorEventStep#setEventType
     */
    public void setEventType(EventType eventType) {
        EventType oldEventType = getEventType();
        this.eventType = eventType;
        firePropertyChange("eventType", oldEventType, eventType);
    }

    public EventFlavor getEventFlavor() {
        // Always reports ERROR, whatever is stored, and setEventFlavor below ignores its argument.
        return (IEvent.EventFlavor.ERROR);
    }

    /**
     * @see com.talrero.process.model.IErrorEventStep#setEventFlavor
     */
    public void setEventFlavor(EventFlavor eventFlavor) {
        //error events cannot change their flavor
    }
    
    /**
     * @see com.talrero.process.model.IErrorEventStep#getExtendedProperty
     */
    public String getExtendedProperty(String name) {
    	return extendedProperties.get(name);
    }
    
    /**
	 * @see com.talrero.process.model.IErrorEventStep#getExtendedPropertyAsObject(java.lang.String)
	 */
	public Object getExtendedPropertyAsObject(String name) {
		return extendedProperties.get(name);
	}
    
    /**
     * @see com.talrero.process.model.IErrorEventStep#setExtendedProperty
     */
    public void setExtendedProperty(String name, String value) {
    	// A null value is stored as "" but the event still reports null as the new value, so
    	// listeners see null while getExtendedProperty later returns "".
    	String oldValue = getExtendedProperty(name);
        if (value != null) {
            extendedProperties.put(name, value);
        } else {
            extendedProperties.put(name, "");
        }
        firePropertyChange(name, oldValue, value);
    }

    /**
     * @see com.talrero.process.model.IErrorEventStep#accept
     */
    public void accept(ModelNodeVisitor visitor) {
        visitor.visit(this);
    }
    
    /**
     * @see com.talrero.process.model.IErrorEventStep#getPreferredXmlElementName
     */
    public INCName getPreferredXmlElementName() {
        // This element name is what identifies the step as an error event in the XML written by
        // writeXML.
        return new NCName("errorEventStep");
    }

    @Override
    protected ErrorEventStep clone() throws CloneNotSupportedException {
        ErrorEventStep clone = new ErrorEventStep();
        // The base class copies its own state first; this method then copies only the extended
        // properties, the starting-pipeline flag and the event type, so the selection flag stays
        // at its false default.
        super.clone(this, clone);

        clone.extendedProperties = CloneUtil.clone(this.extendedProperties);
        clone.setIsStartingPipeline(getIsStartingPipeline());
        clone.setEventType(eventType);
        
        return clone;
    }
    
    /**
     * @see com.talrero.process.model.IErrorEventStep#readXML
     */
    public void readXML(Element element, IXMLSerializerInfo xmlInfo) {
        super.readXML(element, xmlInfo);
        // Reads back the flag that writeXML stores under the same attribute name.
        setIsStartingPipeline(XmlUtils.getBooleanAttribute(element, "isCompensating", true));
        String eventType = element.getAttribute("eventType");
        // DOM getAttribute returns "" rather than null for a missing attribute, so the empty check
        // is the one that normally applies.
        if (eventType == null || eventType.equals("")) {
        	this.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
        } else {
        	// valueOf needs the exact constant name, such as "INTERMEDIATE_BOUNDARY_INTERRUPTING"
        	// as written by name() in writeXML; any other text throws IllegalArgumentException.
        	this.setEventType(IEvent.EventType.valueOf(element.getAttribute("eventType")));
        }
        
        //extended props
        NodeList kids = element.getChildNodes();
        // Only direct children are scanned, and the length is read once before the loop.
        for (int i=0, count=kids.getLength(); i<count; i++) {
            Node node = kids.item(i);
            // A child counts only when both its namespace and local name match; nodes built
            // without namespace support have a null local name and are skipped.
            if (   node.getNodeType()  == Node.ELEMENT_NODE 
                && "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
                && "extendedProperty".equals(node.getLocalName()) ) {
                Element propEl = (Element)node;
                // Each child is added through the setter, so each fires a change event; a repeated
                // name keeps the last value, and a missing value attribute is stored as "".
                setExtendedProperty(propEl.getAttribute("name"), propEl.getAttribute("value"));
            }
        }
        

    }

    /**
     * @see com.talrero.process.model.IErrorEventStep#writeXML
     */
    public void writeXML(Element element, IXMLSerializerInfo xmlInfo) {
        // The base attributes are written first, matching the order in which readXML reads them.
        super.writeXML(element, xmlInfo);
        XmlUtils.addAttribute(element, "isCompensating", Boolean.toString(getIsStartingPipeline()));
        // Writes the constant name so that readXML can parse it back with valueOf.
        XmlUtils.addAttribute(element, "eventType", this.getEventType().name());
        
        // extended property
        if (!extendedProperties.isEmpty()) {
            // Hashtable iteration order is not defined, so the order of the child elements can
            // differ between writes; readXML does not depend on it.
            for (String name:extendedProperties.keySet()) {
                String value = extendedProperties.get(name);
                // Uses the same namespace and local name that readXML checks for, so the written
                // properties are found on reload.
                Element propEl = element.getOwnerDocument().createElementNS(
                                       "http://www.talrero.com/bpm/2006/", "extendedProperty");
                XmlUtils.addAttribute(propEl, "name", name);
                XmlUtils.addAttribute(propEl, "value", value);
                element.appendChild(propEl);
            }
        }
    }

	/**
	 * @see com.talrero.process.model.IErrorEventStep#getExtendedPropertiesMap()
	 */
	public Map<String, String> getExtendedPropertiesMap() {
		return extendedProperties;
	}

	/**
	 * @see com.talrero.process.model.IErrorEventStep#setExtendedPropertiesMap(java.util.Map)
	 */
	public void setExtendedPropertiesMap(Map<String, String> extendedProps) {
	    // Keeps the caller's map itself, so later changes made through either reference are seen
	    // by both.
	    this.extendedProperties = extendedProps;
	}

	/**
	 * @see com.talrero.process.model.IErrorEventStep#getBoundaryEventIdList()
	 */
	public List<String> getBoundaryEventIdList() {
		// Error event steps hold no boundary events of their own; adding and deleting are ignored,
		// so both getters stay null.
		return null;
	}

	/**
	 * @see com.talrero.process.model.IErrorEventStep#getBoundaryEvents()
	 */	
	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}
	
	/**
	 * @see com.talrero.process.model.IErrorEventStep#addBoundaryEvent(com.talrero.process.model.IStep)
	 */	
	public void addBoundaryEvent(IStep boundaryEvent) {
	}
	
	/**
	 * @see com.talrero.process.model.IErrorEventStep#deleteBoundaryEvent(com.talrero.process.model.IStep)
	 */		
	public void deleteBoundaryEvent(IStep boundaryEvent) {
	}
	
	@Override
	public Dimension getSize() {
		// an unset size (-1, -1) falls back to the fixed 38 x 38 size
		if (super.getSize().equals(new Dimension(-1,-1))) {
			// The default is written back through setSize, so later reads get the stored 38 x 38
			// size without any further check.
			super.setSize(new Dimension(38, 38));
		}
		return super.getSize();
	}

	
	/**
	 * Service setters ignore their input; an error event step never refers to a service.
	 */
	@Override
	public void setService(NSName serviceName) {
	}
	
	@Override
	public void setService(NSService service) {
	}
	
	/**
	 * @see com.talrero.process.model.IStep#getInputMappedFlowElement()
	 */
	@Override
	public FlowElement getInputMappedFlowElement() {
		// No mappings are kept: the mapping getters return null and the matching setters below
		// discard their arguments.
		return null;
	}

	/**
	 * @see com.talrero.process.model.IStep#getOutputMappedFlowElement()
	 */	
	@Override
	public FlowElement getOutputMappedFlowElement() {
		return null;
	}

	@Override
	public String getInputMapAsXML() {
		return null;
	}

	@Override
	public String getOutputMapAsXML() {
		return null;
	}

	@Override
	public String getServiceInputNSRecord() {
		return null;
	}

	@Override
	public void setServiceInputNSRecord(String serviceInputNSRecord) {
	}

	@Override
	public String getServiceOutputNSRecord() {
		return null;
	}

	@Override
	public void setServiceOutputNSRecord(String serviceOutputNSRecord) {
	}

	@Override
	public void setFlowElement(FlowElement flowElement) {
	}

	@Override
	public void setPrimarySignature(NSSignature primarySignature) {
	}

	@Override
	public void setPrimaryNamespace(Namespace primaryNamespace) {
	}

	@Override
	public void setMappableRoot(FlowRoot mappableRoot) {
	}

	@Override
	public void setMappableSignature(NSSignature mappableSignature) {
	}

	@Override
	public void setMappableNS(String mappableNS) {
	}

	@Override
	public void setInputMappedFlowElement(FlowMap inputMappedFlowElement) {
	}

	@Override
	public void setOutputMappedFlowElement(FlowMap outputMappedFlowElement) {
	}

	/**
	 * No signature records are built, and the server is never contacted by these four methods.
	 */
	@Override
	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient server, String serviceName,
			List<ILogicalDataItem> inputArguments,
			List<ILogicalDataItem> outputArguments)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient server, String serviceName,
			List<ILogicalDataItem> inputArguments,
			List<ILogicalDataItem> outputArguments)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(
			IIntegrationServerClient server)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(
			IIntegrationServerClient server)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public void setSelected(boolean isSelected) {
		// Stored here only, and not carried over by clone().
		this.selected = isSelected;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * The interrupting flag is neither stored nor read: this setter discards its argument, and
	 * isInterrupting always returns false.
	 */
	@Override
	public void setInterrupting(boolean isInterrupting) {
		
	}

	@Override
	public boolean isInterrupting() {
		return false;
	}

}
