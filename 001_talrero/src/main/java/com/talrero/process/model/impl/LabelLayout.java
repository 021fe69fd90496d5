/*
 * Holds the position, size, color and font of a text label attached to a connection line, and
 * reads and writes these as attributes of one XML element. The layout subscribes to both its text
 * model and its font style, and propertyChange re-fires their events from this object, so a
 * label's listeners need not watch either one. Condition-related events are renamed to "text" on
 * the way through. A location of (-1,-1) marks the default position and is never stored.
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
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.ILabelLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LabelLayout implements ILabelLayout, IXmlTags{
	/**
	 * Mutable color object. updateXmlColor changes its components in place, so a caller holding
	 * the returned object sees the change. The initial components match the defaults readXML uses.
	 */
	private IXmlColor xmlColor = new XmlColor(255, 196, 0);

	/**
	 * -1 in width or height means unset; readXML also falls back to -1 when an attribute is
	 * missing.
	 */
	private Dimension size = new Dimension(-1,-1);

	/**
	 * (-1,-1) is the default-location sentinel; setLocation keeps the previous point instead of
	 * storing it.
	 */
	private Point location = new Point(-1,-1);

	private Object textModel;
	
	private IFontStyle fontStyle;

	/**
	 * Set by setLocation, but readXML then overrides it from the defaultLocation attribute.
	 */
	private boolean isDefaultLocation = true;

	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String prop, Object old, Object newValue) {
		listeners.firePropertyChange(prop, old, newValue);
	}	
	public LabelLayout(Object textModel) {
		setTextModel(textModel);
	}

	public LabelLayout() {
	}

	public Object getTextModel() {
		return textModel;
	}

	/**
	 * The model must be a non-null IConnectionLine, since it is cast without a check.
	 * Unsubscribing from the old model first keeps the label from relaying events of a line it no
	 * longer belongs to.
	 */
	public void setTextModel(Object textModel) {
		Object old = this.textModel;
		if (old != null)
			((IConnectionLine) old).removePropertyChangeListener(this);
		this.textModel = textModel;
		((IConnectionLine) this.textModel).addPropertyChangeListener(this);
		firePropertyChange("textModel", old, textModel);
	}

	/**
	 * On first access this creates a default FontStyle through setFontStyle, so listeners get a
	 * fontStyle event whose old value is null.
	 */
	public IFontStyle getFontStyle() {
		if(fontStyle==null)
			setFontStyle(new FontStyle());
		return fontStyle;
	}

	/**
	 * The new style must be non-null, because the layout subscribes to it right away.
	 */
	public void setFontStyle(IFontStyle fontStyle) {
		IFontStyle old = this.fontStyle;
		if(old!=null)
			old.removePropertyChangeListener(this);
		this.fontStyle = fontStyle;
		this.fontStyle.addPropertyChangeListener(this);
		firePropertyChange("fontStyle", old, this.fontStyle);
	}

	public IXmlColor getColor() {
		return xmlColor;
	}

	public void setColor(IXmlColor color) {
		IXmlColor old = this.xmlColor;
		this.xmlColor = color;

		firePropertyChange("color", old, color);
	}


	/**
	 * Writes into the existing color object instead of replacing it, so no color event is fired.
	 */
	private void updateXmlColor(int r, int g, int b) {
		getXmlColor().setR(r);
		getXmlColor().setG(g);
		getXmlColor().setB(b);
	}

	public IXmlColor getXmlColor() {
		return xmlColor;
	}


	public Point getLocation() {
		return location;
	}

	public Dimension getSize() {
		return size;
	}

	/**
	 * Example: (-1,-1) leaves the stored point unchanged and only sets isDefaultLocation to true.
	 * (0,-1) is stored, because just one coordinate has to differ from -1. With fLinkChanged false
	 * the change is silent.
	 */
	public void setLocation(Point location, boolean fLinkChanged) {
		Point old = this.location;
		if (location.x != -1 || location.y != -1) {
			this.location = location;
			isDefaultLocation = false;
		} else {                       // default location
			isDefaultLocation = true;
		}
		if (fLinkChanged)
			firePropertyChange("location", old, this.location);		
	}

	public void setLocation(Point location) {
		setLocation(location, true);
	}

	public void setSize(Dimension size) {
		Dimension old = this.size;
		this.size = size;
		firePropertyChange("size", old, size);
	}

	public void setIsDefaultLocation(boolean isDefaultLocation) {
		this.isDefaultLocation = isDefaultLocation;
	}

	public boolean isDefaultLocation() {
		return isDefaultLocation;
	}

	/**
	 * Receives events from the text model and the font style, and re-fires each one with this
	 * layout as the source.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// condition changes are forwarded as a change of the label text
		if(event.getSource() instanceof ICondition || event.getPropertyName().startsWith("condition")) {
			firePropertyChange("text", event.getOldValue(), event.getNewValue());
		}else {
			firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
		}
	}

	public void readXML(Element element, IXMLSerializerInfo serializerInfo) throws WmException {
		int x = XmlUtils.getIntAttribute(element, "x", 0);
		int y = XmlUtils.getIntAttribute(element, "y", 0);
		int width = XmlUtils.getIntAttribute(element, "width", -1);
		int height = XmlUtils.getIntAttribute(element, "height", -1);
		setSize(new Dimension(width, height));
		setLocation(new Point(x,y));
		// This must run after setLocation, because storing (x,y) sets the flag to false. x and y
		// default to 0, not -1, so a missing point still counts as stored until this line restores
		// the saved flag, which defaults to true.
		setIsDefaultLocation(XmlUtils.getBooleanAttribute(element, "defaultLocation", true));

		int r = XmlUtils.getIntAttribute(element, "red", 255);
		int g = XmlUtils.getIntAttribute(element, "green", 196);
		int b = XmlUtils.getIntAttribute(element, "blue", 0);
		updateXmlColor(r, g, b);
		NodeList nodeList = element.getChildNodes();
		for (int i = 0, n = nodeList.getLength(); i < n; i++) {
			Node child = nodeList.item(i);
			// Text and other non-element children are skipped; only a fontData element in the
			// given namespace is read.
			if (child.getNodeType() != Node.ELEMENT_NODE) {
			}else if("http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI()) && "fontData".equals(child.getLocalName())) {
				// The field is assigned directly rather than through setFontStyle, so loading
				// fires no fontStyle event.
				fontStyle = new FontStyle();
				fontStyle.readXML(((Element)child), serializerInfo);
				fontStyle.addPropertyChangeListener(this);
			}
		}
	}

	public void writeXML(Element element, IXMLSerializerInfo serializerInfo) throws WmException {
		XmlUtils.addAttribute(element, "red", Integer.toString(getXmlColor().getR()));
		XmlUtils.addAttribute(element, "green", Integer.toString(getXmlColor().getG())); 
		XmlUtils.addAttribute(element, "blue", Integer.toString(getXmlColor().getB()));
		XmlUtils.addAttribute(element, "x", Integer.toString(getLocation().x));
		XmlUtils.addAttribute(element, "y", Integer.toString(getLocation().y));
		XmlUtils.addAttribute(element, "width", Integer.toString(getSize().width));
		XmlUtils.addAttribute(element, "height", Integer.toString(getSize().height));
		XmlUtils.addAttribute(element, "defaultLocation", isDefaultLocation);
		// getFontStyle creates a default style when none was set, so the font style's writeXML is
		// called for every label.
		getFontStyle().writeXML(element, serializerInfo);
	}

	/**
	 * The label takes no part in guides or transitions: these getters return null, and the setters
	 * ignore their argument.
	 */
	public DefaultGuide getHorizontalGuide() {
		return null;
	}

	public DefaultGuide getVerticalGuide() {
		return null;
	}

	public void setHorizontalGuide(DefaultGuide guide) {
	}

	public void setVerticalGuide(DefaultGuide guide) {
	}

	public void addOutboundTransition(ILink link) {
	}

	public List<ILink> getIncomingTransitions() {
		return null;
	}

	public List<ILink> getOutgoingTransitions() {
		return null;
	}

	@Override
	protected LabelLayout clone() throws CloneNotSupportedException {
		// Color, size and location are rebuilt as new objects, so the copy can change them without
		// touching this label. The text model is the same object, and setTextModel makes the copy
		// a second listener on it. This label's listeners are not copied.
		LabelLayout copy = new LabelLayout();
		copy.xmlColor = new XmlColor(xmlColor.getR(), xmlColor.getG(), xmlColor.getB());
		copy.size = new Dimension(size.width, size.height);
		copy.location = new Point(location.x, location.y);
		copy.isDefaultLocation = isDefaultLocation;
		if (fontStyle != null)
			copy.setFontStyle(fontStyle.clone());
		if (textModel != null)
			copy.setTextModel(textModel);
		return copy;
	}
}
