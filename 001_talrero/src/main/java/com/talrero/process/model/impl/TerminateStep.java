/*
 * Models a terminate end event in the process. On top of the transition handling inherited from
 * TransitioningStep, it keeps a terminate status, an escalate-failure flag, an event type, a
 * selection flag and a string map of extended properties. writeXML and readXML extend the
 * superclass serialization with terminateStatus and escalateFailure attributes and one
 * extendedProperty child per map entry. readXML feeds those children back through
 * setExtendedProperty, so each one fires a change event. The service, mapping, signature and
 * boundary-event members required by the interfaces return null or do nothing, and getSize
 * supplies a 38 by 38 size when none is set.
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
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.TerminateStatus;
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
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base implementation of the TerminateStep.
 */

public class TerminateStep extends TransitioningStep implements ITerminateStep {

	/**
	 * A Hashtable rejects null keys and values; setExtendedProperty turns a null value into an
	 * empty string, but a null key throws NullPointerException.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	/**
	 * Defaults: status DONE, failure escalation on, event type END, not selected.
	 */
	private TerminateStatus terminateStatus = TerminateStatus.DONE;
	private boolean escalateFailure = true;
	private IEvent.EventType eventType = IEvent.EventType.END;
	private boolean selected = false;

	@Override
	public INCName getPreferredXmlElementName() {
		return new NCName("terminateStep");
	}

	@Override
	public String getExtendedProperty(String key) {
		// Returns null for a key that has never been set.
		return (extendedProperties.get(key));
	}

	@Override
	public Object getExtendedPropertyAsObject(String key) {
		return (extendedProperties.get(key));
	}

	/**
	 * @return the escalateFailure
	 */
	@Override
	public boolean isEscalateFailure() {
		return escalateFailure;
	}

	/**
	 * @param escalateFailure
	 *            the escalateFailure to set
	 */
	@Override
	public void setEscalateFailure(boolean escalateFailure) {
		boolean oldEscalateFailure = this.escalateFailure;
		this.escalateFailure = escalateFailure;
		firePropertyChange("escalateFailure", oldEscalateFailure, //$NON-NLS-1$
		        this.escalateFailure);
	}

	@Override
	public void setExtendedProperty(String key, String value) {
		String oldProperty = getExtendedProperty(key);
		// The map stores an empty string for null, while the event still reports null as the new
		// value.
		if (value != null)
			extendedProperties.put(key, value);
		else
			extendedProperties.put(key, "");
		// The event name is the key itself, so listeners see property names taken from the map,
		// and these can collide with built-in names such as "terminateStatus".
		firePropertyChange(key, oldProperty, value);
	}

	@Override
	public IEvent.EventType getEventType() {
		return eventType;
	}

	@Override
	public void setEventType(IEvent.EventType eventtype) {
		// The event type changes without firing an event.
		eventType = eventtype;
	}

	/**
	 * @return the terminateStatus
	 */
	@Override
	public TerminateStatus getTerminateStatus() {
		return terminateStatus;
	}

	/**
	 * @param terminateStatus
	 *            the terminateStatus to set
	 */
	@Override
	public void setTerminateStatus(TerminateStatus terminateStatus) {
		TerminateStatus oldTerminateStatus = this.terminateStatus;
		this.terminateStatus = terminateStatus;
		firePropertyChange("terminateStatus", oldTerminateStatus, //$NON-NLS-1$
		        this.terminateStatus);
	}

	/**
	 * @return a copy of this step.
	 * @exception CloneNotSupportedException
	 */
	@Override
	public TerminateStep clone() throws CloneNotSupportedException {
		TerminateStep newStep = new TerminateStep();
		// The superclass copies the inherited step state into the new step before the
		// terminate-specific fields are set.
		super.clone(this, newStep);
		newStep.extendedProperties = CloneUtil.clone(this.extendedProperties);
		newStep.terminateStatus = this.terminateStatus;
		newStep.escalateFailure = this.escalateFailure;
		return newStep;
	}

	@Override
	public void writeXML(Element n, IXMLSerializerInfo info) {
		super.writeXML(n, info);
		// The enum constant's name is written, and readXML turns it back with valueOf.
		n.setAttribute("terminateStatus", this.terminateStatus.name());
		XmlUtils.addAttribute(n, "escalateFailure",
		        Boolean.toString(isEscalateFailure()));
		if (!extendedProperties.isEmpty()) {
			// Hashtable iteration order is unspecified, so the order of extendedProperty children
			// can differ from one write to the next.
			for (String key : extendedProperties.keySet()) {
				String value = extendedProperties.get(key);

				final Element elem = n.getOwnerDocument().createElementNS(
				        "http://www.talrero.com/bpm/2006/", "extendedProperty");
				XmlUtils.addAttribute(elem, "name", key);
				XmlUtils.addAttribute(elem, "value", value);
				n.appendChild(elem);
			}
		}
	}

	@Override
	public void readXML(final Element n, final IXMLSerializerInfo info) {
		super.readXML(n, info);
		String buf = n.getAttribute("terminateStatus");
		if (buf != null && !buf.equals("")) {
			// An empty or missing attribute keeps the current status. An unknown name makes
			// valueOf throw IllegalArgumentException.
			terminateStatus = TerminateStatus.valueOf(buf);
		}
		// A missing escalateFailure attribute reads as false.
		escalateFailure = XmlUtils.getBooleanAttribute(n, "escalateFailure", false);
		// nodes
		final NodeList children = n.getChildNodes();
		final int len = children.getLength();
		new ArrayList<Object>();
		for (int i = 0; i < len; ++i) {
			final Node node = children.item(i);
			switch (node.getNodeType()) {
				case Node.ELEMENT_NODE:
					// Only extendedProperty elements in the model's namespace are read. Their
					// entries are merged into the existing map, and a repeated name overwrites the
					// earlier value.
					if ("http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) {
						if ("extendedProperty".equals(node.getLocalName())) {
							final Element elem = (Element) node;
							setExtendedProperty(elem.getAttribute("name"),
							        elem.getAttribute("value"));
						}
					}
					break;
			}
		}

	}

	/**
	 * Visitor pattern
	 * 
	 * @param visitor
	 *            the visitor to accept
	 */
	@Override
	public void accept(ModelNodeVisitor visitor) {
		// Double dispatch: the visitor's overload for terminate steps is chosen.
		visitor.visit(this);
	}

	@Override
	public Map<String, String> getExtendedPropertiesMap() {
		// Returns the live map, so changes made through it bypass the change events.
		return extendedProperties;
	}

	@Override
	public void setExtendedPropertiesMap(Map<String, String> extendedProperties) {
		this.extendedProperties = extendedProperties;
	}

	@Override
	public List<String> getBoundaryEventIdList() {
		// No boundary events: null is returned, not an empty list.
		return null;
	}

	@Override
	public Map<String, IStep> getBoundaryEvents() {
		// No boundary events: null is returned, not an empty map.
		return null;
	}

	@Override
	public void addBoundaryEvent(IStep boundaryEvent) {
	}

	@Override
	public void deleteBoundaryEvent(IStep boundaryEvent) {
	}

	@Override
	public Dimension getSize() {
		// an unset size falls back to the standard event size
		if (super.getSize().equals(new Dimension(-1, -1))) {
			// On the first read of an unset (-1, -1) size, the 38 by 38 default is stored through
			// setSize, so a getter call can fire a size change event.
			setSize(new Dimension(38, 38));
		}
		return super.getSize();
	}

	@Override
	public void setEventFlavor(IEvent.EventFlavor eventFlavor) {
	}

	@Override
	public IEvent.EventFlavor getEventFlavor() {
		// Always TERMINATE, whatever was passed to setEventFlavor.
		return IEvent.EventFlavor.TERMINATE;
	}

	@Override
	public void setService(NSName serviceName) {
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
	public void setServiceInputNSRecord(String inputRecord) {
	}

	@Override
	public String getServiceOutputNSRecord() {
		return null;
	}

	@Override
	public void setServiceOutputNSRecord(String outputRecord) {
	}

	@Override
	public void setFlowElement(FlowElement element) {
	}

	@Override
	public void setPrimarySignature(NSSignature serviceSignature) {
	}

	@Override
	public void setPrimaryNamespace(Namespace serviceNamespace) {
	}

	@Override
	public void setMappableRoot(FlowRoot event) {
	}

	@Override
	public void setMappableSignature(NSSignature eventSignature) {
	}

	@Override
	public void setMappableNS(String eventName) {
	}

	@Override
	public void setInputMappedFlowElement(FlowMap inputMap) {
	}

	@Override
	public void setOutputMappedFlowElement(FlowMap outputMap) {
	}

	@Override
	public NSRecord createOutputNSSignatureRecordForStep(
	        IIntegrationServerClient conn, String serviceName,
	        List<ILogicalDataItem> pipelineIn, List<ILogicalDataItem> pipelineOut)
	        throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(
	        IIntegrationServerClient conn, String serviceName,
	        List<ILogicalDataItem> pipelineIn, List<ILogicalDataItem> pipelineOut)
	        throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient conn)
	        throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient conn)
	        throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public void setSelected(boolean selected) {
		// The selection flag changes without firing an event.
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

}
