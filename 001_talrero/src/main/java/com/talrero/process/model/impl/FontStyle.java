/*
 * Holds a diagram font's family, size, colour and bold and italic flags, and reports each setter
 * change to registered property-change listeners. readXML loads these values from the attributes
 * of the element it is given and from any namespaced fontColor child, going through the setters so
 * listeners hear each load. writeXML builds a new fontData element in the same namespace carrying
 * the same attributes and child, and appends it to the given parent. A null family, a null colour
 * or a size of -1 counts as unset and is left out when writing.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlColor;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IFontStyle;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Font style in a diagram
 */
public class FontStyle implements IFontStyle, IXmlTags {
	private String fontFamily = null;
	/**
	 * -1 means no size is set: writeXML omits the attribute, and readXML falls back to -1 when the
	 * attribute is absent.
	 */
	private int fontSize = -1;
	private IXmlColor fontColor = null;
	private boolean boldFont = false;
	private boolean italicFont = false;
	
	/**
	 * Marked transient and not copied by clone, so a clone starts with no listeners.
	 */
	protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		String oldFontFamily = this.fontFamily;
		this.fontFamily = fontFamily;
		// PropertyChangeSupport sends no event when the old and new values are equal and non-null,
		// so setting the same value again is silent.
		firePropertyChange("fontFamily", oldFontFamily, this.fontFamily);
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		int oldFontSize = this.fontSize;
		this.fontSize = fontSize;
		firePropertyChange("fontSize", oldFontSize, this.fontSize);
	}

	public boolean isBoldFont() {
		return boldFont;
	}

	public void setIsBoldFont(boolean boldFont) {
		boolean oldBoldFont = this.boldFont;
		this.boldFont = boldFont;
		firePropertyChange("boldFont", oldBoldFont, this.boldFont);
	}

	public boolean isItalicFont() {
		return italicFont;
	}

	public void setIsItalicFont(boolean italicFont) {
		boolean oldItalicFont = this.italicFont;
		this.italicFont = italicFont;
		firePropertyChange("italicFont", oldItalicFont, this.italicFont);
	}

	public IXmlColor getFontColor() {
		return fontColor;
	}

	/**
	 * Sets the font color using an r,g,b triplet.
	 * 
	 * @param r
	 *            the red component for the color
	 * @param g
	 *            the green component for the color
	 * @param b
	 *            the blue component for the color
	 */
	public void setFontColor(int r, int g, int b) {
		IXmlColor oldFontColor = this.fontColor;
		// Each call stores a fresh XmlColor, and the previous one (possibly null) goes out as the
		// event's old value.
		this.fontColor = new XmlColor(r, g, b);
		firePropertyChange("fontColor", oldFontColor, this.fontColor);
	}
	
	public void readXML(Element parent, IXMLSerializerInfo serializerInfo)
	throws WmException {
    // DOM getAttribute returns an empty string for a missing attribute, so the family becomes ""
    // rather than null, and writeXML will then write it out.
    setFontFamily(parent.getAttribute("fontFamily"));
    setFontSize(XmlUtils.getIntAttribute(parent, "fontSize", -1));
    setIsBoldFont(XmlUtils.getBooleanAttribute(parent, "boldFont", false));
    setIsItalicFont(XmlUtils.getBooleanAttribute(parent, "italicFont", false));
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Text and comment nodes are skipped, which makes the Element cast below valid.
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      // Only fontColor children in this namespace are used; if there are several, each one calls
      // setFontColor and the last one wins. A missing red, green or blue attribute reads as 0.
      if ("http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())) {
        if ("fontColor".equals(child.getLocalName())) {
          Element color = (Element) child;
          setFontColor(XmlUtils.getIntAttribute(color, "red", 0), XmlUtils.getIntAttribute(color, "green", 0),
                  XmlUtils.getIntAttribute(color, "blue", 0));
        }
      }
    }
	}

    public void writeXML(Element parent, IXMLSerializerInfo serializerInfo)
		throws WmException
    {
        Document doc = parent.getOwnerDocument();
        Element data = doc.createElementNS("http://www.talrero.com/bpm/2006/", "fontData");
        if (getFontFamily() != null) {
          data.setAttribute("fontFamily", getFontFamily());
        }
        if (getFontSize() != -1) {
          data.setAttribute("fontSize", Integer.toString(getFontSize()));
        }
        // Both flags are always written, so reading the element back restores them even when
        // false.
        data.setAttribute("boldFont", Boolean.toString(isBoldFont()));
        data.setAttribute("italicFont", Boolean.toString(isItalicFont()));
        if (getFontColor() != null) {
          Element color = data.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "fontColor");
          XmlUtils.addAttribute(color, "red", Integer.toString(getFontColor().getR()));
          XmlUtils.addAttribute(color, "green", Integer.toString(getFontColor().getG()));
          XmlUtils.addAttribute(color, "blue", Integer.toString(getFontColor().getB()));
          data.appendChild(color);
        }
        parent.appendChild(data);
	}
    
    public IFontStyle clone() {
        FontStyle newStyle = new FontStyle();
        // The clone gets its own XmlColor built from the r, g and b values instead of sharing this
        // object's colour.
        if (fontColor == null) {
            newStyle.fontColor = null;
        }
        else {
            newStyle.fontColor = new XmlColor(fontColor.getR(),fontColor.getG(),fontColor.getB());                    
        }
        newStyle.fontFamily = fontFamily;
        newStyle.fontSize = fontSize;
        newStyle.boldFont = boldFont;
        newStyle.italicFont = italicFont;
        return newStyle;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    	listeners.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    	listeners.removePropertyChangeListener(listener);
    }
    
    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
    	listeners.firePropertyChange(property, oldValue, newValue);
	}
    
    /**
     * The old value is always null, so PropertyChangeSupport sends the event even when info is the
     * same as before.
     */
    protected void fireStructureChange(String property, Object info) {
    	listeners.firePropertyChange(property, null, info);
	}
    
}
