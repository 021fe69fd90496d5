/*
 * Models one lane of a pool in a process diagram. It keeps the name, description, uid and Id, the
 * fill and label colors, location and size, and a list of documentation properties, and most
 * setters announce their change through a PropertyChangeSupport. readXML fills the object from a
 * DOM element and then registers or creates its uid through the parent pool's uid generator, so
 * setParent must be called before reading whenever a uid is present or has to be generated.
 * writeXML emits the same attributes plus a documentation child element. propertyChange relays
 * events received from elsewhere to the lane's own listeners, and clone builds a separate lane
 * that shares the parent pool and uid but has its own listener support.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlColor;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base implementation of a swimlane inside a pool. A swimlane holds its
 * label, colors, size, location and documentation properties.
 */
public class Swimlane
        implements
            ISwimlane,
            IXmlTags,
            IModelerConstants,
            PropertyChangeListener {

	/**
	 * Location and size both start at (-1, -1); readXML falls back to the current size when width
	 * or height is missing.
	 */
	private Point location = new Point(-1, -1);
	/**
	 * The default name is looked up from the message bundle under the key "Swimlane.name".
	 */
	private String name = Messages.getString("Swimlane.name"); //$NON-NLS-1$
	private IUid uid = null;
	private String description;

	/**
	 * Default fill color; readXML uses the same 255/255/204 as defaults for missing red, green and
	 * blue attributes.
	 */
	private IXmlColor xmlColor = new XmlColor(255, 255, 204);

	/**
	 * Default label color; it matches the 221/238/255 defaults used by readXML for the label
	 * attributes.
	 */
	private IXmlColor xmlLabelColor = new XmlColor(221, 238, 255);

	/**
	 * Names are kept unique only for entries added through addDocumentationProperty;
	 * addDefaultDocumentationProperty and readXML append directly.
	 */
	private List<IDocumentationProperty> documentationList = new LinkedList<IDocumentationProperty>();
	private Dimension size = new Dimension(-1, -1);

	/**
	 * Horizontal Guide according which swimlane will align
	 */
	private DefaultGuide horizontalGuide;
	/**
	 * Vertical Guide according which swimlane will align
	 */
	private DefaultGuide verticalGuide;

	/**
	 * parent pool
	 */
	private IPool pool;

	/**
	 * Unique Id assigned
	 */
	private String Id = null;

	/**
	 * To fire a property changes event to the elements in the model
	 */
	protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(
	        this);

	/**
	 * @return the location or co-ordinates of this swimlane.
	 */
	@Override
	public Point getLocation() {
		return this.location;
	}

	/**
	 * @param description
	 *            the description of this swimlane.
	 */
	@Override
	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		// Listeners receive a "description" event with the old and new text.
		firePropertyChange("description", old, description);
	}

	/**
	 * @return the description of this swimlane.
	 */
	@Override
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the size of the swimlane.
	 */
	@Override
	public Dimension getSize() {
		return this.size;
	}

	/**
	 * @return the pool that contains this swimlane.
	 */
	@Override
	public IPool getParent() {
		return pool;
	}

	/**
	 * Sets the parent pool in which this is a swimLane.
	 * 
	 * @param pool
	 *            the pool
	 */
	@Override
	public void setParent(IPool pool) {
		this.pool = pool;
	}

	/**
	 * Sets the size of the swimlane. The size reported to listeners is at
	 * least the minimum swimlane size for the parent pool's orientation.
	 * 
	 * @param size
	 *            the Dimension to set
	 */
	@Override
	public void setSize(Dimension size) {
		// The old value is read through getSize(), so a subclass override of getSize decides what
		// listeners see as the previous size.
		Dimension old = getSize();
		this.size = size;
		Dimension minHSwimSize = IModelerConstants.MINIMUM_HORIZONTAL_SWIMLANE_DIMENSION;
		Dimension minVSwimSize = IModelerConstants.MINIMUM_VERTICAL_SWIMLANE_DIMENSION;
		// Without a parent pool no minimum is applied and the event carries the size exactly as
		// given.
		if (pool != null) {
			// Width and height are raised independently. For example, in a vertical pool a width
			// below the vertical minimum width becomes that minimum, while a height above the
			// minimum height is left as it is.
			if (getParent().getOrientation().equals(IPool.Orientation.VERTICAL))
				size = new Dimension(Math.max(minVSwimSize.width, size.width),
				        Math.max(minVSwimSize.height, size.height));
			else
				size = new Dimension(Math.max(minHSwimSize.width, size.width),
				        Math.max(minHSwimSize.height, size.height));
		}
		// The event's new value is the local size after any raising by the minimum.
		firePropertyChange("size", old, size);
	}

	/**
	 * Sets the location(co-ordinates) of this swimlane
	 * 
	 * @param location
	 *            a Point specifying the location of this swimlane.
	 */
	@Override
	public void setLocation(Point location) {
		Point old = this.location;
		this.location = location;
		// Fires "location" with the previous and new point.
		firePropertyChange("location", old, location);

	}

	/**
	 * Has no effect for swimlanes.
	 * 
	 * @param guide
	 *            the vertical guide.
	 */
	@Override
	public void setVerticalGuide(DefaultGuide guide) {

	}

	/**
	 * @return an List containing all the documentation properties
	 */
	@Override
	public List<IDocumentationProperty> getDocumentationProperties() {
		return documentationList;
	}

	/**
	 * Replaces the list reference itself, without an event, so later add and remove calls edit the
	 * caller's list.
	 */
	@Override
	public void setDocumentationProperties(
	        List<IDocumentationProperty> documentationList) {
		this.documentationList = documentationList;
	}

	/**
	 * 
	 * @param prop
	 *            Add a new property.
	 */
	@Override
	public void addDocumentationProperty(IDocumentationProperty prop) {
		// only add if no property with the same name exists yet
		if (getDocumentationPropertyByName(prop.getName()) == null) {
			// The property is appended at the end of the list, and listeners get a
			// "documentationProperty" event with null as the old value.
			documentationList.add(prop);
			firePropertyChange("documentationProperty", null, prop);
		}
	}

	@Override
	public void addDefaultDocumentationProperty(Object defaultFieldObject) {
		// The argument must be an IDocumentationField; anything else throws ClassCastException
		// here.
		IDocumentationField defaultField = (IDocumentationField) defaultFieldObject;
		IDocumentationProperty documentationProperty = getPropertyByDefaultField(defaultField);
		// An existing entry that matches by default field or by name is reused; otherwise a new
		// property is appended. No event is fired in either case.
		if (documentationProperty == null) {
			documentationProperty = new DocumentationProperty();
			documentationList.add(documentationProperty);
		}
		documentationProperty.setDefaultField(defaultField);
		documentationProperty.setDefault(true);
	}

	/**
	 * Linear scan that returns the first property whose default field equals the given field or
	 * whose name equals the field's name. Each property in the list must have a non-null name for
	 * the comparison.
	 */
	private IDocumentationProperty getPropertyByDefaultField(
	        IDocumentationField field) {
		// An empty list returns null at once, so the caller creates a new property.
		if (documentationList == null || documentationList.size() <= 0)
			return null;

		ListIterator itr = documentationList.listIterator();
		for (; itr.hasNext();) {
			IDocumentationProperty prop = (IDocumentationProperty) itr.next();
			if ((prop.getDefaultField() != null && prop.getDefaultField()
			        .equals(field))
			        || prop.getName().equals(field.getName())) {
				return prop;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param prop
	 *            The documentation property to remove
	 */
	@Override
	public void removeDocumentationProperty(IDocumentationProperty prop) {
		if (documentationList != null) {
			documentationList.remove(prop);
			// The event carries the removed property as the old value and null as the new value.
			firePropertyChange("documentationProperty", prop, null);
		}
	}

	/**
	 * 
	 * @param name
	 *            of the property
	 * @return The documentation property with the specified name
	 */
	@Override
	public IDocumentationProperty getDocumentationPropertyByName(String name) {
		// An empty list gives null, the same result as a name that is not found.
		if (documentationList == null || documentationList.size() <= 0)
			return null;

		ListIterator itr = documentationList.listIterator();
		for (; itr.hasNext();) {
			IDocumentationProperty prop = (IDocumentationProperty) itr.next();
			// The first property with an equal name wins. Names are compared case-sensitively, and
			// each stored property must have a non-null name.
			if (prop.getName().equals(name))
				return prop;
		}

		return null;
	}

	public void readXML(final Element n, final IXMLSerializerInfo info)
	        throws WmException {
		// Reading runs in a fixed order: name, description, uid, Id, uid registration, colors,
		// size, and then documentation children.
		setName(n.getAttribute("name"));
		setDescription(n.getAttribute("description"));
		setUid(new Uid(n.getAttribute("uid")));
		// A missing Id attribute comes back from the DOM as an empty string, and then a fresh
		// random UUID is assigned, so every loaded lane ends up with a non-empty Id.
		if (n.getAttribute("Id") != null
		        && !(n.getAttribute("Id").equals(""))) {
			setID(n.getAttribute("Id"));
		} else {
			setID(UUID.randomUUID().toString());
		}

		// An empty uid is replaced only when the serializer info asks for updates on load; in that
		// case the info is flagged as updated so the caller can tell that the model changed.
		if (getUid() == null || getUid().getValue().equals("")) {
			if (info.doUpdateOnLoad()) {
				// Update and also set Update/changed flag on info
				setUid(getParent().getUidGenerator().getNextUid(
				        IUidGenerator.PrefixType.SWIMLANE));
				info.setUpdated(true);
			}
		} else {
			// A uid read from the file is reported to the parent pool's generator through
			// addUsedUids.
			final List<IUid> uidList = new LinkedList<IUid>();
			uidList.add(getUid());
			getParent().getUidGenerator().addUsedUids(uidList);
		}

		// The color objects are changed in place, so no "color" event is fired while reading.
		getXmlColor().setR(
		        XmlUtils.getIntAttribute(n, "red", 255));

		getXmlColor().setG(
		        XmlUtils.getIntAttribute(n, "green", 255));

		getXmlColor().setB(
		        XmlUtils.getIntAttribute(n, "blue", 204));

		getLabelXmlColor().setR(
		        XmlUtils.getIntAttribute(n, "labelRed", 221));
		getLabelXmlColor().setG(
		        XmlUtils.getIntAttribute(n, "labelGreen", 238));
		getLabelXmlColor().setB(
		        XmlUtils.getIntAttribute(n, "labelBlue", 255));

		// Missing width and height keep the current size, and setSize then fires a "size" event.
		int width = XmlUtils.getIntAttribute(n, "width", size.width);
		int height = XmlUtils.getIntAttribute(n, "height", size.height);
		setSize(new Dimension(width, height));
		final NodeList children = n.getChildNodes();
		// Only documentation elements in the model's namespace are read, and within them only
		// property elements. Each property becomes a new DocumentationProperty appended without a
		// name check or an event, so reading twice doubles the list.
		for (int i = 0, len = children.getLength(); i < len; ++i) {
			final Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
			        && "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
			        && "documentation".equals(node.getLocalName())) {
				NodeList propertyNodes = node.getChildNodes();
				for (int j = 0; j < propertyNodes.getLength(); j++) {
					Node property = propertyNodes.item(j);
					if (property.getNodeType() == Node.ELEMENT_NODE
					        && "http://www.talrero.com/bpm/2006/".equals(property.getNamespaceURI())
					        && "property".equals(property.getLocalName())) {
						IDocumentationProperty docProp = new DocumentationProperty();
						docProp.readXML((Element) property, info);
						documentationList.add(docProp);

					}
				}
			}

		}
	}

	public void writeXML(final Element n, IXMLSerializerInfo info)
	        throws WmException {
		// The name is written twice, as "name" and as "label". The description is written only
		// when it is non-empty.
		XmlUtils.addAttribute(n, "name", getName());
		XmlUtils.addAttribute(n, "label", getName());
		XmlUtils.addAttribute(n, "uid", getUid());
		XmlUtils.addAttribute(n, "Id", getID());
		XmlUtils.addAttributeIfNonNullAndNonEmpty(n,
		        "description", getDescription());
		XmlUtils.addAttribute(n, "red",
		        Integer.toString(getXmlColor().getR()));
		XmlUtils.addAttribute(n, "green",
		        Integer.toString(getXmlColor().getG()));
		XmlUtils.addAttribute(n, "blue",
		        Integer.toString(getXmlColor().getB()));
		XmlUtils.addAttribute(n, "labelRed",
		        Integer.toString(getLabelXmlColor().getR()));
		XmlUtils.addAttribute(n, "labelGreen",
		        Integer.toString(getLabelXmlColor().getG()));
		XmlUtils.addAttribute(n, "labelBlue",
		        Integer.toString(getLabelXmlColor().getB()));
		XmlUtils.addAttribute(n, "width",
		        Integer.toString(getSize().width));
		XmlUtils.addAttribute(n, "height",
		        Integer.toString(getSize().height));
		List<IDocumentationProperty> listDocProperty = getDocumentationProperties();
		// A documentation element is appended whenever the list is non-null, even if no property
		// qualifies. Properties whose value is null or empty are left out.
		if (listDocProperty != null) {
			ListIterator itr = listDocProperty.listIterator();
			Element docElem = n.getOwnerDocument().createElementNS(
			        "http://www.talrero.com/bpm/2006/", "documentation");
			for (; itr.hasNext();) {
				IDocumentationProperty field = (IDocumentationProperty) itr.next();
				if (field.getValue() != null && !field.getValue().equals("")) {
					Element propertyElement = docElem.getOwnerDocument().createElementNS(
					        "http://www.talrero.com/bpm/2006/", "property");
					field.writeXML(propertyElement, info);
					docElem.appendChild(propertyElement);
				}
			}
			n.appendChild(docElem);
		}
	}

	/**
	 * Produces the same attributes and documentation element as the two-argument writeXML.
	 */
	public void writeXML(final Element n, IXMLSerializerInfo info,
	        boolean wmFormat) throws WmException {
		XmlUtils.addAttribute(n, "name", getName());
		XmlUtils.addAttribute(n, "label", getName());
		XmlUtils.addAttribute(n, "uid", getUid());
		XmlUtils.addAttribute(n, "Id", getID());
		XmlUtils.addAttributeIfNonNullAndNonEmpty(n,
		        "description", getDescription());
		XmlUtils.addAttribute(n, "red",
		        Integer.toString(getXmlColor().getR()));
		XmlUtils.addAttribute(n, "green",
		        Integer.toString(getXmlColor().getG()));
		XmlUtils.addAttribute(n, "blue",
		        Integer.toString(getXmlColor().getB()));
		XmlUtils.addAttribute(n, "labelRed",
		        Integer.toString(getLabelXmlColor().getR()));
		XmlUtils.addAttribute(n, "labelGreen",
		        Integer.toString(getLabelXmlColor().getG()));
		XmlUtils.addAttribute(n, "labelBlue",
		        Integer.toString(getLabelXmlColor().getB()));
		XmlUtils.addAttribute(n, "width",
		        Integer.toString(getSize().width));
		XmlUtils.addAttribute(n, "height",
		        Integer.toString(getSize().height));
		List<IDocumentationProperty> listDocProperty = getDocumentationProperties();
		if (listDocProperty != null) {
			ListIterator itr = listDocProperty.listIterator();
			Element docElem = n.getOwnerDocument().createElementNS(
			        "http://www.talrero.com/bpm/2006/", "documentation");
			for (; itr.hasNext();) {
				IDocumentationProperty field = (IDocumentationProperty) itr.next();
				if (field.getValue() != null && !field.getValue().equals("")) {
					Element propertyElement = docElem.getOwnerDocument().createElementNS(
					        "http://www.talrero.com/bpm/2006/", "property");
					field.writeXML(propertyElement, info);
					docElem.appendChild(propertyElement);
				}
			}
			n.appendChild(docElem);
		}
	}

	/**
	 * @return getter for the name of the Swimlane
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Set the name of the Swimlane
	 * 
	 * @param name
	 *            of the swimlane
	 */
	@Override
	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		// A name change is reported under "label", the same word writeXML uses for the name's
		// second attribute.
		firePropertyChange("label", oldValue, name);
	}

	@Override
	public IXmlColor getColor() {
		// getColor and getXmlColor return the same object.
		return xmlColor;
	}

	@Override
	public void setColor(IXmlColor color) {
		IXmlColor old = this.xmlColor;
		this.xmlColor = color;
		// Replaces the whole color object; readXML, by contrast, edits the current object in
		// place.
		firePropertyChange("color", old, color);
	}

	/**
	 * Update the XmlColor with the given values
	 */
	private void updateXmlColor(int r, int g, int b) {
		getXmlColor().setR(r);
		getXmlColor().setG(g);
		getXmlColor().setB(b);
	}

	public IXmlColor getXmlColor() {
		return xmlColor;
	}

	@Override
	public IXmlColor getLabelColor() {
		return xmlLabelColor;
	}

	@Override
	public void setLabelColor(IXmlColor color) {
		IXmlColor old = this.xmlLabelColor;
		this.xmlLabelColor = color;
		firePropertyChange("labelColor", old, color);
	}

	/**
	 * Update the LabelXmlColor with the given values
	 */
	private void updateLabelXmlColor(int r, int g, int b) {
		getLabelXmlColor().setR(r);
		getLabelXmlColor().setG(g);
		getLabelXmlColor().setB(b);
	}

	public IXmlColor getLabelXmlColor() {
		return xmlLabelColor;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String prop, Object old, Object newValue) {
		// PropertyChangeSupport does not deliver the event when the old and new values are equal
		// and non-null.
		listeners.firePropertyChange(prop, old, newValue);
	}

	@Override
	public DefaultGuide getHorizontalGuide() {
		return horizontalGuide;
	}

	@Override
	public DefaultGuide getVerticalGuide() {
		return verticalGuide;
	}

	@Override
	public void setHorizontalGuide(DefaultGuide horizontal_guide) {
		// The guide is stored without firing an event.
		horizontalGuide = horizontal_guide;
	}

	@Override
	public String toString() {
		// Returns the name, which can be null after setName(null).
		return getName();
	}

	@Override
	public void addOutboundTransition(ILink conn) {
	}

	@Override
	public List<ILink> getIncomingTransitions() {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

	@Override
	public List<ILink> getOutgoingTransitions() {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any event received from an observed object is passed on unchanged to this lane's
		// listeners.
		listeners.firePropertyChange(evt);
	}

	@Override
	public IUid getUid() {
		return uid;
	}

	@Override
	public void setUid(IUid uid) {
		this.uid = uid;
	}

	@Override
	public void setUid(IUidGenerator generator) {
		// Draws the next uid of the swimlane prefix type from the given generator.
		setUid(generator.getNextUid(IUidGenerator.PrefixType.SWIMLANE));
	}

	@Override
	public void setID(String Id) {
		this.Id = Id;
	}

	@Override
	public String getID() {
		return Id;
	}

	/**
	 * Creates a copy of this swimlane.
	 * 
	 * @return A new clone of this with its own property notifier.
	 * @throws CloneNotSupportedException
	 */
	@Override
	protected Swimlane clone() throws CloneNotSupportedException {
		// The new instance gets its own PropertyChangeSupport. Location, colors, documentation and
		// size are copied through CloneUtil, while uid and pool are shared references.
		Swimlane sw2 = new Swimlane();
		sw2.name = name;
		sw2.location = CloneUtil.clone(location);
		sw2.description = description;

		sw2.uid = uid;
		sw2.pool = pool;
		sw2.xmlColor = CloneUtil.cloneXmlColor(xmlColor);

		if (documentationList != null)
			sw2.documentationList = CloneUtil
			        .cloneDocumentationPropeties(documentationList);
		// The label color goes through the setter, so the clone fires "labelColor"; it has no
		// listeners yet, so the event reaches no one.
		sw2
		        .setLabelColor(CloneUtil.cloneXmlColor(this.getLabelColor()));
		sw2.size = CloneUtil.clone(this.size);

		// DONT clone the listeners; this is a new clone, the voice/ears for
		// this model belongs to whoever contains this element
		return sw2;
	}

}
