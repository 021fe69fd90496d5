/*
 * Models a free-standing annotation box on a process diagram, with a name, text, color, font
 * style, location and size. Every setter except setSelected reports its change through a
 * PropertyChangeSupport that is local to the node. Joining a container gives the node a uid that
 * is unique among that container's annotation nodes, plus a random ID if it has none. readXML and
 * writeXML move the same fields to and from element attributes, and font data goes through a
 * nested element. The step-related methods it must provide, such as services, mappings, signatures
 * and boundary events, do nothing or return null.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlColor;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUidGenerator;
import com.talrero.process.model.visitor.ModelNodeVisitor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnnotationNode extends TransitioningStep implements IAnnotationNode,
		IXmlTags, IXMLSerializable, IModelerConstants {

	private IContainer parent;

	private String name = "annotationNode";

	private String text;

	/**
	 * Free-form key/value pairs. A Hashtable rejects null values, so setExtendedProperty stores an
	 * empty string in place of null.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	/**
	 * Defaults to 255, 196, 0. readXML falls back to the same values when the color attributes are
	 * absent.
	 */
	private IXmlColor xmlColor = new XmlColor(255, 196, 0);

	private IFontStyle fontStyle;
	
	/**
	 * Listeners registered on the node itself; firePropertyChange is routed here.
	 */
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
	private boolean selected = false;
	
	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String newText) {
		String oldText = text;
		text = newText;
		firePropertyChange("text", oldText, newText);
	}

	@Override
	public void adoptParent(IContainer parent) {
		// A null parent only clears the field, because setParentContainer dereferences the parent
		// to check uid uniqueness.
		if (parent != null) {
			setParentContainer(parent);
		} else {
			this.parent = null;
		}


	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public IContainer getParentContainer() {
		return this.parent;
	}

	@Override
	public void setParent(IContainer parent) {
		adoptParent(parent);

	}

	public String getToolTip() {
		return null;
	}

	@Override
	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		// Reports the change under the property name "label", not "name".
		firePropertyChange("label", oldName, name);

	}

	@Override
	public void setParentContainer(IContainer parent) {
		this.parent = parent;

		// Keeps an existing uid unless it already keys an annotation node in the new parent, as
		// with a pasted copy. A missing uid is always generated.
		if (getUid() != null) {
			if (parent.getMasterAnnotationNodesMap().containsKey(getUid())) {
				this.setUid(getParentContainer().getUidGenerator());
			}
		} else {
			this.setUid(getParentContainer().getUidGenerator());
		}


		if (getID() == null) {
			setID(UUID.randomUUID().toString());
		}

	}

	@Override
	public void setUid(IUidGenerator uidGenerator) {
		// Asks the generator for the next uid carrying the annotation node prefix.
		setUid(uidGenerator.getNextUid(IUidGenerator.PrefixType.ANNOTATION_NODE));
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null.
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public void readXML(Element element, IXMLSerializerInfo info)
	throws WmException {
		this.setName(element.getAttribute("name"));
		this.setText(element.getAttribute("text"));
		this.setUid(new Uid(element.getAttribute("uid")));

		// An Id attribute that is missing or empty comes back from DOM as an empty string, and
		// then a fresh random ID is assigned.
		if (element.getAttribute("Id") != null && !element.getAttribute("Id").equals("")) {
			this.setID(element.getAttribute("Id"));
		} else {
			this.setID(UUID.randomUUID().toString());
		}

		// Absent attributes give a location of 0,0 and a size of -1 by -1.
		int x = XmlUtils.getIntAttribute(element, "x", 0);
		int y = XmlUtils.getIntAttribute(element, "y", 0);
		int w = XmlUtils.getIntAttribute(element, "width", -1);
		int h = XmlUtils.getIntAttribute(element, "height", -1);


		setSize(new Dimension(w, h));
		setLocation(new Point(x, y));

		// The existing color object is changed in place instead of being replaced through
		// setColor, so no "color" event fires here.
		getXmlColor().setR(XmlUtils.getIntAttribute(element, "red", 255));
		getXmlColor().setG(XmlUtils.getIntAttribute(element, "green", 196));
		getXmlColor().setB(XmlUtils.getIntAttribute(element, "blue", 0));

		NodeList children = element.getChildNodes();
		final int count = children.getLength();

		for (int i = 0; i < count; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Only element children in this namespace with the local name fontData are read.
				// Each one builds a new FontStyle that the node listens to.
				if ("http://www.talrero.com/bpm/2006/".equals(child
						.getNamespaceURI())) {
					if ("fontData".equals(child.getLocalName())) {
						// The field is assigned directly, so no "fontStyle" event fires and any
						// earlier font style keeps this node as a listener.
						fontStyle = new FontStyle();
						fontStyle.readXML((Element) child, info);
						fontStyle.addPropertyChangeListener(this);
					}
				}
			}
		}
	}

	@Override
	public void writeXML(Element element, IXMLSerializerInfo info)
	throws WmException {

		// The name is written twice, as "name" and as "label". readXML only reads "name" back.
		XmlUtils.addAttribute(element, "name", getName());
		XmlUtils.addAttribute(element, "text", getText());
		XmlUtils.addAttribute(element, "uid", getUid());
		XmlUtils.addAttribute(element, "Id", getID());
		XmlUtils.addAttribute(element, "label", getName());
		XmlUtils.addAttribute(element, "red", Integer
				.toString(getXmlColor().getR()));
		XmlUtils.addAttribute(element, "green", Integer
				.toString(getXmlColor().getG()));
		XmlUtils.addAttribute(element, "blue", Integer
				.toString(getXmlColor().getB()));
		XmlUtils.addAttribute(element, "x", Integer
				.toString(getLocation().x));
		XmlUtils.addAttribute(element, "y", Integer
				.toString(getLocation().y));
		XmlUtils.addAttribute(element, "width", Integer
				.toString(getSize().width));
		XmlUtils.addAttribute(element, "height", Integer
				.toString(getSize().height));

		// getFontStyle creates a default FontStyle when none exists, so font data is written for
		// every node.
		getFontStyle().writeXML(element, info);
	}

	@Override
	public IXmlColor getColor() {
		return xmlColor;
	}

	@Override
	public void setColor(IXmlColor xmlColor) {
		IXmlColor oldXmlColor = this.xmlColor;
		this.xmlColor = xmlColor;
		firePropertyChange("color", oldXmlColor, xmlColor);
	}

	private void updateXmlColor(int r, int g, int b) {
		getXmlColor().setR(r);
		getXmlColor().setG(g);
		getXmlColor().setB(b);
	}

	@Override
	public IXmlColor getXmlColor() {
		return this.xmlColor;
	}

	@Override
	public Point getLocation() {
		return this.location;
	}

	@Override
	public void setLocation(Point newLocation) {
		Point oldLocation = this.location;
		this.location = newLocation;
		firePropertyChange("location", oldLocation, newLocation);

	}

	@Override
	public void setSize(Dimension newSize) {
		// Reads the old size through getSize so the event carries whatever value that accessor
		// reports.
		Dimension oldSize = this.getSize();
		this.size = newSize;
		firePropertyChange("size", oldSize, newSize);
	}

	@Override
	protected AnnotationNode clone() throws CloneNotSupportedException {

		AnnotationNode newAnnotationNode = new AnnotationNode();

		// The parent and uid are shared with the original. Size and location are copied into new
		// objects so that moving the clone leaves the original in place. The font style, extended
		// properties, ID and selection are not carried over and keep their defaults.
		newAnnotationNode.parent = this.parent;
		newAnnotationNode.name = this.name;

		if (this.size != null) {
			Dimension newSize = new Dimension();
			newSize.height = this.size.height;
			newSize.width = this.size.width;
			newAnnotationNode.size = newSize;
		}

		if (this.location != null) {
			Point newPoint = new Point();
			newPoint.x = this.location.x;
			newPoint.y = this.location.y;
			newAnnotationNode.location = newPoint;
		}

		newAnnotationNode.uid = this.uid;

		newAnnotationNode.text = this.text;
		// The color is cloned so that recoloring one node does not change the other.
		newAnnotationNode.xmlColor = CloneUtil.cloneXmlColor(this.xmlColor);

		return newAnnotationNode;
	}

	@Override
	public IContainer getParent() {
		return this.parent;
	}

	@Override
	public String getExtendedProperty(String key) {
		return extendedProperties.get(key);
	}

	@Override
	public Object getExtendedPropertyAsObject(String key) {
		// Uses the same lookup as getExtendedProperty; only the declared return type differs.
		Object value = extendedProperties.get(key);

		return value;
	}

	@Override
	public void setExtendedProperty(String key, String value) {
		String oldValue = getExtendedProperty(key);
		// Example: setting "k" to null stores "" but fires the event with null as the new value.
		// The old value is null when the key was absent.
		if (value != null) {
			extendedProperties.put(key, value);
		} else {
			extendedProperties.put(key, "");
		}

		firePropertyChange(key, oldValue, value);
	}

	@Override
	public INCName getPreferredXmlElementName() {

		return new NCName("annotationNode");
	}

	/**
	 * Annotation nodes carry no boundary events; callers receive null, not an empty list.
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
	public IFontStyle getFontStyle() {
		// Created lazily through setFontStyle, so the node is registered as its listener and a
		// "fontStyle" event fires on first access.
		if (fontStyle == null) {
			setFontStyle(new FontStyle());
		}
		return this.fontStyle;
	}

	@Override
	public void setFontStyle(IFontStyle newFontStyle) {

		IFontStyle oldFontStyle = this.fontStyle;

		// Detaching from the old style first means the node only hears changes from its current
		// font style.
		if (oldFontStyle != null) {
			oldFontStyle.removePropertyChangeListener(this);
		}

		this.fontStyle = newFontStyle;
		// newFontStyle must be non-null; the call on it here would fail otherwise.
		this.fontStyle.addPropertyChangeListener(this);

		firePropertyChange("fontStyle", oldFontStyle, this.fontStyle);

	}

	@Override
	public void accept(ModelNodeVisitor visitor) {

		visitor.visit(this);

	}

	public Map<String, String> getExtendedPropertiesMap() {

		return extendedProperties;
	}

	public void setExtendedPropertiesMap(Map<String, String> map) {

		extendedProperties = map;
	}

	public void addBoundaryEvent(IStep boundaryEvent) {


	}

	public void deleteBoundaryEvent(IStep boundaryEvent) {


	}

	/**
	 * This and the following service, mapping and signature methods are empty or return null,
	 * because an annotation carries no executable step behavior.
	 */
	public void setService(NSService service) {


	}

	public void setService(NSName serviceName) {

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

	public void setServiceInputNSRecord(String record) {


	}

	public String getServiceOutputNSRecord() {
		return null;
	}

	public void setServiceOutputNSRecord(String record) {


	}

	public void setFlowElement(FlowElement root) {


	}

	public void setPrimarySignature(NSSignature primarySig) {


	}

	public void setPrimaryNamespace(Namespace namespace) {


	}

	public void setMappableRoot(FlowRoot mappableRoot) {


	}

	public void setMappableSignature(NSSignature signature) {


	}

	public void setMappableNS(String mappableNSName) {


	}

	public void setInputMappedFlowElement(FlowMap inputFlowMap) {


	}

	public void setOutputMappedFlowElement(FlowMap outputFlowMap) {


	}


	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient client, String masterServiceName,
			List<ILogicalDataItem> masterInputDataItems, List<ILogicalDataItem> masterOutputDataItems)
	throws IntegrationServerConnectionException {

		return null;
	}

	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient client, String masterServiceName,
			List<ILogicalDataItem> masterInputDataItems, List<ILogicalDataItem> masterOutputDataItems)
	throws IntegrationServerConnectionException {

		return null;
	}

	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient client)
	throws IntegrationServerConnectionException {

		return null;
	}

	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient client)
	throws IntegrationServerConnectionException {

		return null;
	}

	@Override
	public void setSelected(boolean b) {
		// A plain flag with no property change event, unlike the other setters.
		selected = b;
		
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
}
