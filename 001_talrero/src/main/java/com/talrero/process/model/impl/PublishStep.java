/*
 * Models a publish step that adds a string-to-string map of extended properties to the mapping
 * input behaviour inherited from MappingInputStep. writeXML appends each property as an
 * extendedProperty child element in a fixed namespace, and readXML scans direct children for that
 * same namespace and local name and feeds each one back through setExtendedProperty, which fires a
 * property change event. Service, mapping, boundary event and signature record members are empty
 * bodies or return null.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPublishStep;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Publish step
 */
public class PublishStep extends MappingInputStep implements IPublishStep {
	/**
	 * Backing store for extended properties; a Hashtable takes no null keys or values, which is
	 * why setExtendedProperty maps a null value to an empty string.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	private boolean selected = false;

	/**
	 * The first element name that is tried.
	 * 
	 * @return the first element name that is to be tried for serializing an
	 *         element.
	 */
	public INCName getPreferredXmlElementName() {
		return new NCName("publishStep");
	}

	/**
	 * Clones the step, including a copy of its extended properties.
	 */
	protected PublishStep clone() throws CloneNotSupportedException {
		// The copy gets its own map from CloneUtil.clone instead of sharing this step's map
		// reference.
		PublishStep clone = new PublishStep();
		super.clone(this, clone);
		clone.extendedProperties = CloneUtil.clone(extendedProperties);
		return clone;
	}

	public String getExtendedProperty(String proeprtyName) {
		return extendedProperties.get(proeprtyName);
	}
	
	public Object getExtendedPropertyAsObject(String proeprtyName) {
		return (Object) extendedProperties.get(proeprtyName);
	}

	public void setExtendedProperty(String proeprtyName, String proeprtyValue) {
		// The previous value, or null if the name is absent, is taken before the write so the
		// event can report it.
		String oldValue = getExtendedProperty(proeprtyName);
		if (proeprtyValue != null) {
			extendedProperties.put(proeprtyName, proeprtyValue);	
		}
		else {
			// A null value is stored as "", so setExtendedProperty("a", null) leaves "a" mapped to
			// "" while the event below still reports null as the new value.
			extendedProperties.put(proeprtyName, "");
		}
		firePropertyChange(proeprtyName, oldValue, proeprtyValue);
	}
	
	public void writeXML(Element node, IXMLSerializerInfo serializerInfo) {
		super.writeXML(node, serializerInfo);
		
		// write out the extended properties as child elements
		if (!extendedProperties.isEmpty()) {
			// Entries come out in Hashtable key order, not insertion order, so child element order
			// in the XML can differ from the order the properties were set.
			Iterator<String> ppIter = extendedProperties.keySet().iterator();
			while (ppIter.hasNext()) {
				String ppName = ppIter.next();
				String ppValue = extendedProperties.get(ppName);
				// The namespace and element name must match the ones readXML tests, or saved
				// properties will not load.
				Element ppNode = node.getOwnerDocument().createElementNS(
					"http://www.talrero.com/bpm/2006/", "extendedProperty");
				XmlUtils.addAttribute(ppNode, "name", ppName);
				XmlUtils.addAttribute(ppNode, "value", ppValue);
				node.appendChild(ppNode);
			}
		}
	}
	
	public void readXML(Element node, IXMLSerializerInfo serializerInfo) {
		super.readXML(node, serializerInfo);
		
		// check for any extended properties
		NodeList list = node.getChildNodes();
		int numChildren = list.getLength();
		ArrayList<Node> otherNodes = new ArrayList<Node>();
		for (int i=0; i < numChildren; i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Both the namespace URI and the local name must match; text, comments and other
				// elements are passed over.
				if ("http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI()) && 
					"extendedProperty".equals(child.getLocalName()))
				{
					// A missing name or value attribute comes back from getAttribute as an empty
					// string, and each property read fires a property change event.
					Element ppNode = (Element)child;
					// put it in our list
					setExtendedProperty(ppNode.getAttribute("name"), ppNode.getAttribute("value"));
				}
			}
		}
	}

	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
	}
	
	public Map<String, String> getExtendedPropertiesMap() {
		// Returns the live map, so changes made through it skip the empty-string rule and fire no
		// events.
		return extendedProperties;
	}
	
	public void setExtendedPropertiesMap(Map<String, String> extendedProperties) {
		// The given map becomes the backing store itself; later changes through either reference
		// are seen by both.
		this.extendedProperties = extendedProperties;
	}

	/**
	 * The boundary event and service members from here down are empty or return null.
	 */
	public List<String> getBoundaryEventIdList() {
		return null;
	}

	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}

	public void addBoundaryEvent(IStep boundaryEvent) {
	}

	public void deleteBoundaryEvent(IStep boundaryEvent) {
	}

	public void setService(NSName nsName) {
		// Do nothing
	}
	
	public void setService(NSService service) {
		// Do nothing		
	}

	public FlowElement getInputMappedFlowElement() {
		return null;
	}

	public FlowElement getOutputMappedFlowElement() {
		return null;
	}

	public String getInputMapAsXML() {
		return null;
	}

	public String getOutputMapAsXML() {
		return null;
	}
	
	public String getServiceInputNSRecord() {
		return null;
	}

	public void setServiceInputNSRecord(String inputNSRecordName) {
	}

	public String getServiceOutputNSRecord() {
		return null;
	}

	public void setServiceOutputNSRecord(String outputNSRecordName) {
	}

	public void setFlowElement(FlowElement newFlowElement) {
	}

	public void setPrimarySignature(NSSignature schemaSig) {
	}

	public void setPrimaryNamespace(Namespace schemaNamespace) {
	}

	public void setMappableRoot(FlowRoot mappableRoot) {
	}

	public void setMappableSignature(NSSignature signature) {
	}

	public void setMappableNS(String nsNameString) {
	}

	public void setInputMappedFlowElement(FlowMap inputMappedFlowElement) {
	}

	public void setOutputMappedFlowElement(FlowMap outputMappedFlowElement) {
	}

	/**
	 * The signature record factories return null without using the connection or the variable
	 * lists.
	 */
	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient connection, String recordName,
			List<ILogicalDataItem> inputVariables, List<ILogicalDataItem> outputVariables)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient connection, String recordName,
			List<ILogicalDataItem> inputVariables, List<ILogicalDataItem> outputVariables)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createOutputNSSignatureRecord(
			IIntegrationServerClient connection)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createInputNSSignatureRecord(
			IIntegrationServerClient connection)
			throws IntegrationServerConnectionException {
		return null;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
}
