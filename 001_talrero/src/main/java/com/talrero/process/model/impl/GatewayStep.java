/*
 * Models a gateway step in a business process diagram, adding the gateway kind, output logical
 * data items, logged output fields and free-form string properties to a mapping input step.
 * Changing the gateway kind or adding inbound transitions keeps the attached join's type in line
 * with the gateway kind, and the join's events are fed back through propertyChange. The output
 * data items and the logged output fields are linked: removing an output item also drops the
 * logged fields built on it. writeXML and readXML persist this state as child elements in one XML
 * namespace, and readXML resolves item names against the parent container's diagram, so the parent
 * must be set before loading. A clone method copies the state into another instance.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITransition;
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
import java.util.ListIterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gateway step that keeps output-side data items and routing settings, and reacts to its join's
 * property changes.
 */
public class GatewayStep extends MappingInputStep implements IGatewayStep, IXmlTags, Cloneable {

	protected List<IPart> inputs = new LinkedList<IPart>();
	protected List<IPart> outputs = new LinkedList<IPart>();
	/**
	 * Defaults to a placeholder name until preconfigure or clone assigns it; setOutputMessageType
	 * leaves it unchanged.
	 */
	protected QName outputMessageType = new QName("Unconfigured");
	protected ManagedDataItemList outputLogicalData = new ManagedDataItemList(this);
	protected IDataItem outputVariable;
	/**
	 * Declared as ArrayList because setOutputLoggedFields casts its argument to that type, so
	 * callers must pass an ArrayList or get a ClassCastException.
	 */
	private ArrayList<IDataItemWrapper> outputLoggedFields = new ArrayList<IDataItemWrapper>();
	/**
	 * Hashtable rejects null keys and values, which is why setExtendedProperty stores an empty
	 * string in place of a null value.
	 */
	protected Map<String,String> extendedProperties = new Hashtable<String,String>();
	/**
	 * Starts as COMPLEX, the same kind readXML falls back to when the attribute is missing or
	 * empty.
	 */
	private GatewayType xorType = GatewayType.COMPLEX;
	/**
	 * Join type recorded by propertyChange while the gateway is COMPLEX; setGatewayType reapplies
	 * it when switching back to COMPLEX, and uses PRT_COMPLEX while it is null.
	 */
	private IJoin.JoinType complexGatewayJoinType;
	private boolean selected = false;
	
	
	
	/**
	 * The service name goes to the superclass first; the remaining fields are assigned directly
	 * and no property change event is fired.
	 */
	public void preconfigure(String name, String integrationServer, QName serviceName, QName mappableDocumentType) {
		super.preconfigure(serviceName);
		this.name = name;
		this.logicalServer=integrationServer;
		this.outputMessageType= mappableDocumentType;
	}

	public void preconfigureLogicalDataItems( List<ILogicalDataItem> inputDataItems,
			List<ILogicalDataItem> outputDataItems) {
		// Null or empty lists are skipped; each item goes through the add methods, so every item
		// fires its own event.
		if(inputDataItems!=null&& inputDataItems.size()>0)
		for (ILogicalDataItem ldi : inputDataItems)
			addInputLogicalData(ldi);
		
		if(outputDataItems!=null && outputDataItems.size()>0)
		for (ILogicalDataItem ldi : outputDataItems)
			addOutputLogicalData(ldi);
		
	}

	public void preconfigureExtendedProperties(Map<String, String> extendedProperties) {
		// Keeps the caller's map by reference, so later setExtendedProperty calls write into that
		// same map.
		this.extendedProperties=extendedProperties;		
	}
	
	public GatewayType getGatewayType() {
		return xorType;
	}

	/**
	 * The type must not be null, since equals is called on it straight after assignment.
	 */
	public void setGatewayType(GatewayType type) {
		GatewayType old = getGatewayType();
		this.xorType = type;
		// A parallel gateway fires all outgoing flows, so every outbound transition loses its type
		// and condition.
		if(this.xorType.equals(GatewayType.PARALLEL)){
			for(ITransition trn: getOutboundTransitions()){
				trn.setType(null);
				trn.setCondition(null);
			}
		}
		// Only an existing join is retyped; EVENT_BASED falls to default here and leaves the join
		// type unchanged.
		if(this.getJoin()!=null){
			switch (xorType) {
			case EXCLUSIVE:
				this.getJoin().setType(IJoin.JoinType.PRT_MULTIMERGE_OR);
				break;
			case INCLUSIVE:
				this.getJoin().setType(IJoin.JoinType.BOOLEAN_OR);
				break;
			case PARALLEL:
				this.getJoin().setType(IJoin.JoinType.PRT_AND);
				break;
			case COMPLEX:
				// Example: a join set to BOOLEAN_OR while COMPLEX is remembered; switching to
				// PARALLEL and back to COMPLEX restores BOOLEAN_OR instead of PRT_COMPLEX.
				if(complexGatewayJoinType!=null)
					this.getJoin().setType(complexGatewayJoinType);
				else
					this.getJoin().setType(IJoin.JoinType.PRT_COMPLEX);
				break;
			default:
				break;
			}
		}
		// Fired after the join is retyped, so listeners see the join already matching the new
		// kind.
		firePropertyChange("gatewayType", old, xorType);
	}

	@Override
	public void setJoin(IJoin join) {
		// Detaching first stops the old join from feeding events into this step; a null argument
		// only detaches, and the current join stays set because super.setJoin is called only with
		// a non-null join.
		if(getJoin()!=null){
			getJoin().removePropertyChangeListener(this);			
		}
		if(join!=null){
			super.setJoin(join);
			// Registration lets propertyChange observe timeout changes on the join.
			join.addPropertyChangeListener(this);
		}
	}
	
	public void addInboundTransition(ITransition transition) {
		super.addInboundTransition(transition);
		
		// A join is needed only once there are several inbound transitions: the first one gives
		// size 1 and no join, the second gives size 2 and a join is created or reused.
		if(this.getInboundTransitions().size()>1){
			IJoin j;
			if(getJoin()==null)
				j = new Join();
			else
				j = getJoin();
			// A join that already has a concrete type keeps it; setJoin runs only inside this
			// branch, so only an untyped join is attached or reattached.
			if(j.getType()==null || j.getType().equals(IJoin.JoinType.UNSPECIFIED)){
				switch (getGatewayType()) {
				case INCLUSIVE:
					j.setType(IJoin.JoinType.BOOLEAN_OR);
					break;
				case EXCLUSIVE:
					j.setType(IJoin.JoinType.PRT_MULTIMERGE_OR);
					break;
				case PARALLEL:
					j.setType(IJoin.JoinType.PRT_AND);
					break;
				case COMPLEX:
					j.setType(IJoin.JoinType.PRT_COMPLEX);
					break;
				case EVENT_BASED:
					j.setType(IJoin.JoinType.PRT_MULTIMERGE_OR);
					break;
				default:				
					break;
				}
				this.setJoin(j);
			}
		}
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Reconciles each output data item with the diagram's items by display name under the
	 * "ProcessNamespace" namespace: an absent name registers the item, a same-type match is kept
	 * as is, and a type clash makes the loop try incremented names.
	 */
	public void adoptParent(IContainer parent) {		
		super.adoptParent(parent);
		if (parent!=null){
			IBpdFactory factory = parent.getBpdFactory();
			IBusinessProcessDiagram bpd = parent.getBusinessProcessDiagram();
			for (ILogicalDataItem outputItem : listOutputLogicalData()) {
					ILogicalDataItem ldi = bpd.getLogicalDataItem
					(new QName("ProcessNamespace",outputItem.getDisplayName()));
					if(ldi == null)
						bpd.addLogicalDataItem(outputItem);
					else {
						String newName=outputItem.getDisplayName();
						// The loop ends once the found item has the output item's type; a freshly
						// created item gets that type, so creating one always ends it.
						while(!outputItem.getType().equals(ldi.getType())){
							newName = BpdUtil.incrementName(newName);
							ldi = bpd.getLogicalDataItem
							(new QName("ProcessNamespace",newName));
							if (ldi == null) {
								// No free name matched, so a new item copies the output item's
								// type and dimension under the new name and replaces it in this
								// step's output list.
								ldi = factory.newLogicalDataItem();
								ldi.setDisplayName(newName);
								ldi.setQName(new QName("ProcessNamespace",newName));
								ldi.setType(outputItem.getType());
								ldi
										.setDimension(ILogicalDataItem.DimensionEnum.getDimension(outputItem
												.getDimension()));
								bpd.addLogicalDataItem(ldi);
								
								removeOutputLogicalData(outputItem);
								addOutputLogicalData(ldi);
							} else {
								// An existing item of the same type under the incremented name is
								// reused in place of the output item.
								if(outputItem.getType().equals(ldi.getType())){
									removeOutputLogicalData(outputItem);
									addOutputLogicalData(ldi);
								}
							}
						}
						
					}
				}
			
		}
	}
	
	/**
	 * Builds logged fields from saved elements and needs the parent container to resolve names:
	 * elements whose item name is not in the diagram are dropped, only OUTPUT mode is kept, and
	 * the duplicate key is the item QName string joined with the field path.
	 */
	private ArrayList<IDataItemWrapper> loggedFieldsPostLoad(ArrayList<Element> possibles){
		ArrayList<IDataItemWrapper> lFields = new ArrayList<IDataItemWrapper>();
		List<String> addedFieldIds = new LinkedList<String>();
		for (ListIterator<Element> liter = possibles.listIterator();liter.hasNext();) {
			Element item = liter.next();
			IDataItemWrapper wrapper = new DataItemWrapper();
			
			// Parses the "{namespace}local" form that writeXML produces through QName.toString.
			QName qname = QName.valueOf(item.getAttribute("logicalDataItem"));
			IBusinessProcessDiagram bpd = this.getParentContainer().getBusinessProcessDiagram();
			ILogicalDataItem dItem = null;
			dItem = bpd.getLogicalDataItem(qname);
			if(dItem==null){
				//ignore
			}
			else{
				wrapper.setDataItem(dItem);
				wrapper.setAlias(item.getAttribute("fieldAlias"));
				wrapper.setFieldPath(item.getAttribute("fieldPath"));
				// A second logged field with the same data item QName and field path is skipped;
				// later distinct elements are still loaded.
				if(addedFieldIds.contains(dItem.getQName()+wrapper.getFieldPath()))
					continue;
				// DOM getAttribute returns "" for a missing attribute, so an element without a
				// mode is not OUTPUT and is dropped; only kept entries are recorded as duplicates.
				if(item.getAttribute("mode").equalsIgnoreCase(IDataItemWrapper.Mode.OUTPUT.toString())){
					wrapper.setMode(IDataItemWrapper.Mode.OUTPUT);
					// An empty alias falls back to the field path, or the field name when the path
					// is empty; for example path "a/b" with no alias yields alias "a/b".
					if(wrapper.getAlias()==null || wrapper.getAlias().equals(""))
						wrapper.setAlias(wrapper.getFieldPath()!=null && !wrapper.getFieldPath().equals("")?wrapper.getFieldPath():wrapper.getFieldName());
					lFields.add(wrapper);
					addedFieldIds.add(wrapper.getDataItem().getQName()+wrapper.getFieldPath());
				}
			
			}		
		}		
		return lFields;
	}
	
	public String getExtendedProperty(String key){
		return extendedProperties.get(key);
	}

	public Object getExtendedPropertyAsObject(String key) {	
		// These two keys hold encoded part lists and are returned parsed into a list; any other
		// key returns the raw string, or null when absent.
		if(key.equals("refProcessInput")|| key.equals("refProcessOutput")){
			return Part.valueOfAsList(extendedProperties.get(key));
		}
		return extendedProperties.get(key);
	}
	
	/**
	 * A null value is stored as "", but the event still reports null as the new value; a null key
	 * throws because Hashtable rejects it.
	 */
	public void setExtendedProperty(String key, String value){
		String old = getExtendedProperty(key);
		if(value!=null)
			extendedProperties.put(key, value);
		else
			extendedProperties.put(key, "");
		firePropertyChange(key, old, value);
	}
	
	public INCName getPreferredXmlElementName() {
		return new NCName("gatewayStep"); 
	}

	public void addOutputLogicalData(ILogicalDataItem outputLogicalData) {
		this.outputLogicalData.add(outputLogicalData);
		// Old value is null, so listeners treat the event as an addition.
		firePropertyChange("logicalDataItem", null, outputLogicalData);	
	}
	
	/**
	 * Returns the live list; removeOutputLogicalData and callers mutate it in place.
	 */
	public List<IDataItemWrapper> getOutputLoggedFields(){
		return outputLoggedFields;
	}
	
	public QName getOutputMessageType() {
		return outputMessageType;
	}
	
	
	public void setOutputMessageType(QName messageType) {
		//do nothing
	}
	public boolean isOutputMessageTypeEditable() {
		return true;
	}

	public java.util.List<ILogicalDataItem> listOutputLogicalData() {
		return outputLogicalData.listDataItems();
	}

	public void setOutputLogicalDataList(List<ILogicalDataItem> logicalData) {
		// Captured before setList so the event carries the previous contents.
		List<ILogicalDataItem> old = outputLogicalData.listDataItems();
		outputLogicalData.setList(logicalData);
		firePropertyChange("logicalDataItem", old, logicalData);
	}

	/**
	 * Unlike removeOutputLogicalData, this drops the item without touching logged fields or firing
	 * an event.
	 */
	public void logicalDataItemDeleted(ILogicalDataItem item) {
		super.logicalDataItemDeleted(item);
		outputLogicalData.remove(item);
	}

	public void logicalDataItemTypeChanged(ILogicalDataItem item, QName ooldRule,
			QName newRuleName) {
		super.logicalDataItemTypeChanged(item,ooldRule,newRuleName);
	}

	/**
	 * Logged fields referring to the item are removed first; each wrapper must have a non-null
	 * data item or equals throws. The event fires even when the item was not in the list.
	 */
	public boolean removeOutputLogicalData(ILogicalDataItem logicalDataItem) {
		List<IDataItemWrapper> delete = new LinkedList<IDataItemWrapper>();
		for (IDataItemWrapper wrapper : getOutputLoggedFields()) {
			if(wrapper.getDataItem().equals(logicalDataItem))
				delete.add(wrapper);
		}
		// Removal happens in a second pass because removing while iterating the same list would
		// throw ConcurrentModificationException.
		for (IDataItemWrapper dataItemWrapper : delete) {
			getOutputLoggedFields().remove(dataItemWrapper);
		}
		
		boolean result = outputLogicalData.remove(logicalDataItem);
		firePropertyChange("logicalDataItem", logicalDataItem, null);
		return result;
	}
	
	public void setOutputLoggedFields(List<IDataItemWrapper> loggedFields){
		ArrayList<IDataItemWrapper> old = this.outputLoggedFields;
		// The old list is kept only for the event; the new list is stored by reference, not
		// copied.
		this.outputLoggedFields = (ArrayList<IDataItemWrapper>) loggedFields;
		firePropertyChange("loggedFields", old, loggedFields);
	}
	
	public void propertyChange(PropertyChangeEvent pv){
		//remembers the join type set while the gateway type is complex
				if(pv.getPropertyName().equals("joinTimeOut")){
					// Records the join type only when it is concrete and the gateway is COMPLEX,
					// so setGatewayType can restore it later.
					if(getJoin().getType()!=null && !getJoin().getType().equals(IJoin.JoinType.UNSPECIFIED) && this.getGatewayType().equals(GatewayType.COMPLEX)){
						complexGatewayJoinType = getJoin().getType();
					}		
				}
				
	}
	
	/**
	 * Writes superclass content, then the gatewayType attribute, output and extendedProperty
	 * children regardless of serializeStepOnly; retry, timeout and logged fields follow only for
	 * full serialization.
	 */
	public void writeXML(Element loc, IXMLSerializerInfo info) {
		super.writeXML(loc, info);
		loc.setAttribute("gatewayType", getGatewayType().name());
		for (ILogicalDataItem outputName :  this.listOutputLogicalData()) {
			Element output = loc.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/","output");
			XmlUtils.addAttribute(output, "name", outputName.getQName());
			loc.appendChild(output);
		}
		if(!extendedProperties.isEmpty()){
			for(String key: extendedProperties.keySet()){
				String value = extendedProperties.get(key);
				Element e = loc.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/","extendedProperty");
				XmlUtils.addAttribute(e, "name",key);
				XmlUtils.addAttribute(e, "value",value);
				loc.appendChild(e);		
			}
		}
		if (!info.serializeStepOnly()){
			XmlUtils.addAttribute(loc, "externalizeConditions", Boolean.toString(getExternalizeConditionsFlag()));
			XmlUtils.addAttribute(loc, "retryCount", Integer.toString(getRetryValue()));
			Element timeElem = loc.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/","timeout");
			this.getTimeout().writeXML(timeElem,info);
			loc.appendChild(timeElem);
			List<IDataItemWrapper> wrappers = getOutputLoggedFields();
			if(wrappers!=null && wrappers.size()!=0){
			for (IDataItemWrapper itemWrapper : getOutputLoggedFields()) {
				Element field = loc.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/","loggedField");			
				// Null data items, modes and paths are written as empty strings, which
				// loggedFieldsPostLoad then drops on reload.
				XmlUtils.addAttribute(field, "logicalDataItem", itemWrapper.getDataItem()!= null?itemWrapper.getDataItem().getQName().toString():"");
				XmlUtils.addAttribute(field, "fieldAlias", itemWrapper.getAlias());
				XmlUtils.addAttribute(field, "mode", itemWrapper.getMode()!= null? itemWrapper.getMode().toString():"");
				XmlUtils.addAttribute(field, "fieldPath", itemWrapper.getFieldPath()!= null?itemWrapper.getFieldPath().toString():"");
				loc.appendChild(field);
			}
			}
		}
	}


	/**
	 * Gateway kind, outputs, timeout, extended properties and logged fields are read only for full
	 * serialization; an unknown gatewayType name makes valueOf throw IllegalArgumentException.
	 */
	public void readXML(Element loc, IXMLSerializerInfo info) {
		super.readXML(loc, info);
		if (!info.serializeStepOnly()){
			if(loc.getAttribute("gatewayType")!=null && !loc.getAttribute("gatewayType").equals(""))
				setGatewayType(IGatewayStep.GatewayType.valueOf(loc.getAttribute("gatewayType")));
			else
				setGatewayType(IGatewayStep.GatewayType.COMPLEX);
			NodeList childNodes = loc.getChildNodes();
			int n = childNodes.getLength();
			ArrayList<Element> possibles = new ArrayList<Element>();
			for (int i = 0; i < n; ++i) {
				Node node = childNodes.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String namespaceURI = node.getNamespaceURI();
				// Children outside the step namespace are ignored, as are text and comment nodes.
				if (!"http://www.talrero.com/bpm/2006/".equals(namespaceURI))
					continue;
				String nodeName = node.getLocalName();
				if ("output".equals(nodeName)) {
					Element outputElement = (Element) node;
					QName logicalDataItemName = QName.valueOf(outputElement
							.getAttribute("name"));

					IBusinessProcessDiagram bpd = this.getParentContainer()
							.getBusinessProcessDiagram();
					ILogicalDataItem dataItem = bpd
							.getLogicalDataItem(logicalDataItemName);
					// A name not found in the diagram is skipped and reported with a stack trace
					// on standard output.
					if(dataItem!=null)
					outputLogicalData.add(dataItem);
					else{
						Thread.dumpStack();
						System.out.println("Load error. Can't find DataItem named "+logicalDataItemName);
					}
				} else if ("timeout".equals(nodeName)) {
					Element timeoutElement = (Element) node;
					// Each timeout element replaces the step's timeout, so the last one wins.
					ITimeout to = new Timeout();
					to.readXML(timeoutElement, info);
					setTimeout(to);
				}
				else if ("extendedProperty".equals(nodeName)){
					Element ep = (Element) node;
					setExtendedProperty(ep.getAttribute("name"),ep.getAttribute("value"));
				}
				else if("loggedField".equals(nodeName)){
					// Logged fields are collected and resolved after the loop, once every child
					// has been seen.
					possibles.add((Element)node);
				}
			}
			// Without loggedField children the existing logged field list is kept.
			if(possibles.size()>0){
				ArrayList<IDataItemWrapper> w = loggedFieldsPostLoad(possibles);
				setOutputLoggedFields(w);
			}
		}
		// Read regardless of serializeStepOnly, defaulting to false and a retry count of 1 when
		// absent.
		this.setExternalizeConditionsFlag(
			XmlUtils.getBooleanAttribute(loc,
					"externalizeConditions", false));
		this.setRetryValue(XmlUtils.getIntAttribute(loc,  "retryCount",1));
		}
	
	/**
	 * The original argument is always replaced by this; a null clone gets a new instance. Setting
	 * the gateway kind on the clone runs setGatewayType, so its join and outbound transitions are
	 * adjusted and an event fires.
	 */
	public GatewayStep clone(GatewayStep original, GatewayStep clone) {
		original = this;
		if (clone == null)
			clone = new GatewayStep();
		super.clone(original, clone);
		clone.setGatewayType(this.getGatewayType());
		if(this.outputMessageType!=null)
			clone.outputMessageType = CloneUtil.clone(this.outputMessageType);
		else
			clone.outputMessageType = null;
		if(this.inputMessageType!=null)
			clone.setInputMessageType(CloneUtil.clone(this.inputMessageType));
		else
			clone.setInputMessageType(null);
		clone.extendedProperties=CloneUtil.clone(extendedProperties);
		if(this.outputLogicalData!=null){
			@SuppressWarnings("unchecked")
			List<ILogicalDataItem> lstDataItms = this.outputLogicalData.listDataItems();
			if(lstDataItms!=null)
				clone.outputLogicalData.setList(CloneUtil.clone(lstDataItms));
		}
		if(this.getOutputLoggedFields()!=null){
			clone.setOutputLoggedFields(CloneUtil.cloneDataItemWrappers(this.getOutputLoggedFields()));
		}
		
		
		// A blank ornament key is not copied, leaving the clone's own key in place.
		if(getOrnamentKey()!=null && getOrnamentKey().trim().length() > 0)
			clone.setOrnamentKey(getOrnamentKey());
		byte[] customOrnamentBytes = getCustomOrnamentBytes();
		if (customOrnamentBytes != null && customOrnamentBytes.length > 0) {
			// A fresh array stops the clone from sharing the ornament bytes with this step.
			byte[] ornamentBytes = new byte[customOrnamentBytes.length];
			System.arraycopy(customOrnamentBytes, 0, ornamentBytes, 0,
					customOrnamentBytes.length);
			clone.setCustomOrnamentBytes(ornamentBytes);
		}
		return clone;
	}

	public Dimension getSize() {
		// A size of (-1, -1) means unset; the first call stores a 38 by 38 default, so later calls
		// return the stored size.
		if (super.getSize().equals(new Dimension(-1, -1)))
			setSize(new Dimension(38, 38));
		return super.getSize();
	}

	public void accept(ModelNodeVisitor v) {
		v.visit(this);
		
	}

	public void setService(NSName sName) {
		//dummy

	}

	public void setService(NSService service) {
		//dummy

	}

	public FlowElement getInputMappedFlowElement() {
		//dummy
		return null;
	}

	public FlowElement getOutputMappedFlowElement() {
		//dummy
		return null;
	}

	public String getInputMapAsXML() {
		//dummy
		return null;
	}

	public String getOutputMapAsXML() {
		//dummy
		return null;
	}

	public String getServiceInputNSRecord() {
		//dummy
		return null;
	}

	public void setServiceInputNSRecord(String nsRecord) {
		//dummy
		
	}

	public String getServiceOutputNSRecord() {
		//dummy
		return null;
	}

	public void setServiceOutputNSRecord(String nsRecord) {
		//dummy
		
	}

	/**
	 * Returns the live map; changes made through it fire no events.
	 */
	public Map<String, String> getExtendedPropertiesMap() {
		return extendedProperties;
	}

	public List<String> getBoundaryEventIdList() {
		//dummy
		return null;
	}

	public Map<String, IStep> getBoundaryEvents() {
		//dummy
		return null;
	}

	public void addBoundaryEvent(IStep step) {
		//dummy
		
	}

	public void deleteBoundaryEvent(IStep step) {
		//dummy
		
	}
		


	/**
	 * Replaces the map reference directly, with no property change event.
	 */
	public void setExtendedPropertiesMap(Map<String, String> extendedProperties) {
		
		this.extendedProperties = extendedProperties;
		
	}

	public void setFlowElement(FlowElement flowElement) {

		//dummy
		
	}

	public void setPrimarySignature(NSSignature signature) {
		//dummy
		
	}
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient client) throws IntegrationServerConnectionException {
		//dummy - always null
		return null;
	}

	public void setPrimaryNamespace(Namespace namespace) {
		//dummy
		
	}

	public void setMappableRoot(FlowRoot flowRoot) {
		//dummy
		
	}

	public void setMappableSignature(NSSignature signature) {
		//dummy
		
	}

	public void setMappableNS(String mappableNS) {
		//dummy
	}
	@Override
	public void setInputMappedFlowElement(FlowMap inputMappedFlowElement) {
		//dummy
		
	}
	@Override
	public void setOutputMappedFlowElement(FlowMap outputMappedFlowElement) {
		//dummy
	}
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient client) throws IntegrationServerConnectionException {
		//dummy - always null
		return null;
	}
	public NSRecord createInputNSSignatureRecordForStep(IIntegrationServerClient is, String bpdName, List<ILogicalDataItem> inputData,List<ILogicalDataItem> outputData) throws IntegrationServerConnectionException {
		//dummy - always null
		return null;
	}
	public NSRecord createOutputNSSignatureRecordForStep(IIntegrationServerClient is,String bpdName, List<ILogicalDataItem> inputData, 
			List<ILogicalDataItem> outputData) throws IntegrationServerConnectionException{
		//dummy - always null
		return null;
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Plain flag with no event, unlike the other setters.
		this.selected=selected;
		
	}
	@Override
	public boolean isSelected() {
		return selected;
	}

}
