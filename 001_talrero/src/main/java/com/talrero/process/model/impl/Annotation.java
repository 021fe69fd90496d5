/*
 * Models a text note on the canvas, with a name, location, size, fill colour and font style, kept
 * inside a container that issues its uid. Placing it with setParentContainer assigns a uid and a
 * random UUID id where needed. readXML and writeXML map these fields to attributes of one element,
 * with the font style in a child fontData element. Setters fire property changes, and font style
 * changes are relayed to this annotation's own listeners because it listens to its font style. It
 * takes no part in links.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlColor;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An annotation with URI data.
 * This class inherits WEBMETHODS IModelerConstants for serialization purposes.
 * 
 */
public class Annotation 
	implements IAnnotation, IXmlTags, IXMLSerializable, IModelerConstants,
			   PropertyChangeListener {
	
	private IContainer parent;
	private String name;
	private Dimension size = new Dimension(-1,-1);
	private Point location = new Point(-1,-1);
	/**
	 * uid is drawn from the container's generator with the ANNOTATION prefix; Id is a separate
	 * UUID string. Both are written to XML.
	 */
	protected IUid uid = null;
	protected String Id=null;
	//Text for the annotation (shown directly on the canvas)
	private String text; 
	/**
	 * Default fill colour, also the fallback readXML uses for each missing colour attribute.
	 */
	private IXmlColor xmlColor = new XmlColor(255, 196, 0);
	/**
	 * Created by getFontStyle on first use when none was read; while set, this annotation is
	 * registered as its listener.
	 */
	private IFontStyle fontStyle;
	
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
    /**
     * Gets the text for the annotation
     */
    public String getText() {
        return text;
    }

	/**
	 * Sets the text/comment for the annotation
	 * @param text to set
	 */
    public void setText(String text) {
    	String old = this.text;
        this.text = text;
        firePropertyChange("text", old, text);
    }
	
	/**
	 * Adopt this child if possible under the given container.
	 * @param parent the container to adopt
	 */
	public void adoptParent(IContainer parent) {		
		// A null parent only clears the field, because setParentContainer dereferences the parent.
		if (parent != null)
			setParentContainer(parent);
		else
			this.parent = null;
	}

	
	/**
	 * Gets the name associated with the annotation. 
	 * The name is usually shown in a tree.
	 * @return name
	 */
	public String getName() {
		return name;
	}
	
	public IContainer getParentContainer() {
		return parent;
	}
	
	public void setParent(IContainer parent) {
		adoptParent(parent);
	}
	
	
	
	
	public String getToolTip() {
        return null;
        }
	
	public void setName(String name) {
    	String old = this.name;
        this.name = name;
        // Fires under the property name label, not name.
        firePropertyChange("label", old, name);
    }
	
	/**
	 * Sets the parent container, assigning a new uid and id where needed.
	 * @param parent the new parent container
	 */
	public void setParentContainer(IContainer parent) {
	this.parent = parent;
		// The existing uid is kept only when the container's master steps map is non-empty and
		// lacks it as a key; otherwise a new uid is drawn from the container's generator.
		if(getUid() != null){
			
			if(parent.getMasterStepsMap().isEmpty()){
			
				setUid(getParentContainer().getUidGenerator());
	
			}
			else if(parent.getMasterStepsMap().containsKey(getUid())){
				setUid(getParentContainer().getUidGenerator());
			}
		}
		else{
		setUid(getParentContainer().getUidGenerator());
				
		}

		// An existing Id survives a move between containers; only a missing one gets a random
		// UUID.
		if(getID()==null){
	        setID(UUID.randomUUID().toString());
		}
	
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	protected void firePropertyChange(String prop, Object old, Object newValue) {
		listeners.firePropertyChange(prop, old, newValue);
	}

	
		
	/* (non-Javadoc)
	 * @see com.talrero.core.xml.IXMLSerializable#readXML(org.w3c.dom.Element, com.talrero.core.xml.IXMLSerializerInfo)
	 */
	public void readXML(Element el, IXMLSerializerInfo info) throws WmException {
		setName(el.getAttribute("name"));
		setText(el.getAttribute("text"));
		// A missing or empty uid attribute draws a new uid from the parent container, so the
		// parent must be set before reading.
		if(el.getAttribute("uid")!=null && !el.getAttribute("uid").equals(""))
		setUid(new Uid(el.getAttribute("uid")));
		else
			setUid(getParentContainer().getUidGenerator());
		if(el.getAttribute("Id")!=null && !el.getAttribute("Id").equals(""))
			setID(el.getAttribute("Id"));
		else
			setID(UUID.randomUUID().toString());
		// Missing geometry attributes give position 0,0 and size -1,-1.
		int x = XmlUtils.getIntAttribute(el, "x", 0);
		int y = XmlUtils.getIntAttribute(el, "y", 0);
		int width = XmlUtils.getIntAttribute(el, "width", -1);
		int height = XmlUtils.getIntAttribute(el, "height", -1);
		setSize(new Dimension(width, height));
		setLocation(new Point(x,y));
		// Colour defaults match the field's initial colour. The existing colour object is changed
		// in place, bypassing setColor, so this annotation fires no color event.
		getXmlColor().setR(XmlUtils.getIntAttribute(el, "red", 255));
		getXmlColor().setG(XmlUtils.getIntAttribute(el, "green", 196));
		getXmlColor().setB(XmlUtils.getIntAttribute(el, "blue", 0));
		
		NodeList nl = el.getChildNodes();
		int count = nl.getLength();
		for(int j=0;j<count;j++) {
			org.w3c.dom.Node node = nl.item(j);
			if(node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) 
			{
				// Only element children named fontData in this namespace are read; with several,
				// the last one wins. The new style is hooked to this annotation so its later
				// changes are relayed.
				if ("http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) {
					if ("fontData".equals(node.getLocalName())) {
						fontStyle = new FontStyle();
						fontStyle.readXML((Element) node, info);
						fontStyle.addPropertyChangeListener(this);
					}
				}
				
			}
		}
	}

	
	
	
	/**
	 *write of IXMLSerializable
	 */
	public void writeXML(Element el, IXMLSerializerInfo info) throws WmException
	{
		XmlUtils.addAttribute(el, "name", getName());
		XmlUtils.addAttribute(el, "text", getText());
		// A uid is generated on write if none exists, which needs a parent container.
		if(getUid()==null)	
		setUid(getParentContainer().getUidGenerator());
		XmlUtils.addAttribute(el,"uid",getUid());
		XmlUtils.addAttribute(el,"Id",getID());
		
		XmlUtils.addAttribute(el, "red", Integer.toString(getXmlColor().getR()));
		XmlUtils.addAttribute(el, "green", Integer.toString(getXmlColor().getG()));
		XmlUtils.addAttribute(el, "blue", Integer.toString(getXmlColor().getB()));
		// A new annotation never read or moved writes its -1,-1 defaults for position and size.
		XmlUtils.addAttribute(el, "x",Integer.toString(getLocation().x));
		XmlUtils.addAttribute(el, "y", Integer.toString(getLocation().y));
		XmlUtils.addAttribute(el, "width", Integer.toString(getSize().width));
		XmlUtils.addAttribute(el, "height", Integer.toString(getSize().height));
		// getFontStyle creates a default style if none exists, and the style writes itself onto
		// the same element.
		getFontStyle().writeXML(el, info);
	}

	public IXmlColor getColor() {
		return xmlColor;
	}
	public void setColor(IXmlColor value) {
		IXmlColor old = this.xmlColor;
		
		this.xmlColor = value;
		
		firePropertyChange("color", old, value);
	
	}
    private void updateXmlColor(int red, int green, int blue) {
		getXmlColor().setR(red);
		getXmlColor().setG(green);
		getXmlColor().setB(blue);
	}
    public IXmlColor getXmlColor() {
		return this.xmlColor;
	}
	/**
	 * Guides are not kept for annotations: the getters return null and the setters ignore their
	 * argument.
	 */
	public DefaultGuide getHorizontalGuide() {
		return null;
	}

	public DefaultGuide getVerticalGuide() {
		return null;
	}

	public void setHorizontalGuide(DefaultGuide horizontalGuide) {
		//do nothing
	}

	public void setVerticalGuide(DefaultGuide verticalGuide) {
		//do nothing
	}

	public Point getLocation() {
		return this.location ;
	}

	public Dimension getSize() {
		return this.size;
	}

	/**
	 * Stores the caller's Point as is, so mutating it later moves the annotation without an event.
	 */
	public void setLocation(Point p) {
		Point old = this.location;
		this.location = p;
		this.firePropertyChange("location", old, p);
	}

	public void setSize(Dimension d) {
		Dimension old = this.size;
		this.size = d;
		this.firePropertyChange("size", old, d);
	}

	public void addOutboundTransition(ILink l) {
		//do nothing
	}

	/**
	 * Both transition lists are null rather than empty; callers must check before iterating.
	 */
	public List<ILink> getIncomingTransitions() {
		//do nothing
		return null;
	}

	public List<ILink> getOutgoingTransitions() {
		//Annotation is not bound through Link
		return null;
	}
	
	/**
	 * clone
	 */
	protected Annotation clone()  throws CloneNotSupportedException {
		// Size and location are copied into new objects and the colour through CloneUtil, so
		// changing them on the clone leaves the original as it was. The clone starts with its own
		// empty listener support.
		Annotation result = new Annotation() ;
		result.parent = parent;
		result.name = name ;
		if (size!=null) {
			Dimension size2 =  new Dimension() ;
			size2.height=size.height;
			size2.width=size.width;

			result.size = size2;
		}
		if (location!=null) {
			Point location2=new Point();
			location2.x=location.x;
			location2.y=location.y;
			result.location = location2 ;
		}
		result.uid = uid ;
		result.text = text ;


		result.xmlColor = CloneUtil.cloneXmlColor(xmlColor) ;

		return result ;
	}	
	public IContainer getParent() {
		return this.parent;
	}
	
	/**
	 * Replaces any previous uid with the generator's next ANNOTATION uid and fires no event.
	 */
	public void setUid(IUidGenerator uidGen) {
		uid = uidGen.getNextUid(IUidGenerator.PrefixType.ANNOTATION);
		
	}
	public IUid getUid() {
		return uid;
	}
	public void setUid(IUid uid) {
		this.uid = uid;
	}

	public String getID() {
		return Id;
	}

	public void setID(String iD) {
		this.Id = iD;
	}

	public IFontStyle getFontStyle() {
		if (this.fontStyle == null ) setFontStyle(new FontStyle());
		return fontStyle;
	}

	/**
	 * Moves the listener registration from the old style to the new one, so only the current
	 * style's changes are relayed. The argument must not be null.
	 */
	public void setFontStyle(IFontStyle fontStyle) {
		IFontStyle old = this.fontStyle;
		if (old!=null) {
			old.removePropertyChangeListener(this);
		}
		
		this.fontStyle = fontStyle;
		this.fontStyle.addPropertyChangeListener(this);
		this.firePropertyChange("fontStyle", old, this.fontStyle);
	}

	/**
	 * Relays font style events under their own property names. PropertyChangeSupport drops events
	 * whose old and new values are equal and non-null.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
	}
	
}
