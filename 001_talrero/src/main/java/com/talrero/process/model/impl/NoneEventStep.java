/*
 * Models an event step with no flavor in a process diagram. The event type defaults to start and
 * can be end. The step keeps string extended properties, its output logical data items with their
 * logged-field wrappers, and receive settings: subscription, or JMS or EDA with an alias
 * connection, destination and destination type. readXML and writeXML turn these into attributes
 * and child elements in the model namespace. readXML looks up output items through the parent
 * diagram, so the parent must be adopted first. Once adopted, the step listens to the diagram and
 * mirrors the diagram's input data items into its own outputs, while its service-mapping and
 * signature members do nothing or return null.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IReceiveStep;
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

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NoneEventStep extends TransitioningStep implements INoneEventStep {

    /**
     * Defaults to START, and readXML falls back to START when the eventType attribute is empty.
     */
    private IEvent.EventType eventType = IEvent.EventType.START;
    private IEvent.EventFlavor eventFlavor = IEvent.EventFlavor.NONE;
    /**
     * A Hashtable rejects null keys and values, which is why setExtendedProperty stores an empty
     * string in place of a null value.
     */
    protected Map<String, String> extendedProperties = new Hashtable<String, String>();
    /**
     * Created with this step as owner; readXML fills it from output children and writeXML writes
     * one output element per item.
     */
    protected ManagedDataItemList outputLogicalData = new ManagedDataItemList(this);
    /**
     * removeOutputLogicalData drops every wrapper whose data item equals the removed item, so no
     * wrapper is left pointing at an item that is no longer an output.
     */
    private ArrayList<IDataItemWrapper> outputLoggedFields = new ArrayList<IDataItemWrapper>();
    
    private IReceiveStep.JMSDestinationType jmsDestinationType;
    private String jmsDestination = null;
    private String jmsAliasConnection;
	/**
	 * Defaults to SUBSCRIPTION; getReceiveProtocol also puts this default back whenever the field
	 * is null on a non-end event.
	 */
	private IReceiveStep.ReceiveProtocol recProtocol = IReceiveStep.ReceiveProtocol.SUBSCRIPTION;
	private IReceiveStep.ReceiveType receiveType;

	private boolean selected = false;
    
    
	
	@Override
	public void adoptParent(IContainer parent){
		// The base class links the parent first, so getParentContainer is set before this step
		// registers on the diagram; with no parent container, no listener is added.
		super.adoptParent(parent);
		if(getParentContainer() != null){
			getParentContainer().getBusinessProcessDiagram().addPropertyChangeListener(this);
		}
	}
	
    public IEvent.EventType getEventType() { 
    	return eventType;
    }
    
    /**
     * Switching to END does not clear the receive protocol here; readXML and writeXML do that.
     */
    public void setEventType(IEvent.EventType newEventType) { 
    	IEvent.EventType oldEventType = getEventType();
    	eventType = newEventType;
    	firePropertyChange("eventType", oldEventType, eventType); 
    }
    
    public IEvent.EventFlavor getEventFlavor() { 
    	// Always NONE, whatever the field holds, and setEventFlavor ignores its argument, so the
    	// flavor cannot change.
    	return IEvent.EventFlavor.NONE;
    }
    
    public String getExtendedProperty(String key){
    	return extendedProperties.get(key);
    }
    public Object getExtendedPropertyAsObject(String key){
    	return (Object)extendedProperties.get(key);
    }
    
    public void setExtendedProperty(String key, String value){
    	// The old value is captured before the put so the event carries it. A null value is stored
    	// as an empty string, but the event still reports the caller's null as the new value; a
    	// null key makes the Hashtable throw NullPointerException.
    	String oldValue = getExtendedProperty(key);
    	if( value != null ){
    		extendedProperties.put(key, value);
    	}else{
    		extendedProperties.put(key, "");
    	}
    	firePropertyChange(key, oldValue, value);
    }
	
	public void accept(ModelNodeVisitor modelNodedVisitor) {
		modelNodedVisitor.visit(this);
	}
	
	public INCName getPreferredXmlElementName() {
		return new NCName("noneEventStep");
	}
	
	public boolean isStartStep() {
		return IEvent.EventType.isStartStep(getEventType());
	}
	
	public void readXML(Element element, IXMLSerializerInfo xmlSerializerInfo) {

		// The base class reads the shared step attributes first.
		super.readXML(element, xmlSerializerInfo);
        // DOM getAttribute returns an empty string for a missing attribute, so the empty test is
        // what selects the START default; an unknown name makes valueOf throw
        // IllegalArgumentException.
        String sEvent = element.getAttribute("eventType");
        if (sEvent != null && !sEvent.equals(""))
        	setEventType(IEvent.EventType.valueOf(element.getAttribute("eventType")));
        else
        	setEventType(IEvent.EventType.START);
        
        // Only element children in the model namespace count. An output child names a diagram data
        // item by QName text, and an extendedProperty child carries name and value attributes.
        NodeList kids = element.getChildNodes();
        int count = kids.getLength();
        for(int ni = 0; ni < count; ni++) {
        	Node childNode = kids.item(ni);
        	if (childNode.getNodeType() == Node.ELEMENT_NODE) {
        		String namespaceURI = childNode.getNamespaceURI();
        		if ("http://www.talrero.com/bpm/2006/".equals(namespaceURI)) {
        			String childName = childNode.getLocalName();
        			if ("output".equals(childName) ) {
                		// QName.valueOf accepts either the "{namespace}local" form or a bare local
                		// name.
                		QName logicalDataQName = QName.valueOf(((Element)childNode).getAttribute("name"));
            			// Requires the parent container and its diagram to be set already, or this
            			// throws NullPointerException.
            			ILogicalDataItem logicalData = getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(logicalDataQName);
            			if(logicalData != null){
            				outputLogicalData.add(logicalData);
            			}else{
            				// An unresolved item is reported on the console with a stack trace and
            				// skipped, so loading goes on with the remaining children.
            				Thread.dumpStack();
            				System.out.println("Load error. Can't find DataItem named " + logicalDataQName);
            			}
					} else if("extendedProperty".equals(childName)){
        				Element extPropertyElement = (Element)childNode;
        				// Goes through the setter, so each loaded property fires its own change
        				// event.
        				setExtendedProperty( extPropertyElement.getAttribute("name"), extPropertyElement.getAttribute("value"));
                	}
				}
        	}
        }
        
        // A null attribute on an END event clears the protocol. A non-empty value is matched
        // against the SUBSCRIPTION, JMS and EDA names, and an unmatched value leaves the protocol
        // as it was. Any other case gets SUBSCRIPTION.
        if(element.getAttribute("receiveProtocol") == null &&  getEventType().equals(IEvent.EventType.END)){
        	setReceiveProtocol(null);
		}else if(element.getAttribute("receiveProtocol") != null &&  !element.getAttribute("receiveProtocol").equals("")){
			if(element.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.SUBSCRIPTION.toString()))
				setReceiveProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
			else if(element.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.JMS.toString()))
				setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
			else if(element.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.EDA.toString()))
				setReceiveProtocol(IReceiveStep.ReceiveProtocol.EDA);
		}else{
			setReceiveProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
		}
		
		
		// Connection settings are read only for JMS or EDA. An empty alias falls back to
		// PE_NONTRANSACTIONAL_ALIAS, the destination is stored as read (an empty string if
		// absent), and a type that is neither Queue nor Topic leaves the current type unchanged.
		if(getReceiveProtocol() != null && (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS) || getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))){
			if(element.getAttribute("jmsAliasConnection") != null && !element.getAttribute("jmsAliasConnection").equals(""))
				setJMSAliasConnection(element.getAttribute("jmsAliasConnection"));
			else
			   setJMSAliasConnection("PE_NONTRANSACTIONAL_ALIAS");	
			setJMSDestination(element.getAttribute("jmsDestination"));
			if(element.getAttribute("jmsDestinationType").equals(IReceiveStep.JMSDestinationType.Queue.toString())){
				setJMSDestinationType(IReceiveStep.JMSDestinationType.Queue) ;
			}else if (element.getAttribute("jmsDestinationType").equals(IReceiveStep.JMSDestinationType.Topic.toString())){
				setJMSDestinationType(IReceiveStep.JMSDestinationType.Topic) ;
			}
		}
		
	}
	
	public void writeXML(Element element, IXMLSerializerInfo xmlSerializerInfo) {
		
		super.writeXML(element, xmlSerializerInfo);
		
		// Written by enum name, which is the form readXML passes to valueOf.
		XmlUtils.addAttribute(element, "eventType", getEventType().name());
		// One output element per item, named by the item's QName, as readXML expects.
		for (ILogicalDataItem logicalData : listOutputLogicalData()) {
			Element outputElement = element.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "output");
			XmlUtils.addAttribute(outputElement, "name", logicalData.getQName());
			element.appendChild(outputElement);
		}

		if( !extendedProperties.isEmpty() ){
			// Hashtable iteration order is unspecified, so the order of extendedProperty children
			// can differ between saves.
			for(String key : extendedProperties.keySet()){
				String value = extendedProperties.get(key);
				Element extendedProperty = element.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "extendedProperty");
				XmlUtils.addAttribute(extendedProperty, "name", key);
				XmlUtils.addAttribute(extendedProperty, "value", value);
				element.appendChild(extendedProperty);
			}
		}
		
		// Writing changes the step itself. An END event has its protocol cleared, which fires a
		// change, and gets no receive attributes. Any other event is given SUBSCRIPTION if no
		// protocol is set.
		if(getEventType().equals(IEvent.EventType.END)){
			setReceiveProtocol(null);
		}else{
			if(getReceiveProtocol() == null || getReceiveProtocol().equals(""))	{
				setReceiveProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
			}
			XmlUtils.addAttribute(element, "receiveProtocol",getReceiveProtocol());
			// These three attributes are the ones readXML reads back for JMS or EDA.
			if(getReceiveProtocol() != null && (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS) || getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))){
				XmlUtils.addAttribute(element, "jmsAliasConnection",getJMSAliasConnection());
				XmlUtils.addAttribute(element, "jmsDestination",getJMSDestination());
				XmlUtils.addAttribute(element, "jmsDestinationType",getJMSDestinationType());
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt){
		
		// Base handling runs first, then only the diagram's input-item property is acted on here.
		super.propertyChange(evt);
		
		// Mirrors the diagram's input items: a new ILogicalDataItem is added to the outputs and an
		// old one removed, so an event carrying both values does both.
		if(evt.getPropertyName().equals("bpdInputlogicalDataItem")){
			if(evt.getNewValue() != null && evt.getNewValue() instanceof ILogicalDataItem){
				addOutputLogicalData((ILogicalDataItem)evt.getNewValue());
			}
			if(evt.getOldValue() != null && evt.getOldValue() instanceof ILogicalDataItem){
				removeOutputLogicalData((ILogicalDataItem)evt.getOldValue());
			}
		}
	}
	
	public Map<String, String> getExtendedPropertiesMap(){
		// Returns the live map, so changes made through it fire no events.
		return this.extendedProperties;
	}
	
	public void setExtendedPropertiesMap(Map<String, String> properties){
		// Replaces the reference without copying the caller's map and without firing an event.
		this.extendedProperties = properties;
	}

	/**
	 * This step keeps no boundary events: the getters return null and add and delete do nothing,
	 * so callers must handle null.
	 */
	public List<String> getBoundaryEventIdList() {
		return null;
	}

	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}

	public void addBoundaryEvent(IStep step) {
		
	}

	public void deleteBoundaryEvent(IStep step) {
		
	}
	
	public void addOutputLogicalData(ILogicalDataItem dataItem){
		outputLogicalData.add(dataItem);
		// Fires "logicalDataItem" with a null old value, marking an addition.
		firePropertyChange("logicalDataItem", null, dataItem);
	}

	public boolean removeOutputLogicalData(ILogicalDataItem dataItem){
		// Matching wrappers are collected first and removed in a second loop, because removing
		// from the list while iterating it would throw ConcurrentModificationException.
		List<IDataItemWrapper> wrappersByDataItem = new LinkedList<IDataItemWrapper>();
		for (IDataItemWrapper wrapper : getOutputLoggedFields()){
			if (wrapper.getDataItem().equals(dataItem))
				wrappersByDataItem.add(wrapper);
		}
		for (IDataItemWrapper wrapper : wrappersByDataItem){
			getOutputLoggedFields().remove(wrapper);
		}
		
		// The event fires even when the item was not present; only the return value tells whether
		// it was.
		boolean removed = outputLogicalData.remove(dataItem);
		firePropertyChange("logicalDataItem", dataItem, null);
		return removed;
	}
	
	public List<ILogicalDataItem> listOutputLogicalData(){
		return outputLogicalData.listDataItems();
	}
	
	public void setOutputLogicalDataList(List<ILogicalDataItem> list){
		// The old list is taken before setList so the event can report both lists.
		List<ILogicalDataItem> oldList =  outputLogicalData.listDataItems();
		outputLogicalData.setList(list);
		firePropertyChange("logicalDataItem", oldList, list);
	}
	
	/**
	 * Event that is called by the diagram when the logical data item is deleted;
	 * removes that data item from the output data of this step.
	 */
	public void logicalDataItemDeleted(ILogicalDataItem dataItemDeleted)	{
		// Unlike removeOutputLogicalData, this keeps the logged-field wrappers and fires no
		// logicalDataItem event here.
		super.logicalDataItemDeleted(dataItemDeleted);
		outputLogicalData.remove(dataItemDeleted);		
	}
	
	public void logicalDataItemTypeChanged(ILogicalDataItem dataItem, QName oldType, QName newType)	{
		super.logicalDataItemTypeChanged(dataItem, oldType, newType);
	}
	
	@Override
	public List<IDataItemWrapper> getOutputLoggedFields() {
		return outputLoggedFields;
	}
	
	@Override
	public void setOutputLoggedFields(List<IDataItemWrapper> modifiedDIW) {
		ArrayList<IDataItemWrapper> oldModifiedLoggedFields = this.outputLoggedFields;
		// The cast requires an ArrayList; any other List implementation throws ClassCastException.
		this.outputLoggedFields = (ArrayList<IDataItemWrapper>) modifiedDIW;
		firePropertyChange("loggedFields", oldModifiedLoggedFields, modifiedDIW);
	}

	/**
	 * No output message type is kept: the getter returns null and the setter ignores its argument,
	 * yet isOutputMessageTypeEditable reports true.
	 */
	public QName getOutputMessageType() {
		return null;
	}

	
	public void setOutputMessageType(QName qname) {
	}

	public boolean isOutputMessageTypeEditable() {
		return true;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		
		// Builds a fresh instance and lets the base class copy the shared state. Then it copies
		// this class's fields: the extended properties, logged wrappers and output items go
		// through CloneUtil, while enums and strings are assigned directly. The selected flag is
		// not copied.
		NoneEventStep newInstance = new NoneEventStep();

		super.clone(this, newInstance);
		
        newInstance.extendedProperties = (Map<String, String>)CloneUtil.clone(extendedProperties);
        newInstance.eventType = eventType;
        newInstance.recProtocol = recProtocol;
        newInstance.receiveType = receiveType;
        newInstance.jmsAliasConnection = jmsAliasConnection;
        newInstance.jmsDestination = jmsDestination;
        newInstance.jmsDestinationType = jmsDestinationType;
        newInstance.outputLoggedFields = CloneUtil.cloneDataItemWrappers(outputLoggedFields);
        if (outputLogicalData != null) {
            List<ILogicalDataItem> dataItems = outputLogicalData.listDataItems();
            if (dataItems != null) {
                List<ILogicalDataItem> recv = CloneUtil.clone(dataItems);
                // The clone's outputLogicalData was created with the clone as owner when its
                // fields were initialised, so the copied items go into the clone's own list.
                newInstance.outputLogicalData.setList(recv);
            }
        }
        

		newInstance.name = name;
		return newInstance;
	}
	
	/**
	 * The size of the NoneEventStep
	 */
	public Dimension getSize() {
		// A size of (-1, -1) means unset. The first call replaces it with the default 38 by 38 and
		// stores it, so later calls return the stored size.
		if(super.getSize().equals(new Dimension(-1, -1)) ){		
			
			Dimension newDimension = new Dimension(38, 38);
			setSize(newDimension);
		}
		return super.getSize();
	}

	/**
	 * The service, signature, namespace and flow-mapping members below do nothing for this step:
	 * setters ignore their arguments and getters return null.
	 */
	public void setService(NSName serviceName) {
		//do nothing
	}
	
	public void setService(NSService serviceName) {
		//do nothing
	}
	
	public FlowElement getInputMappedFlowElement() {
		return null;//nothing
		
	}

	public FlowElement getOutputMappedFlowElement() {
		return null;//nothing
	}

	public String getInputMapAsXML() {
		return null;//nothing
	}

	public String getOutputMapAsXML() {
		return null;//nothing
	}

	public String getServiceInputNSRecord() {
		return null;//nothing
	}

	public void setServiceInputNSRecord(String inputNSRecord) {
		// do nothing.
	}

	public String getServiceOutputNSRecord() {
		return null;//nothing
	}

	public void setServiceOutputNSRecord(String outputNSRecord) {
		//do nothing
	}

	public void setPrimarySignature(NSSignature newSignature) {
		//do nothing
	}

	public void setPrimaryNamespace(Namespace namespace) {
		//do nothing
	}
	
	public void setMappableRoot(FlowRoot root) {
		//do nothing
	}

	public void setMappableSignature(NSSignature newSignature) {
		//do nothing
	}

	public void setMappableNS(String namespaceName) {
		//do nothing
	}

	public void setInputMappedFlowElement(FlowMap mappableFlowElement2) {
		//do nothing
	}
	
	public void setOutputMappedFlowElement(FlowMap mappedFlowElement2) {
		//do nothing
	}

	public void setFlowElement(FlowElement flowElement) {
		//do nothing
		
	}

	/**
	 * All four signature builders return null, so this step adds no record to a service signature.
	 */
	public NSRecord createOutputNSSignatureRecordForStep( IIntegrationServerClient isClient, 
															String folderName,
															List<ILogicalDataItem> bpdInputLogicalData,
															List<ILogicalDataItem> outputLogicalData ) throws IntegrationServerConnectionException {
		return null;
	}
	
	public NSRecord createInputNSSignatureRecordForStep( IIntegrationServerClient isClient, 
															String folderName, 
															List<ILogicalDataItem> bpdInputLogicalData, 
															List<ILogicalDataItem> outputLogicalData ) throws IntegrationServerConnectionException {
		return null;
	}
	
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException {
		return null;
	}


	public void setEventFlavor(IEvent.EventFlavor flavor) {
		//do nothing
	}

	public void preconfigure() {
		//do nothing
	}
	
	/**
	 * Gets the receive type of the step
	 */
	public IReceiveStep.ReceiveType getReceiveType()
	{
		return receiveType;
	}

	/**
	 * Sets the receive type of the step
	 * @param receiveType
	 */
	public void setReceiveType( IReceiveStep.ReceiveType receiveType )
	{
		this.receiveType = receiveType;
	}

	/**
	 * Gets the receive protocol; defaults to SUBSCRIPTION unless this is an end event
	 */
	public IReceiveStep.ReceiveProtocol getReceiveProtocol()
	{
		// Lazy default: a null protocol on a non-end event becomes SUBSCRIPTION and is stored
		// without firing a change; for an END event, null is returned.
		if(recProtocol == null && !getEventType().equals(IEvent.EventType.END)){
			recProtocol = IReceiveStep.ReceiveProtocol.SUBSCRIPTION;
		}
		return recProtocol;
	}

	/**
	 * Sets the type recProtocol for the step
	 * @param recProtocol
	 */
	public void setReceiveProtocol( IReceiveStep.ReceiveProtocol recProtocol )
	{
		// The old value is read through the getter. For a non-end step whose field is null, the
		// event therefore reports SUBSCRIPTION as the old value, and the getter stores it just
		// before it is overwritten.
		IReceiveStep.ReceiveProtocol oldProtocol = getReceiveProtocol();
		this.recProtocol = recProtocol;
		firePropertyChange("receiveProtocol", oldProtocol, this.recProtocol);
	}
	
	public String getJMSAliasConnection() {
		return jmsAliasConnection;
	}

	/**
	 * The parameter holds the alias connection name that readXML defaults to
	 * PE_NONTRANSACTIONAL_ALIAS.
	 */
	public void setJMSAliasConnection(String url) {
		String oldURL = this.jmsAliasConnection;
		this.jmsAliasConnection = url;
		firePropertyChange("jmsAliasConnection", oldURL, this.jmsAliasConnection);
	}

	public String getJMSDestination() {
		return jmsDestination;
	}

	public void setJMSDestination(String destinationName) {
		String oldDestinationName = this.jmsDestination;
		this.jmsDestination = destinationName;
		firePropertyChange("jmsDestination", oldDestinationName, this.jmsDestination);
	}

	public IReceiveStep.JMSDestinationType getJMSDestinationType() {
		return jmsDestinationType;
	}

	public void setJMSDestinationType(IReceiveStep.JMSDestinationType type) {
		IReceiveStep.JMSDestinationType oldJMSDestinationType = this.jmsDestinationType;
		this.jmsDestinationType = type;
		firePropertyChange("jmsDestinationType", oldJMSDestinationType, this.jmsDestinationType);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return this.selected;
	}
}
