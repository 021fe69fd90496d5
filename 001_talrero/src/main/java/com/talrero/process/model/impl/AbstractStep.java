/*
 * Base model for a step in a process diagram. It holds the step's identity, layout, color, font,
 * ornament, documentation properties, business KPIs, correlation and wrapper-service settings, and
 * string extended properties. Most setters store the new value and then call firePropertyChange
 * inherited from Node, and propertyChange re-fires events from the font style, so listeners see
 * all changes as changes of this step. adoptParent is called when the step joins a container; it
 * sets the parent and assigns a uid and Id. getUniqueName, the wrapper-service names and KPI
 * reading all go through the parent container. readXML restores state from a DOM element, and
 * writeXML writes it back in process format or, when the serializer info asks for BPMN, as diagram
 * shape bounds.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.Node;
import com.talrero.core.xml.INamedXmlSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.core.xml.XmlColor;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemListener;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.IGeneratedWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ILogicalDataItemListener;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;
import com.talrero.sc.codec.Base64;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractStep extends Node implements IXmlTags,
		IModelerConstants, IDataItemListener, INamedXmlSerializable,
		ILogicalDataItemListener, PropertyChangeListener {

	public static final String WM_IS_TYPE_NS = "http://talrero.com/bpm/ISType/2006";
	public static final String WM_TN_TYPE_NS = "http://talrero.com/bpm/TnDoc/2006";

	/**
	 * setUid keeps this and uidString in step. The uid stays null until adoptParent or readXML
	 * assigns one.
	 */
	protected IUid uid = null;

	/**
	 * Text form of uid, refreshed by setUid(IUid). setUidString can also change it alone, and then
	 * it no longer matches uid.
	 */
	public String uidString;

	/**
	 * Second identifier, a random UUID string filled in by adoptParent or readXML when none is
	 * present. It is written as the Id attribute.
	 */
	private String Id = null;

	protected Point location = new Point(0, 0);
	/**
	 * A value of -1 in either dimension means unset, and writeLayout leaves a width or height of
	 * -1 out of the XML.
	 */
	public Dimension size = new Dimension(-1, -1);
	/**
	 * Starts at -1 like size, but writeLayout writes labelWidth and labelHeight whatever their
	 * value.
	 */
	protected Dimension labelSize = new Dimension(-1, -1);

	/**
	 * The default gray matches DEFAULT_RED, DEFAULT_GREEN and DEFAULT_BLUE. readXML changes this
	 * object in place instead of replacing it, and clone gives the copy its own instance.
	 */
	protected IXmlColor xmlColor = new XmlColor(128, 128, 128);

	private static final int DEFAULT_RED = 128;

	private static final int DEFAULT_GREEN = 128;

	private static final int DEFAULT_BLUE = 128;

	protected String name = "";

	protected String logicalServer = "";

	protected String description = "";

	protected com.talrero.process.model.IContainer parentContainer;

	protected String correlationServiceName = "";

	protected String correlationFieldName = "";

	protected boolean useCorrelation = false;

	/**
	 * addDocumentationProperty keeps names unique, but readXML appends every property it reads
	 * without checking names.
	 */
	private List<IDocumentationProperty> documentationList = new LinkedList<IDocumentationProperty>();

	private List<IBusinessKPI> businessKPIs = new LinkedList<IBusinessKPI>();

	/**
	 * Text after the last colon of the value passed to setWrapperServiceLocalPart. wrapperService
	 * keeps the full value.
	 */
	private String wrapperServiceLocalPart = "";

	private String wrapperService = "";

	private boolean stepLock = false;

	private String pexStepModelURI = null;

	/**
	 * Created on first use by getFontStyle. The step is registered as a listener on the current
	 * instance and relays its events.
	 */
	private IFontStyle fontStyle;

	/**
	 * A Hashtable, so keys and values cannot be null. setExtendedProperty stores an empty string
	 * in place of a null value.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	private DefaultGuide horizontalGuide;

	private DefaultGuide verticalGuide;

	/**
	 * After setOrnamentKey or setCustomOrnamentBytes runs, at most one of these two fields is
	 * non-null, because each setter clears the other.
	 */
	private String ornamentKey;

	private byte[] customOrnamentBytes;

	private boolean saving = false;

	public IUid getUid() {
		return uid;
	}

	/**
	 * uid must not be null, because uidString is derived from it at once.
	 */
	public void setUid(IUid uid) {
		this.uid = uid;
		uidString = uid.toString();
	}

	public String getUidString() {
		return uidString;
	}

	public void setID(String Id) {
		this.Id = Id;
	}

	public String getID() {
		return this.Id;
	}

	public void setUidString(String uidstr) {
		uidString = uidstr;
	}

	public String toString() {
		return getName();
	}

	/**
	 * The event is fired under the property name "label", the same name as the XML attribute that
	 * readLayout passes in here.
	 */
	public void setName(String name) {
		String old_label = this.name;

		// Strip any EOL out of label.
		String eol = System.getProperty("line.separator");

		// StringTokenizer treats each character of the separator as a delimiter, so where it is
		// "\r\n" any lone \r or \n is also dropped. For example, "Order\nCheck" becomes
		// "OrderCheck". A null name throws NullPointerException here.
		StringTokenizer st = new StringTokenizer(name, eol);

		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken());
		}

		String cleaned_label = sb.toString();

		this.name = cleaned_label;
		firePropertyChange("label", old_label, cleaned_label);
	}

	/**
	 * Returns the name for the element.
	 * 
	 * @return label
	 */
	public String getName() {
		return name;
	}

	/**
	 * Looks up this step's uid in the diagram-wide map from BpdUtil and falls back to the plain
	 * name when the map has no entry for it. The step needs a parent container, otherwise the
	 * lookup throws NullPointerException.
	 */
	public String getUniqueName() {
		Map uniqueLabelMap = BpdUtil
				.getUniqueStepLabelMap(getParentContainer()
						.getBusinessProcessDiagram());
		if (uniqueLabelMap.get(this.getUid()) == null) {
			return this.getName();
		}

		return (String) uniqueLabelMap.get(this.getUid());
	}

	public void setBreakpoint(boolean breakpoint) {

	}

	public boolean hasBreakpoint() {
		boolean hasBreakpoint = false;

		return hasBreakpoint;
	}

	public Dimension getLabelSize() {
		return labelSize;
	}

	public void setLabelSize(Dimension newSize) {
		Dimension oldSize = this.labelSize;
		this.labelSize = newSize;
		// Fires under "size", the same property name setSize uses, so the event name alone does
		// not tell label size from shape size.
		firePropertyChange("size", oldSize, newSize);
	}

	/**
	 * The server is first pushed down to each boundary event of an IStep, so attached events share
	 * the step's logical server. Each map value must be an IStep for the cast. The server also
	 * becomes the last segment of generateWrapperServiceNamespace.
	 */
	public void setLogicalServer(String server) {
		if (this instanceof IStep
				&& ((IStep) this).getBoundaryEvents() != null) {
			Map boundaryEvents = ((IStep) this).getBoundaryEvents();
			if (boundaryEvents != null && boundaryEvents.size() > 0) {
				Iterator iter = boundaryEvents.values().iterator();
				while (iter.hasNext()) {
					IStep event = (IStep) iter.next();
					event.setLogicalServer(server);
				}
			}
		}
		String logicalServer_old = this.logicalServer;
		this.logicalServer = server;
		firePropertyChange("logicalServer", logicalServer_old, server);
	}

	public String getLogicalServer() {
		return logicalServer;
	}

	public void setStepLock(boolean lock) {
		boolean qsLock_old = this.stepLock;
		this.stepLock = lock;
		firePropertyChange("stepLock", qsLock_old, this.stepLock);
	}

	public boolean getStepLock() {
		return stepLock;
	}

	public void setDescription(String description) {
		String description_old = this.description;
		this.description = description;
		firePropertyChange("description", description_old, description);
	}

	public String getDescription() {
		return this.description;
	}

	public List<IDocumentationProperty> getDocumentationProperties() {
		return documentationList;
	}

	/**
	 * Stores the caller's list itself, so later add and remove calls change that list.
	 */
	public void setDocumentationProperties(List<IDocumentationProperty> list) {
		this.documentationList = list;
	}

	/**
	 * A property whose name is already in the list is skipped, and then no event fires.
	 */
	public void addDocumentationProperty(IDocumentationProperty prop) {
		if (getDocumentationPropertyByName(prop.getName()) == null) {
			documentationList.add(prop);
			firePropertyChange("documentationProperty", null, prop);
		}
	}

	/**
	 * Method to add documentation field entires. Does not create if field with
	 * this default field already exists and just updates the value.
	 * 
	 * @param field
	 */
	public void addDefaultDocumentationProperty(Object field) {
		// The parameter is typed Object, but anything other than an IDocumentationField throws
		// ClassCastException here.
		IDocumentationField df = (IDocumentationField) field;

		// Check if this field exists and if it is user-defined.
		// Default field and user field must have different name (java doesn't
		// allow same name
		// for property w/ different cases), therefore we can determine if a
		// field is default
		// field by name.
		IDocumentationProperty dp = getPropertyByDefaultField(df);
		// When nothing matches, an empty property is appended and the next two lines make it the
		// default-field entry. Unlike the other adders, this method fires no property change
		// event.
		if (dp == null) {
			dp = new DocumentationProperty();
			documentationList.add(dp);
		}
		dp.setDefaultField(df);
		dp.setDefault(true);
	}

	/**
	 * Matches either on the default field itself (equals) or on the field's name. A user property
	 * with the same name as the default field is therefore taken over and marked as default.
	 */
	private IDocumentationProperty getPropertyByDefaultField(
			IDocumentationField df) {
		if (documentationList != null && documentationList.size() > 0) {
			ListIterator li = documentationList.listIterator();
			while (li.hasNext()) {
				IDocumentationProperty prop = (IDocumentationProperty) li.next();
				if ((prop.getDefaultField() != null && prop.getDefaultField()
						.equals(df))
						|| prop.getName().equals(df.getName())) {
					return prop;
				}
			}
		}
		return null;
	}

	/**
	 * The event fires even when prop was not in the list.
	 */
	public void removeDocumentationProperty(IDocumentationProperty prop) {
		if (documentationList != null) {
			documentationList.remove(prop);
			firePropertyChange("documentationProperty", prop, null);
		}
	}

	/**
	 * Linear scan where the first match wins. Every stored property needs a non-null name, because
	 * equals is called on it.
	 */
	public IDocumentationProperty getDocumentationPropertyByName(String name) {
		if (documentationList != null && documentationList.size() > 0) {
			ListIterator li = documentationList.listIterator();
			while (li.hasNext()) {
				IDocumentationProperty prop = (IDocumentationProperty) li.next();
				if (prop.getName().equals(name)) {
					return prop;
				}
			}
		}
		return null;
	}

	public List<IBusinessKPI> getBusinessKPIList() {
		return businessKPIs;
	}

	public void setBusinessKPIList(List<IBusinessKPI> list) {
		this.businessKPIs = list;
	}

	/**
	 * A null KPI is ignored without an event.
	 */
	public void addBusinessKPI(IBusinessKPI column) {
		if (column != null) {
			getBusinessKPIList().add(column);
			firePropertyChange("businessKPI", null, column);
		}
	}

	public void removeBusinessKPI(IBusinessKPI column) {
		if (column != null) {
			getBusinessKPIList().remove(column);
			firePropertyChange("businessKPI", column, null);
		}
	}

	public DefaultGuide getHorizontalGuide() {
		return horizontalGuide;
	}

	public DefaultGuide getVerticalGuide() {
		return verticalGuide;
	}

	public void setHorizontalGuide(DefaultGuide horizontalGuide) {
		this.horizontalGuide = horizontalGuide;
	}

	public void setVerticalGuide(DefaultGuide verticalGuide) {
		this.verticalGuide = verticalGuide;
	}

	public Dimension getSize() {
		return this.size;
	}

	public void setSize(Dimension size) {
		Dimension oldSize = this.size;
		this.size = size;
		firePropertyChange("size", oldSize, this.size);
	}

	public void setLocation(Point location) {
		Point oldLocation = this.location;
		this.location = location;
		this.firePropertyChange("location", oldLocation, this.location);
	}

	public Point getLocation() {
		return this.location;
	}

	/**
	 * Draws a fresh uid with the STEP prefix. adoptParent uses this when the step has no uid or
	 * its uid is already in the container.
	 */
	public void setUid(IUidGenerator generator) {
		this.setUid(generator.getNextUid(IUidGenerator.PrefixType.STEP));
	}

	/**
	 * Called when this element is added to a container. If the container is
	 * null, the element releases its data item interests. Otherwise, the
	 * element takes the given container as its parent.
	 * 
	 * @param container
	 */
	public void adoptParent(IContainer container) {
		// A null container only releases data item interests; the parent reference and uid are
		// left as they were.
		if (container == null) {
			leaveParent();
		} else {
			setParentContainer(container);
			//
			// We need to check if the uid has been set, if it is not set then we
			// can to set our own uid generated from the container uid generator
			// as this is a new element
			//
			// if the uid is set, check if it exist in the container else
			// generate a new one
			//
			if (this.getUid() != null) {
				// An empty master map has nothing to collide with, so the current uid is set
				// again, which also refreshes uidString.
				if (container.getMasterStepsMap().isEmpty()) {
					this.setUid(this.getUid());
				} else if (container.getMasterStepsMap().containsKey(
						this.getUid())) {
					// Example: a step read with uid X that enters a container whose master map
					// already holds X gets a new uid from the generator. A step with uid Y that is
					// not in the map keeps Y.
					this.setUid(getParentContainer().getUidGenerator());
				}

			} else {
				this.setUid(getParentContainer().getUidGenerator());
			}

			// An Id that is already set, for example one read from XML, is kept.
			if (getID() == null) {
				this.setID(UUID.randomUUID().toString());
			}
		}
	}

	private void leaveParent() {
		releaseDataItemInterests();
	}

	/**
	 * Unregisters from each item that getLogicalDataItemInterests returns. With the default empty
	 * set this does nothing unless a subclass overrides that method.
	 */
	private void releaseDataItemInterests() {
		for (ILogicalDataItem datum : getLogicalDataItemInterests()) {
			datum.removeLogicalDataItemListener(this);
		}
	}

	/**
	 * Return presentation step specific data items this step is interested
	 * Default to be empty.
	 * 
	 * @return List
	 */
	public List getDataDefinitionInterests() {
		return new LinkedList();
	}

	/**
	 * When a IDataItem that this class is interested in is deleted, then
	 * dataItemDeleted() will be called. Default to be empty.
	 */
	public void dataItemDeleted(IDataItem deleted) {
	}

	public void logicalDataItemDeleted(ILogicalDataItem deleted) {
	}

	/**
	 * When the type of a IDataItem that this class is interested in is changed,
	 * then dataItemTypeChanged() will be called. Default to be empty.
	 * 
	 * @param changed
	 *            the datum that had its type changed
	 * @param oldType
	 *            the old value of the datum type
	 * @param newType
	 *            the new value of the datum type
	 */
	public void dataItemTypeChanged(IDataItem changed, QName oldType,
			QName newType) {
	}

	public void logicalDataItemTypeChanged(ILogicalDataItem changed,
			QName oldType, QName newType) {
	}

	public void logicalDataItemDimensionChanged(ILogicalDataItem changed,
			short oldDimension, short newDimension) {
	}

	/**
	 * Return data items this step specifically is interested Default to be
	 * empty.
	 * 
	 * @return Set
	 */
	public Set<IDataItem> getDataItemInterests() {
		return new HashSet<IDataItem>();
	}

	/**
	 * Return data items this step specifically is interested. default to be
	 * empty.
	 * 
	 * @return Set
	 */
	public Set<ILogicalDataItem> getLogicalDataItemInterests() {
		return new HashSet<ILogicalDataItem>();
	}

	public IXmlColor getColor() {
		return xmlColor;
	}

	/**
	 * Sets the color of the the Step.
	 * 
	 * @param color -
	 *            the new color.
	 */
	public void setColor(IXmlColor color) {
		// Keep the old value for the change event.
		IXmlColor oldColor = xmlColor;

		// Set the value of the added XmlColor.
		xmlColor = color;

		firePropertyChange("containerColor", oldColor, color);
	}

	private void updateXmlColor(int red, int green, int blue) {
		getXmlColor().setR(red);
		getXmlColor().setG(green);
		getXmlColor().setB(blue);
	}

	public IXmlColor getXmlColor() {
		return xmlColor;
	}

	/**
	 * Never returns null. On the first call a default FontStyle is created and installed through
	 * setFontStyle, which registers the listener and fires a fontStyle event.
	 */
	public IFontStyle getFontStyle() {
		if (fontStyle == null) {
			setFontStyle(new FontStyle());
		}
		return fontStyle;
	}

	/**
	 * Moves this step's listener from the old style to the new one, so only the current style's
	 * changes are relayed. fontStyle must not be null, because a listener is added to it.
	 */
	public void setFontStyle(IFontStyle fontStyle) {
		IFontStyle old = this.fontStyle;
		if (old != null) {
			old.removePropertyChangeListener(this);
		}
		this.fontStyle = fontStyle;
		this.fontStyle.addPropertyChangeListener(this);
		firePropertyChange("fontStyle", old, this.fontStyle);
	}

	/**
	 * Each setter used below fires its property change event as the step is filled in. Children
	 * are read after the attributes.
	 */
	public void readXML(Element e, IXMLSerializerInfo info) {

		this.setUid(new Uid(e.getAttribute("uid")));

		// An absent or empty Id attribute gets a new random UUID, as adoptParent does.
		if (e.getAttribute("Id") == null || e.getAttribute("Id").equals("")) {
			this.setID(UUID.randomUUID().toString());
		} else {
			this.setID(e.getAttribute("Id"));
		}

		this.readLayout(e);

		setDescription(e.getAttribute("description"));

		setCorrelationServiceName(e.getAttribute("correlationServiceName"));
		setCorrelationFieldName(e.getAttribute("correlationFieldName"));
		// defaultVal is the fallback passed to getBooleanAttribute. It is true only when a
		// correlation service name was read. For example, correlationServiceName="svc" with no
		// useCorrelation attribute yields true.
		boolean defaultVal = false;
		if (getCorrelationServiceName() != null
				&& !getCorrelationServiceName().equals("")) {
			defaultVal = true;
		}
		setUseCorrelation(XmlUtils.getBooleanAttribute(e, "useCorrelation",
				defaultVal));

		setLogicalServer(e.getAttribute("logicalServer"));

		setStepLock(Boolean.parseBoolean(e.getAttribute("stepLock")));

		// This is set before the child loop, so an ornamentImage child read later replaces the key
		// with custom bytes, because each ornament setter clears the other.
		setOrnamentKey(e.getAttribute("ornamentKey"));

		// Missing color attributes fall back to gray. The values are written into the existing
		// XmlColor object instead of going through setColor, so no containerColor event fires.
		int r = XmlUtils.getIntAttribute(e, "red", DEFAULT_RED);
		int g = XmlUtils.getIntAttribute(e, "green", DEFAULT_GREEN);
		int b = XmlUtils.getIntAttribute(e, "blue", DEFAULT_BLUE);
		//
		// First update the XmlColor.
		//
		getXmlColor().setR(r);
		getXmlColor().setG(g);
		getXmlColor().setB(b);
		// Only IGeneratedWrapper steps read wrapperService. setWrapperServiceLocalPart then splits
		// it on colons.
		if (this instanceof IGeneratedWrapper) {
			setWrapperServiceLocalPart(e.getAttribute("wrapperService"));

		}

		// Children are matched by namespace and local name. Each recognised kind may appear more
		// than once, and documentation properties and KPIs are appended to whatever the lists
		// already hold.
		NodeList children = e.getChildNodes();

		int num = children.getLength();

		for (int i = 0; i < num; i++) {
			org.w3c.dom.Node node = children.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
					&& "documentation".equals(node.getLocalName())) {
				NodeList gchildren = node.getChildNodes();
				for (int x = 0; x < gchildren.getLength(); x++) {
					org.w3c.dom.Node childNode = gchildren.item(x);
					if (childNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
							&& "http://www.talrero.com/bpm/2006/".equals(childNode.getNamespaceURI())
							&& "property"
									.equals(childNode.getLocalName())) {
						IDocumentationProperty prop = new DocumentationProperty();
						prop.readXML((Element) childNode, info);
						this.documentationList.add(prop);
					}
				}
			}

			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
					&& "ornamentImage".equals(node.getLocalName())) {
				// The text content is Base64-decoded into raw image bytes. UTF-8 is a charset
				// every JVM supports, so the catch does not run in practice.
				String textContent=((Element) node).getTextContent();
				try {
					setCustomOrnamentBytes(Base64.decode(textContent.getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}

			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
					&& "businessKPIs".equals(node.getLocalName())) {
				NodeList gchildren = node.getChildNodes();
				for (int x = 0; x < gchildren.getLength(); x++) {
					org.w3c.dom.Node childNode = gchildren.item(x);
					if (childNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
							&& "http://www.talrero.com/bpm/2006/".equals(childNode.getNamespaceURI())
							&& "businessKPI"
									.equals(childNode.getLocalName())) {
						// KPIs need the parent pool while they are read, so with businessKPI
						// children present readXML must run after a parent container is set;
						// otherwise this line throws NullPointerException.
						IPool p = this.getParentContainer().getParentPool();
						IBusinessKPI kpi = new BusinessKPI();
						kpi.setDeserializationPool(p);
						kpi.readXML((Element) childNode, info);
						this.businessKPIs.add(kpi);
					}
				}
			}

			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
					&& "fontData".equals(node.getLocalName())) {
				// Assigned directly rather than through setFontStyle, so reading font data fires
				// no fontStyle event.
				fontStyle = new FontStyle();
				fontStyle.readXML((Element) node, info);
				fontStyle.addPropertyChangeListener(this);
			}

			// read in extendedProperties
			if ("extendedProperty".equals(node.getLocalName())) {
				Element el = (Element) node;
				this.setExtendedProperty(el
						.getAttribute("name"), el
						.getAttribute("value"));
			}
		}
	}

	/**
	 * Missing x and y default to 0, and missing sizes default to -1, the unset marker that
	 * writeLayout skips. The label goes through setName, so line separators are stripped from it.
	 */
	protected void readLayout(Element e) {
		int x = XmlUtils.getIntAttribute(e, "x", 0);
		int y = XmlUtils.getIntAttribute(e, "y", 0);

		this.setLocation(new Point(x, y));

		int width = XmlUtils.getIntAttribute(e, "width", -1);
		int height = XmlUtils.getIntAttribute(e, "height", -1);

		this.setSize(new Dimension(width, height));

		setName(e.getAttribute("label"));

		int label_width = XmlUtils.getIntAttribute(e, "labelWidth", -1);
		int label_height = XmlUtils.getIntAttribute(e, "labelHeight", -1);

		this.setLabelSize(new Dimension(label_width, label_height));
	}

	/**
	 * An exception while checking the serialization type, such as a null type, falls back to
	 * process format. Because writeAsBPMN runs inside the same try, an exception thrown from it
	 * also leads to the process format being written.
	 */
	public void writeXML(Element e, IXMLSerializerInfo info) {
		try {

			if (info.getSerializationType().equals(IXMLSerializerInfo.XMLSchema.BPMN)) {
				writeAsBPMN(e, info);
				return;
			}
		} catch (Exception ex) {
			// default to Process format
		}
		// Default to Process schema
		writeAsProcess(e, info);
	}

	/**
	 * In BPMN mode only layout is written, and nothing at all when a single step is being
	 * serialized.
	 */
	private void writeAsBPMN(Element e, IXMLSerializerInfo info) {
		if (!info.serializeStepOnly())
			writeBPMNLayout(e, info);

	}

	private void writeAsProcess(Element e, IXMLSerializerInfo info) {

		// uid, Id, logical server and description are written in every case. Layout, flags,
		// correlation, wrapper service, documentation, join, ornament image and KPIs are written
		// only when serializeStepOnly is false. Extended properties and font data are always
		// written.
		XmlUtils.addAttribute(e, "uid", getUid());

		/* -- required fields -- */
		XmlUtils.addAttributeIfNonNullAndNonEmpty(e, "Id", getID());

		// set logical server
		XmlUtils.addAttribute(e, "logicalServer", getLogicalServer());

		// set the description
		XmlUtils.addAttributeIfNonNullAndNonEmpty(e, "description",
				getDescription());

		if (!info.serializeStepOnly()) {

			XmlUtils.addAttributeIfNonNullAndNonEmpty(e, "ornamentKey",
					getOrnamentKey());

			writeLayout(e, info);
			writeColor(e, info);

			XmlUtils.addAttribute(e, "stepLock", getStepLock());
			XmlUtils.addAttribute(e, "useCorrelation", useCorrelation());
			// The correlation names are written only while useCorrelation is on. On reading,
			// readXML turns useCorrelation back on by default when a service name is present.
			if (useCorrelation()) {
				XmlUtils.addAttributeIfNonNullAndNonEmpty(e,
						"correlationServiceName", getCorrelationServiceName());
				XmlUtils.addAttributeIfNonNullAndNonEmpty(e,
						"correlationFieldName", getCorrelationFieldName());
			}
			if (this instanceof IGeneratedWrapper) {
				XmlUtils.addAttributeIfNonNullAndNonEmpty(e,
						"wrapperService", getWrapperService());
			}
			List documentationList = this.getDocumentationProperties();
			if (documentationList != null) {

				// Properties with a null or empty value are left out, but the documentation
				// element is appended even when it ends up with no children.
				ListIterator li = (documentationList).listIterator();
				Element docElement = e.getOwnerDocument().createElementNS(
						"http://www.talrero.com/bpm/2006/", "documentation");
				while (li.hasNext()) {
					IDocumentationProperty prop = (IDocumentationProperty) li
							.next();
					if (prop.getValue() != null
							&& !prop.getValue().equals("")) {
						Element descriptionElement = docElement
								.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
										"property");
						prop.writeXML(descriptionElement, info);
						docElement.appendChild(descriptionElement);
					}
				}
				e.appendChild(docElement);
			}
			if (this instanceof ITransitionTarget) {
				// The cast assumes getJoin returns a Join.
				Join join = (Join) ((ITransitionTarget) this).getJoin();
				if (join != null) {
					Element joinEle = e.getOwnerDocument().createElementNS(
							"http://www.talrero.com/bpm/2006/", "join");
					join.writeXML(joinEle, info);
					e.appendChild(joinEle);
				}
			}

			if (getCustomOrnamentBytes() != null) {
				byte[] imgBytes64bis;
				try {
					// The bytes are Base64-encoded and stored as the element's text, which readXML
					// decodes back.
					imgBytes64bis = Base64.encode(getCustomOrnamentBytes());
					
					String imgBytes64 = new String(imgBytes64bis, "UTF-8");
		            Element ornImg = e.getOwnerDocument().createElementNS(
							"http://www.talrero.com/bpm/2006/", "ornamentImage");
		            ornImg.setTextContent(imgBytes64);
					e.appendChild(ornImg);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
			List businessKPIList = this.getBusinessKPIList();
			if (documentationList != null) {

				ListIterator li = (businessKPIList).listIterator();
				Element kpiElement = e.getOwnerDocument().createElementNS(
						"http://www.talrero.com/bpm/2006/", "businessKPIs");
				while (li.hasNext()) {
					IBusinessKPI kpi = (IBusinessKPI) li.next();
					// KPIs with a null or empty name are left out, and the businessKPIs element is
					// appended even when empty.
					if (kpi.getName() != null && !kpi.getName().equals("")) {
						Element businessKPIElement = kpiElement
								.getOwnerDocument().createElementNS(
										"http://www.talrero.com/bpm/2006/", "businessKPI");
						kpi.writeXML(businessKPIElement, info);
						kpiElement.appendChild(businessKPIElement);
					}
				}
				e.appendChild(kpiElement);
			}
		}

		// write out the extended properties
		if (!this.extendedProperties.isEmpty()) {
			String extPropValue;
			Set keySet = extendedProperties.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String string = (String) iterator.next();
				extPropValue = extendedProperties.get(string);
				Element extElem = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
						"extendedProperty");
				XmlUtils.addAttribute(extElem, "name", string);
				XmlUtils.addAttribute(extElem, "value", extPropValue);
				e.appendChild(extElem);
			}
		}

		// getFontStyle creates a default style if none exists, so font data is always written and
		// the step keeps that new style afterwards.
		getFontStyle().writeXML(e, info);
	}

	public byte[] getCustomOrnamentBytes() {
		return customOrnamentBytes;
	}

	/**
	 * This class writes no color attributes, and readXML falls back to gray 128,128,128 when red,
	 * green and blue are absent.
	 */
	protected void writeColor(Element e, IXMLSerializerInfo info) {
	}

	/**
	 * A coordinate or size equal to -1 is skipped through isValidAttribute; for example, size
	 * (-1,-1) writes no width or height. Label, labelWidth and labelHeight are always written.
	 */
	protected void writeLayout(Element e, IXMLSerializerInfo info) {
		/* layout-related fields */
		if (isValidAttribute(Integer.toString(getLocation().x))) {
			XmlUtils.addAttribute(e, "x", Integer.toString(getLocation().x));
		}

		if (isValidAttribute(Integer.toString(getLocation().y))) {
			XmlUtils.addAttribute(e, "y", Integer.toString(getLocation().y));
		}

		if (isValidAttribute(Integer.toString(getSize().width))) {
			XmlUtils.addAttribute(e, "width", Integer
					.toString(getSize().width));
		}

		if (isValidAttribute(Integer.toString(getSize().height))) {
			XmlUtils.addAttribute(e, "height", Integer
					.toString(getSize().height));
		}

		XmlUtils.addAttribute(e, "label", getName());
		XmlUtils.addAttribute(e, "labelWidth",
				Integer.toString(getLabelSize().width));
		XmlUtils.addAttribute(e, "labelHeight",
				Integer.toString(getLabelSize().height));
	}

	/**
	 * Acts only when e already contains a BPMNDiagram element in any namespace. For each diagram
	 * found, it reuses the first BPMNPlane under e or creates one, then adds to it a BPMNShape
	 * carrying the step's name and Id, with Bounds taken from location and size and a BPMNLabel.
	 * With two diagrams, two shapes go into the same plane.
	 */
	protected void writeBPMNLayout(Element e, IXMLSerializerInfo info) {

		NodeList diagrams = e.getElementsByTagNameNS("*", "BPMNDiagram");

		// Its possible this was created not from a BPMN file, we don't support
		// that right now.
		if (diagrams == null || diagrams.getLength() == 0) {
			return;
		}

		for (int i = 0; i < diagrams.getLength(); i++) {

			org.w3c.dom.Node diagram = diagrams.item(i);

			if (diagram instanceof Element) {

				Element diagramElement = (Element) diagram;

				// look for the plane or create it.
				Element plane = null;

				NodeList list = e.getElementsByTagNameNS("*", "BPMNPlane");

				if (list == null || list.getLength() == 0) {
					plane = e.getOwnerDocument().createElementNS("http://www.trisotech.com/definitions/_1275486223307",
							"BPMNPlane");

				} else {
					plane = (Element) list.item(0);
				}

				// By DOM rules, appending a plane that is already in the tree moves it to the end
				// of e's children instead of copying it.
				e.appendChild(plane);

				// create the BPMN shape
				Element shape = plane.getOwnerDocument().createElementNS(
						"http://www.trisotech.com/definitions/_1275486223307", "BPMNShape");

				// set the name
				XmlUtils.addAttribute(shape, "BPMNElement", getName());
				XmlUtils.addAttribute(shape, "id", getID());
				plane.appendChild(shape);

				// create the bounds element
				Element bounds = shape.getOwnerDocument().createElementNS(
						"http://www.trisotech.com/definitions/_1275486223307", "Bounds");
				XmlUtils.addAttribute(bounds, "x", Integer
						.toString(getLocation().x));
				XmlUtils.addAttribute(bounds, "y", Integer
						.toString(getLocation().y));
				XmlUtils.addAttribute(bounds, "width", Integer
						.toString(getSize().width));
				XmlUtils.addAttribute(bounds, "height", Integer
						.toString(getSize().height));
				shape.appendChild(bounds);

				// add the bpmn label
				Element label = shape.getOwnerDocument().createElementNS(
						"http://www.trisotech.com/definitions/_1275486223307", "BPMNLabel");
				XmlUtils.addAttribute(label, "label", getName());
				shape.appendChild(label);

			}
		}
	}

	/**
	 * Set the parent container that this element is in.
	 * 
	 * @param newContainer
	 *            the new container this element is in
	 */
	public void setParentContainer(
			com.talrero.process.model.IContainer newContainer) {
		parentContainer = newContainer;
	}

	/**
	 * Return the parent container that this element is in. If this element's
	 * parent container is null, then this element does not belong to any
	 * container.
	 * 
	 * @return IContainer
	 */
	public com.talrero.process.model.IContainer getParentContainer() {
		return parentContainer;
	}

	/**
	 * Return whether this element belongs to some parent container or not. This
	 * is a convenience method and could be inlined by a call to
	 * <code>(getParentContainer() != null)</code>;
	 * 
	 * @return boolean
	 */
	protected boolean hasParentContainer() {
		return (getParentContainer() != null);
	}

	/**
	 * Determine if this element can act as a ITransitionTarget to <code>source</code>.
	 * Cannot connect an element to itself, or to the container that directly
	 * holds <code>source</code>.
	 * 
	 * @return boolean
	 */
	public boolean isConnectable(ITransitionSource source) {
		// Check if the source is a self reference.
		if (source.getUid().equals(this.getUid())) {
			return false;
		}
		// Check if the source lies directly inside this element.
		if (((IStep) source.getParentContainer()).getUid().equals(this.getUid())) {
			return false;
		}

		return true;
	}

	public String getCorrelationServiceName() {
		return correlationServiceName;
	}

	public void setCorrelationServiceName(String correlationServiceName) {
		String old_correlationServiceName = getCorrelationServiceName();
		this.correlationServiceName = correlationServiceName;
		firePropertyChange("correlationServiceName", old_correlationServiceName,
				correlationServiceName);
	}

	public String getCorrelationFieldName() {
		return this.correlationFieldName;
	}

	public void setCorrelationFieldName(String correlationFieldName) {
		String old_correlationFieldName = getCorrelationFieldName();
		this.correlationFieldName = correlationFieldName;
		firePropertyChange("correlationFieldName", old_correlationFieldName,
				this.correlationFieldName);
	}

	public boolean useCorrelation() {
		return this.useCorrelation;
	}

	public void setUseCorrelation(boolean useCorr) {
		boolean old_useCorr = useCorrelation();
		this.useCorrelation = useCorr;
		firePropertyChange("useCorrelation", old_useCorr, this.useCorrelation);
	}

	public String getOrnamentKey() {
		return ornamentKey;
	}

	/**
	 * Old and new values are both null, so the event only signals that the ornament changed.
	 * Listeners must read getOrnamentKey and getCustomOrnamentBytes to see what it is now.
	 */
	public void setCustomOrnamentBytes(byte[] customOrnamentBytes) {
		this.customOrnamentBytes = customOrnamentBytes;
		this.ornamentKey = null;
		firePropertyChange("ornament", null, null);
	}

	public void setOrnamentKey(String ornamentKey) {
		this.ornamentKey = ornamentKey;
		this.customOrnamentBytes = null;
		firePropertyChange("ornament", null, null);
	}

	public IPool getParentPool() {
		return getParentContainer().getParentPool();
	}

	/**
	 * Keeps the text after the last colon as the local part and the whole string as
	 * wrapperService. For example, "pkg.ns:svcA" gives local part "svcA", and a string with no
	 * colon is used for both. A null argument throws NullPointerException at split.
	 */
	public void setWrapperServiceLocalPart(String localPart) {
		String old = getWrapperServiceLocalPart();

		String[] strSplit = localPart.split(":");
		String val = strSplit[strSplit.length - 1];
		if (val != null) {
		}

		this.wrapperServiceLocalPart = strSplit[strSplit.length - 1];
		this.wrapperService = localPart;

		firePropertyChange("wrapperService", old, localPart);
	}

	public String getWrapperServiceLocalPart() {
		return wrapperServiceLocalPart;
	}

	/**
	 * Prefers the stored local part. When that is empty, it passes the unique name through
	 * scrubLabel with the uid and the listed punctuation characters, so it needs a parent
	 * container.
	 */
	public String getGeneratedWrapperServiceLocalPart() {

		if (this.wrapperServiceLocalPart != null
				&& this.wrapperServiceLocalPart.length() > 0) {
			return this.wrapperServiceLocalPart;
		} else {
			return BpdUtil
					.scrubLabel(
							this.getUniqueName().toString(),
							this.getUid().toString(), "- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
		}
	}

	public String getWrapperServiceNamespace() {
		return generateWrapperServiceNamespace();
	}

	/**
	 * Returns null without a local part. When the generated namespace is null or empty it returns
	 * the raw stored value. Otherwise it returns namespace + ":" + local part, rebuilt on each
	 * call from the current diagram.
	 */
	public String getWrapperService() {
		if (getWrapperServiceLocalPart() == null
				|| getWrapperServiceLocalPart().equals("")) {
			return null;
		}
		if (getWrapperServiceNamespace() == null
				|| getWrapperServiceNamespace().equals("")) {

			if (this.wrapperService == null) {
				return null;
			} else {
				return this.wrapperService;
			}
		}
		return getWrapperServiceNamespace() + ":" + getWrapperServiceLocalPart();
	}

	/**
	 * Uses the stored local part or, when that is empty, the scrubbed unique name, and joins it to
	 * the generated namespace with a colon. Exceptions while building the fallback name are
	 * swallowed and leave localPart as it was.
	 */
	public String getGeneratedWrapperService() {

		String localPart = getWrapperServiceLocalPart();
		try {
			if (localPart == null || localPart.equals("")) {
				localPart = BpdUtil
						.scrubLabel(
								this.getUniqueName().toString(),
								this.getUid().toString(),
								"- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
			}
		} catch (Exception e) {

		}

		return getWrapperServiceNamespace() + ":" + localPart;

	}

	/**
	 * Determines if a specific attribute is valid.
	 * 
	 * @param str
	 * @return
	 */
	protected boolean isValidAttribute(String str) {
		if (str == null || !"-1".equalsIgnoreCase(str)) {
			return true;
		}

		return false;
	}

	public String getPexStepModelURI() {
		return pexStepModelURI;
	}

	public void setPexStepModelURI(String pexStepModelURI) {
		this.pexStepModelURI = pexStepModelURI;
	}

	/**
	 * Builds package.N.N_V.S, where N is the process name, V the process version and S the logical
	 * server, each passed through scrubLabel with the listed characters. Slashes in the process id
	 * become underscores before the id is used as a scrubLabel argument. Returns null when the
	 * diagram has no process id, which getWrapperService treats as no namespace.
	 */
	protected String generateWrapperServiceNamespace() {

		IBusinessProcessDiagram bpd = this.getParentContainer()
				.getBusinessProcessDiagram();
		String bpdPID = bpd.getProcessId();
		if (bpdPID == null || bpdPID.equals("")) {
			return null;
		}
		bpdPID = bpdPID.replace('/', '_');

		StringBuffer wrapperServiceName = new StringBuffer();

		wrapperServiceName.append(bpd.getPackageName());
		wrapperServiceName.append(".");
		wrapperServiceName
				.append(BpdUtil
						.scrubLabel(bpd.getProcessName(), bpdPID,
								"- #&@^!%*:$./\\`;,~+=)(|}{][><\""));
		wrapperServiceName.append(".");

		wrapperServiceName
				.append(BpdUtil
						.scrubLabel(bpd.getProcessName(), bpdPID,
								"- #&@^!%*:$./\\`;,~+=)(|}{][><\""));

		wrapperServiceName.append(BpdUtil.scrubLabel("_"
				+ bpd.getProcessVersion(), "", "- #&@^!%*:$./\\`;,~+=)(|}{][><\""));

		wrapperServiceName.append(".");
		wrapperServiceName.append(BpdUtil.scrubLabel(logicalServer, "",
				"- #&@^!%*:$./\\`;,~+=)(|}{][><\""));

		return wrapperServiceName.toString();

	}

	/**
	 * Sets all properties from the given Step to the other Step.
	 * 
	 * @param from
	 *            Step to copy properties from.
	 * @param to
	 *            Step to copy properties to.
	 */
	public void clone(AbstractStep from, AbstractStep to) {
		// copy all IElement properties
		super.clone(from, to);

		// Sanity check on "from" and "to"
		if (from == null || to == null) {
			return;
		}

		// Set the 'to' members equal to the 'from' members; IXmlColor is a
		// copy, not a ref.
		to.parentContainer = from.parentContainer;
		to.setUid(from.getUid());
		Point newLocation = new Point();
		newLocation.x = from.getLocation().x;
		newLocation.y = from.getLocation().y;
		to.setLocation(newLocation);
		Dimension newDimension = new Dimension();
		newDimension.height = from.size.height;
		newDimension.width = from.size.width;
		to.setSize(newDimension);
		if (from.xmlColor != null) {
			IXmlColor xmlColor = from.xmlColor;
			to.xmlColor = new XmlColor(xmlColor.getR(), xmlColor.getG(),
					xmlColor.getB());
		}
		if (from.fontStyle != null) {
			to.setFontStyle(from.fontStyle.clone());
		}

		to.name = from.name;
		to.logicalServer = from.logicalServer;
		to.description = from.description;
		to.useCorrelation = from.useCorrelation;
		to.correlationServiceName = from.correlationServiceName;
		to.correlationFieldName = from.correlationFieldName;
		to.correlationServiceName = from.correlationServiceName;
		to.stepLock = from.stepLock;
		to.wrapperService = from.wrapperService;
		to.wrapperServiceLocalPart = from.wrapperServiceLocalPart;

		if (from.getDocumentationProperties() != null)
			to.setDocumentationProperties(CloneUtil.cloneDocumentationPropeties(from
					.getDocumentationProperties()));

		if (from.getBusinessKPIList() != null) {
			to.setBusinessKPIList(CloneUtil.cloneBusinessKPIList(from
					.getBusinessKPIList()));
		}
	}

	/**
	 * Creates an XML Fragment describing this process step.
	 */
	public String serializeToXml() {
		String elFragment = null;

		try {
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().getDOMImplementation()
					.createDocument("http://www.talrero.com/bpm/2006/", "step", null);
			Element root = doc.getDocumentElement();
			Element elem = doc.createElementNS("http://www.talrero.com/bpm/2006/",
					getPreferredXmlElementName().toString());
			IXMLSerializerInfo info = new XMLSerializerInfo();
			info.setSerializeStepOnly(true);
			this.writeXML(elem, info);
			root.appendChild(elem);
			elFragment = XmlUtils.writeDocToXmlString(doc);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return elFragment;
	}

	/* directs the property changes to any listeners */
	public void propertyChange(PropertyChangeEvent evt) {
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt
				.getNewValue());

	}

	/**
	 * A null value is stored as an empty string because a Hashtable cannot hold null, and a null
	 * key throws NullPointerException. No property change event fires.
	 */
	public void setExtendedProperty(String key, String extendedProperty) {
		getExtendedProperty(key);
		if (extendedProperty != null) {
			extendedProperties.put(key, extendedProperty);
		} else {
			extendedProperties.put(key, "");
		}
	}

	public String getExtendedProperty(String label) {
		return extendedProperties.get(label);
	}

	/**
	 * The loop, data, message and custom-id accessors from here on keep nothing: setters ignore
	 * their argument, and getters return null, false, 0 or a new empty list. The logged-field
	 * getters return null, while listInputLogicalData and listOutputLogicalData return empty
	 * lists.
	 */
	public ICondition getLoopCondition() {
		return null;
	}

	public void setLoopCondition(ICondition loopCondition) {

	}

	public void unsetLoopCondition() {

	}

	public void setIsTestBefore(boolean isTestBefore) {

	}

	public boolean getIsTestBefore() {
		return false;
	}

	public void setLoopMaximum(int maximum) {

	}

	public int getLoopMaximun() {
		return 0;
	}

	public void setLoopMaximumField(String maximumFieldName) {

	}

	public String getLoopMaximumField() {
		return null;
	}

	public void addOutputLogicalData(ILogicalDataItem logicalData) {

	}

	public boolean removeOutputLogicalData(ILogicalDataItem logicalData) {
		return false;
	}

	public List<ILogicalDataItem> listOutputLogicalData() {
		return new LinkedList<ILogicalDataItem>();
	}

	public void setOutputLogicalDataList(List<ILogicalDataItem> outputLogical) {

	}

	public QName getOutputMessageType() {

		return null;
	}

	public boolean isOutputMessageTypeEditable() {
		return false;
	}

	// Output Message Types
	public void setOutputMessageType(QName outputMsgType) {

	}

	public List<IDataItemWrapper> getOutputLoggedFields() {
		return null;
	}

	public void setOutputLoggedFields(List<IDataItemWrapper> outputMessage) {

	}

	public void addInputLogicalData(ILogicalDataItem logicalData) {

	}

	public boolean removeInputLogicalData(ILogicalDataItem logicalData) {
		return false;
	}

	public List<ILogicalDataItem> listInputLogicalData() {
		return new LinkedList<ILogicalDataItem>();
	}

	public void setInputLogicalDataList(List<ILogicalDataItem> inputLogical) {

	}

	public QName getInputMessageType() {
		return null;
	}

	// Input Message Types
	public void setInputMessageType(QName inputMsgType) {

	}

	public boolean isInputMessageTypeEditable() {
		return false;
	}

	public List<IDataItemWrapper> getInputLoggedFields() {

		return null;
	}

	public void setInputLoggedFields(List<IDataItemWrapper> inputMessage) {

	}

	public String getCustomIdService() {
		return null;
	}

	public void setCustomIdService(String customIdService) {

	}

	public String getCustomIdField() {
		return null;
	}

	public void setCustomIdField(String customIdField) {

	}


	/**
	 * Flag that is only stored and read in this class.
	 */
	public boolean isSaving() {
		return saving;
	}

	public void setSaving(boolean saving) {
		this.saving = saving;
	}
}
