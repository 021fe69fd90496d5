package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IConditionalEventStep;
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
 * Default implementation of the IConditionalEventStep.
 * @see IConditionalEventStep
 */
public class ConditionalEventStep extends MappingInputStep implements IConditionalEventStep {

	/* -------------------------------------------------------------------- */	

	/** Event type. **/
	private IEvent.EventType eventType = IEvent.EventType.START;
	
	/** Extended properties map */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();
	
	private boolean selected = false;

	/* -------------------------------------------------------------------- */

	/**
	 * {@inheritDoc}
	 * @see com.talrero.process.model.IEvent.EventType
	 */
	public IEvent.EventType getEventType() {
		return eventType;
	}

	/**
	 * {@inheritDoc}
	 * @see com.talrero.process.model.IEvent.EventType
	 */
	public void setEventType(IEvent.EventType eventType) {
		IEvent.EventType current = getEventType();
		this.eventType = eventType;
	    firePropertyChange("eventType", current, this.eventType);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IEvent.EventFlavor getEventFlavor() {
	  //always returns NONE as flavor is not used in conditional event step
		return IEvent.EventFlavor.NONE; 
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEventFlavor(IEvent.EventFlavor eventFlavor) {
	  //does nothing as flavor is not used in conditional event step
	}
	  
  /**
   * {@inheritDoc}
   */
  public String getExtendedProperty(String name) {
    return extendedProperties.get(name);
  }

  /**
   * {@inheritDoc}
   */
  public Object getExtendedPropertyAsObject(String name) {
    return extendedProperties.get(name);
  }
  
  /**
   * {@inheritDoc}
   */
  public void setExtendedProperty(String name, String value) {
    String oldValue = getExtendedProperty(name);
    // A null value is stored as an empty string because Hashtable rejects null values, but the
    // change event still reports null as the new value.
    if (value != null) {
      extendedProperties.put(name, value);
    } else {
        extendedProperties.put(name, "");
    }
    firePropertyChange(name, oldValue, value);
  }	

	/* ---------------------------------------------------------------- */
	
	/**
	 * {@inheritDoc}
	 */
	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public INCName getPreferredXmlElementName() {
		return new NCName("conditionalEventStep");
	}
	
	/**
	 * Overridden to clone fields from MappingInputStep.
	 */
	protected ConditionalEventStep clone() throws CloneNotSupportedException {
	  ConditionalEventStep c = new ConditionalEventStep();
	  // The parent's fields are copied first; then the properties map is copied into a new HashMap
	  // so the clone and the original do not share it.
	  super.clone(this, c);  //clone fields of MappingInputStep
	  c.extendedProperties = CloneUtil.clone(extendedProperties);
	  c.eventType = eventType;
	  
	  return c;
	}
	
	/**
	 * Overridden to read the event type and extended properties.
	 * @throws NullPointerException If the specified element is null.
	 */
	public void readXML(Element element, IXMLSerializerInfo instance) {
		  super.readXML(element, instance);
		  String _eventType = element.getAttribute("eventType");
		  // A missing eventType attribute reads as an empty string in DOM, so a step with no
		  // attribute falls back to an interrupting boundary type rather than the field default
		  // START.
		  if ((_eventType != null) && (!_eventType.equals(""))) {
		      setEventType(IEvent.EventType.valueOf(element.getAttribute("eventType")));
		  	}else{
		  	  setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
		  	}
		  NodeList list = element.getChildNodes();
		  int size = list.getLength();
		  for (int i=0;i<size;i++) {
		      Node node = list.item(i);

		      // Node type 1 is the DOM element node type; only extendedProperty children in this
		      // namespace are read, and others are ignored.
		      if ((node.getNodeType() == 1 /*Element*/) &&
		        ("http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) && 
		        ("extendedProperty".equals(node.getLocalName()))) {
		        Element subElement = (Element)node;
		        // Each read property fires its own change event; an absent value attribute is
		        // stored as an empty string.
		        setExtendedProperty(subElement.getAttribute("name"), subElement.getAttribute("value"));
		        }
		      }
		
	}
	
	/**
	 * Overridden to save the event type and extended properties.
	 */
	public void writeXML(Element element, IXMLSerializerInfo instance) {
		  super.writeXML(element, instance);
		  XmlUtils.addAttribute(element, "eventType", getEventType().name());
		  // One child element is written per map entry, in the map's iteration order, which
		  // Hashtable does not keep stable.
		  if (!extendedProperties.isEmpty()) {
		      for (String key : extendedProperties.keySet()) {
		        String value = extendedProperties.get(key);
		        Element subElement = element.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "extendedProperty");
		        XmlUtils.addAttribute(subElement, "name", key);
		        XmlUtils.addAttribute(subElement, "value", value);
		        element.appendChild(subElement);
		      }
		    }
	}
	
  public Map<String, String> getExtendedPropertiesMap() {
    // The live map is returned, so changes made through it skip the change events fired by
    // setExtendedProperty.
    return extendedProperties;
  }

  public void setExtendedPropertiesMap(Map<String, String> map)
  {
    // The map is taken as given and not copied; a null map makes later reads and writes throw.
    this.extendedProperties = map;
  }
	
	@Override
	public List<String> getBoundaryEventIdList() {
	  //Conditional Start Event does not handle boundary events
		return null;
	}

	@Override
	public Map<String, IStep> getBoundaryEvents() {
	//Conditional Start Event does not handle boundary events
		return null;
	}

	@Override
	public void addBoundaryEvent(IStep step) {
	    //Conditional Start Event does not handle boundary events
	}

	@Override
	public void deleteBoundaryEvent(IStep step) {
    //Conditional Start Event does not handle boundary events
	}

	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		// A size of -1 by -1 means unset; it is then replaced and stored as 38 by 38, so this
		// getter can change state and fire a change event.
		if (size.equals(new Dimension(-1,-1))) {
			setSize(new Dimension(38,38));
		} 
		return super.getSize();
	}
	
	@Override
	public void setService(NSName service) {
		//method not used
	}

	@Override
	public void setService(NSService service) {
		//method not used	
	}
	
	/**
	 * This step has no service mapping, so every mapping and signature accessor below returns null
	 * and every setter ignores its input.
	 */
	@Override
	public FlowElement getInputMappedFlowElement() {
		return null;
	}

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
	public void setServiceInputNSRecord(String string) {
	    //method not used
	}

	@Override
	public String getServiceOutputNSRecord() {
	    return null;
	}

	@Override
	public void setServiceOutputNSRecord(String string) {
	    //method not used
	}


	@Override
	public void setFlowElement(FlowElement el) {
	   //method not used
	}
	
	@Override
	public void setPrimarySignature(NSSignature sig) {
	    //method not used
	}

	@Override
	public void setPrimaryNamespace(Namespace ns) {
	    //method not used
	}

	@Override
	public void setMappableRoot(FlowRoot root) {
	   //method not used
	}

	@Override
	public void setMappableSignature(NSSignature sig) {
      //method not used
	}

	@Override
	public void setMappableNS(String string) {
      //method not used
	}

	@Override
	public void setInputMappedFlowElement(FlowMap map) {
        //method not used
	}
	
	@Override
	public void setOutputMappedFlowElement(FlowMap map) {
        //method not used
	}

	@Override
	public NSRecord createOutputNSSignatureRecordForStep(IIntegrationServerClient isClient, String ownerProcessAlias, List<ILogicalDataItem> inputMapping, List<ILogicalDataItem> outputMapping) throws IntegrationServerConnectionException {
	    //method not used
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(IIntegrationServerClient isClient, String ownerProcessAlias, List<ILogicalDataItem> inputMapping, List<ILogicalDataItem> outputMapping) throws IntegrationServerConnectionException {
	    //method not used
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException {
	    //method not used
	   return null;
	}
	
	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException {
	    //method not used
		return null;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;		
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

}
