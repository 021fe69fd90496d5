/*
 * Models a timer event placed on a step boundary and persists it as XML. The XML has an eventType
 * attribute plus timeout and extendedProperty child elements in one fixed namespace. Its state is
 * the event type (interrupting by default), a string map of extended properties and a selection
 * flag; changing the type or a property fires a property-change event. Most service-mapping,
 * signature and boundary-event members of its interfaces do nothing: their setters are empty and
 * their getters return null. Clone, readXML and writeXML run the superclass version first and then
 * handle this class's own fields.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;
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
 * A timer boundary event step in a process model. It carries a timeout and
 * a set of extended properties; service mapping is not supported on it.
 */
public class TimerEventStep extends TransitioningStep implements ITimerEventStep {
	
	/**
	 * A Hashtable cannot hold null keys or values, so setExtendedProperty stores "" in place of a
	 * null value, and a null name throws NullPointerException.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	/**
	 * readXML also falls back to this value when the eventType attribute is missing or empty.
	 */
	private IEvent.EventType eventType = IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING;
	/**
	 * Clone does not copy this flag, so a clone starts unselected, and this class's writeXML does
	 * not write it.
	 */
	private boolean selected=false;

	/**
	 * @return the eventType
	 */
	public IEvent.EventType getEventType() {
		return eventType;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(IEvent.EventType eventType) {
		IEvent.EventType oldValue = getEventType();
		this.eventType = eventType;
		// Listeners get the property name "eventType" with the old and new constants.
		firePropertyChange("eventType", oldValue, eventType);
	}

	public String getExtendedProperty(String name) {
		return this.extendedProperties.get(name);
	}
	
	/**
	 * Returns the same String as getExtendedProperty, typed as Object.
	 */
	public Object getExtendedPropertyAsObject(String key) {
		return this.extendedProperties.get(key);
	}

	public void setExtendedProperty(String name, String value) {
		String oldValue = getExtendedProperty(name);
		// A stored "" stands for null, but the change event below still reports the caller's raw
		// value, so its new value can be null.
		if (value != null){
			this.extendedProperties.put(name, value);
		} else {
			this.extendedProperties.put(name, "");
		}
		firePropertyChange(name, oldValue, value);
	}

	@Override
	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public INCName getPreferredXmlElementName() {
		return new NCName("timerEventStep");
	}
	
	/**
	 * Any event type other than the two boundary cases counts as interrupting.
	 */
	public boolean isInterrupting(){
		switch (getEventType()) {
		case INTERMEDIATE_BOUNDARY_INTERRUPTING:
			return true;
		case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
			return false;
		default:
			break;
		}
		return true;
	}

	@Override
	protected TimerEventStep clone() throws CloneNotSupportedException {
		TimerEventStep clone = new TimerEventStep();
		// The superclass copies the inherited state into the new instance before the
		// timer-specific fields are set.
		super.clone(this, clone);
		clone.extendedProperties = CloneUtil.clone(this.extendedProperties);
		// The timeout copy below casts to Timeout, so it needs a non-null timeout of that class;
		// otherwise it throws NullPointerException or ClassCastException.
		clone.eventType = this.eventType;
		// The clone is given its own copy of this step's timeout.
		clone.setTimeout(((Timeout) this.getTimeout()).clone());
		return clone;
	}
	
	@Override
	public void readXML(Element in, IXMLSerializerInfo info) {
		super.readXML(in, info);
		String xmlString = null;
		xmlString = in.getAttribute("eventType");
		// DOM getAttribute returns "" for a missing attribute, so the empty check is the case that
		// usually picks the default.
		if (xmlString != null && !xmlString.equals("")){
			// valueOf needs the exact constant name, which writeXML produces with name(); any
			// other text throws IllegalArgumentException.
			this.setEventType(IEvent.EventType.valueOf(xmlString));
		} else {
			this.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
		}
		NodeList children = in.getChildNodes();
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			Node child = children.item(i);
			// Only element children in the process namespace are read; text, comments and foreign
			// elements are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String childNamespace = child.getNamespaceURI();
				if ("http://www.talrero.com/bpm/2006/".equals(childNamespace)) {
					String localName = child.getLocalName();
					if ("extendedProperty".equals(localName)) {
						Element extendedProperty = (Element) child;
						// Each entry goes through the setter, so reading fires a change event per
						// property, and a missing value attribute is stored as "".
						this.setExtendedProperty(extendedProperty.getAttribute("name"), extendedProperty.getAttribute("value"));
					} 
					else if ("timeout".equals(localName)){
						Element extendedProperty = (Element) child;
						ITimeout timeout = new Timeout();
						timeout.readXML(extendedProperty, info);
						this.setTimeout(timeout);
					}
				}
			}
		}
	}

	@Override
	public void writeXML(Element out, IXMLSerializerInfo info) {
		super.writeXML(out, info);
		XmlUtils.addAttribute(out, "eventType", this.getEventType().name());
		// A timeout element is always written, so getTimeout must not be null here.
		Element definitionChild = out.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "timeout");
		this.getTimeout().writeXML(definitionChild, info);
		out.appendChild(definitionChild);
		if (!this.extendedProperties.isEmpty()) {
			// Hashtable iteration order is unspecified, so extendedProperty elements may come out
			// in a different order between writes.
			for (String name : this.extendedProperties.keySet()) {
				String value = this.extendedProperties.get(name);
				Element extendedPropertyChild = out.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "extendedProperty");
				XmlUtils.addAttribute(extendedPropertyChild, "name", name);
				XmlUtils.addAttribute(extendedPropertyChild, "value", value);
				out.appendChild(extendedPropertyChild);
			}
		}
	}

	/**
	 * Returns the live map, not a copy; changes made through it fire no events.
	 */
	public Map<String, String> getExtendedPropertiesMap() {
		return this.extendedProperties;
	}

	public void setExtendedPropertiesMap(Map<String, String> extendedPropertiesMap) {
		// The given map replaces the field by reference, so later setExtendedProperty calls write
		// into the caller's map.
		this.extendedProperties = extendedPropertiesMap;
	}
	
	/**
	 * Boundary events do not apply to this step: the list and map getters return null, and add and
	 * delete are ignored.
	 */
	@Override
	public List<String> getBoundaryEventIdList() {
		return null;
	}

	@Override
	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}

	@Override
	public void addBoundaryEvent(IStep timerEventStep) {
	}

	@Override
	public void deleteBoundaryEvent(IStep timerEventStep) {
	}
	
	@Override
	public Dimension getSize() {
		// (-1, -1) marks an unset size; the first read replaces it with 38 x 38, so this getter
		// can change state.
		if  (super.getSize().equals( new Dimension(-1, -1)) ) setSize(new Dimension(38, 38));
		return super.getSize();
	}

	@Override
	public void setEventFlavor(IEvent.EventFlavor eventFlavor) {
		// does nothing. This event is always a Timer event flavor.
	}

	@Override
	public IEvent.EventFlavor getEventFlavor() {
		// The flavor is fixed: setEventFlavor ignores its argument and this always returns TIMER.
		return IEvent.EventFlavor.TIMER;
	}

	@Override
	public void setService(NSName iService) {
		// Not supported on a timer event.
	}
	
	@Override
	public void setService(NSService iService) {
		// Not supported on a timer event.
	}

	/* 
	 * Not supported on an Intermediate Timer Event.
	 */
	@Override
	public FlowElement getInputMappedFlowElement() {
		return null;
	}
	
	/* 
	 * Not supported on an Intermediate Timer Event.
	 */
	@Override
	public FlowElement getOutputMappedFlowElement() {
		return null;
	}
	
	/* 
	 * Not supported on an Intermediate Timer Event.
	 */
	@Override
	public String getInputMapAsXML() {
		return null;
	}

	/* 
	 * Not supported on an Intermediate Timer Event.
	 */
	@Override
	public String getOutputMapAsXML() {
		return null;
	}

	/**
	 * The service record strings and the mapping setters below are inert: getters return null and
	 * setters discard their arguments.
	 */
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
	public void setServiceOutputNSRecord(String iServiceOutputNSRecord) {
	}

	@Override
	public void setFlowElement(FlowElement root) {
	}

	@Override
	public void setPrimarySignature(NSSignature args) {
	}

	@Override
	public void setPrimaryNamespace(Namespace primaryInNS) {
	}

	@Override
	public void setMappableRoot(FlowRoot mappableRoot) {
	}

	@Override
	public void setMappableSignature(NSSignature mappable) {
	}

	@Override
	public void setMappableNS(String mappableNS) {
	}

	@Override
	public void setInputMappedFlowElement(FlowMap flowElement) {
	}

	@Override
	public void setOutputMappedFlowElement(FlowMap flowElement) {
	}

	/**
	 * Each signature-record builder returns null without using the client or the data item lists.
	 */
	@Override
	public NSRecord createOutputNSSignatureRecordForStep(IIntegrationServerClient connectionClient, String outputName,
			List<ILogicalDataItem> inputs, List<ILogicalDataItem> outputs) throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(IIntegrationServerClient connectionClient, String inputName,
			List<ILogicalDataItem> inputs, List<ILogicalDataItem> outputs) throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient connectionClient)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient connectionClient)
			throws IntegrationServerConnectionException {
		return null;
	}

	/**
	 * The interrupting state comes from eventType, so callers change it through setEventType.
	 */
	@Override
	public void setInterrupting(boolean isInterrupting) {
		// does nothing
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected=selected;
		
	}

	@Override
	public boolean isSelected() {
		
		return selected;
	}
}
