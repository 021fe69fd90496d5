/*
 * Models a reply step that answers a synchronous receive step, identified by its UID, and carries
 * a string map of extended properties. The reply target is kept as a UID and resolved on demand
 * against the master steps map of the parent container's pool. readXML and writeXML round-trip the
 * "replyTo" attribute and one namespaced extendedProperty child per map entry, after the
 * superclass has handled its own content. Timeout, retry, boundary-event, service and mapping
 * members of the interfaces report null, zero or false, and their setters leave state unchanged.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.IUid;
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

public class ReplyStep extends MappingInputStep implements IReplyStep,IModelerConstants {

	/**
	 * Hashtable accepts no null keys or values, so setExtendedProperty turns a null value into "",
	 * and a null name throws NullPointerException.
	 */
	protected Map<String,String> extendedProperties = new Hashtable<String,String>();

	/**
	 * Only the UID is stored, so the step is looked up again on each call to getReplyToStep.
	 */
	IUid replyToStepUid;


	/**
	 * Returns null if no UID is set, if there is no parent container, if the UID is not in the
	 * pool's master steps map, or if that step is not a receive step that allows a synchronous
	 * reply.
	 */
	public IReceiveStep getReplyToStep() {
		if ((replyToStepUid != null)&&(this.getParentContainer()!=null)) {
			IStep gp = this.getParentContainer().getParentPool().getMasterStepsMap().get(this.replyToStepUid);
			if ((gp instanceof IReceiveStep) && (( (IReceiveStep)gp).allowsSynchronousReply()))
				return (IReceiveStep)gp;
		}
		return null;
	}

	public void setReplyToStep(IReceiveStep replyToStep) {
		if (replyToStep == null) replyToStepUid = null;
		else this.replyToStepUid = replyToStep.getUid();
	}

	/**
	 * A reply step carries no externalized conditions, retry count or timeout, so these getters
	 * return fixed values and the setters ignore their argument.
	 */
	@Override
	public boolean getExternalizeConditionsFlag() {
		
		return false;
	}

	@Override
	public int getRetryValue() {
		
		return 0;
	}

	@Override
	public ITimeout getTimeout() {
		
		return null;
	}

	@Override
	public void setExternalizeConditionsFlag(boolean b) {
		
		
	}

	@Override
	public void setRetryValue(int i) {
		
		
	}

	@Override
	public void setTimeout(ITimeout t) {
		
		
		
	}

	/**
	 * The superclass reads its part first, then the replyTo UID. Only element children in the bpm
	 * namespace named extendedProperty are used, and each is stored through setExtendedProperty,
	 * so each one also fires a property change.
	 */
	public void readXML(Element element, IXMLSerializerInfo info) {
		super.readXML(element, info);
		replyToStepUid = Uid.readXmlAttribute(element, "replyTo");

		NodeList list = element.getChildNodes();
		int nodeCount = list.getLength();
		ArrayList<Element> loggedFields = new ArrayList<Element>();
		
		
		for (int i = 0; i < nodeCount; i++) {
			Node node = list.item(i);
			if ((node.getNodeType() == Node.ELEMENT_NODE) 
					&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) {
				if ("extendedProperty".equals(node.getLocalName())) {
					Element extendedPropertyElement = (Element) node;
					String name = extendedPropertyElement.getAttribute("name");
					String value = extendedPropertyElement.getAttribute("value");
					setExtendedProperty(name, value);
				}
			}
		}

		
	}

	/**
	 * Extended property elements are appended after whatever the superclass wrote, in Hashtable
	 * iteration order, which is unspecified.
	 */
	public void writeXML(Element element, IXMLSerializerInfo info) {
		super.writeXML(element, info);

		// The attribute is written only when the UID still resolves to a receive step that allows
		// a synchronous reply, so a stale UID is dropped on save.
		if (getReplyToStep() != null)
			XmlUtils.addAttribute(element, "replyTo",getReplyToStep().getUid());
		if (!extendedProperties.isEmpty()) {
			Iterator<String> extPropElementsIt = extendedProperties.keySet().iterator();
			while (extPropElementsIt.hasNext()) {
				String name = extPropElementsIt.next();
				String value = extendedProperties.get(name);
				Element extendedPropertyElement = element.getOwnerDocument().createElementNS(
						"http://www.talrero.com/bpm/2006/", "extendedProperty");

				XmlUtils.addAttribute(extendedPropertyElement, "name", name);
				XmlUtils.addAttribute(extendedPropertyElement, "value", value);
				element.appendChild(extendedPropertyElement);
			}
		}
		
	}

	@Override
	public boolean isInputMessageTypeEditable() {
		return true;
	}

	@Override
	public INCName getPreferredXmlElementName() {
		return new NCName("replyStep");
	}

	@Override
	public String getExtendedProperty(String name) {
		return extendedProperties.get(name);
	}

	@Override
	public Object getExtendedPropertyAsObject(String name) {
		return extendedProperties.get(name);
	}

	/**
	 * The old value is read before the put so the event carries the previous value. A null value
	 * is stored as "", but the event still reports null as the new value.
	 */
	@Override
	public void setExtendedProperty(String name, String value) {
		String old = getExtendedProperty(name);

		if (value != null) {
			extendedProperties.put(name, value);
		} else {
			extendedProperties.put(name, "");
		}

		firePropertyChange(name, old, value);
		
	}


	/**
	 * super.clone copies the inherited state into the new instance. The UID is rebuilt from its
	 * value and the map is copied through CloneUtil. The selected flag is not copied, so it starts
	 * false.
	 */
	protected ReplyStep clone() throws CloneNotSupportedException {

		ReplyStep cloned = new ReplyStep();
		super.clone(this, cloned);
		if (this.replyToStepUid!=null) cloned.replyToStepUid = new Uid(this.replyToStepUid.getValue());
		cloned.extendedProperties = CloneUtil.clone(this.extendedProperties);
		return cloned;
		
	}

	@Override
	public IUid getReplyToStepUid() {
		
		return replyToStepUid;
	}

	/**
	 * Unlike getReplyToStep, this sets the UID without checking what kind of step it names.
	 */
	@Override
	public void setReplyToStepUid(IUid replyToStepUid) {
		
		this.replyToStepUid=replyToStepUid;
	}
	

	@Override
	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
		
	}

	/**
	 * Returns the live map, so a caller's changes alter this step and fire no events.
	 */
	@Override
	public Map<String, String> getExtendedPropertiesMap() {
		
		return extendedProperties;
	}

	@Override
	public void setExtendedPropertiesMap(Map<String, String> map) {
		extendedProperties=map;
		
	}

	/**
	 * No boundary events are held: the list and map getters return null and add or delete calls
	 * have no effect.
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
	public void addBoundaryEvent(IStep e) {
		
		
	}

	@Override
	public void deleteBoundaryEvent(IStep e) {
		
		
	}

	@Override
	public void setService(NSName nsn) {
		
	}

	@Override
	public void setService(NSService service) {
		
		
	}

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
	public void setServiceInputNSRecord(String record) {
		
	}

	@Override
	public String getServiceOutputNSRecord() {
		return null;
	}

	@Override
	public void setServiceOutputNSRecord(String record) {
		
	}

	@Override
	public void setFlowElement(FlowElement flowElement) {
		
	}

	@Override
	public void setPrimarySignature(NSSignature sig) {
		
	}

	@Override
	public void setPrimaryNamespace(Namespace ns) {
		
	}

	@Override
	public void setMappableRoot(FlowRoot mappableRoot) {
		
	}

	@Override
	public void setMappableSignature(NSSignature sig) {
		
	}

	@Override
	public void setMappableNS(String ns) {
		
	}

	@Override
	public void setInputMappedFlowElement(FlowMap inputMap) {
		
	}

	@Override
	public void setOutputMappedFlowElement(FlowMap outMap) {
		
	}

	@Override
	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient isClient, String namePrefix,
			List<ILogicalDataItem> additionalResolvedLogicalData, List<ILogicalDataItem> additionalPrimitives)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient isClient, String namePrefix,
			List<ILogicalDataItem> additionalResolvedLogicalData, List<ILogicalDataItem> additionalPrimitives)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient isClient)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException {
		return null;
	}

	/**
	 * Selection state is kept only in memory and is neither serialized nor cloned.
	 */
	private boolean selected = false;
    
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
}
