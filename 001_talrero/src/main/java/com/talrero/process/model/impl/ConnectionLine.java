package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink;
import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlChildNodeUtils;
import com.talrero.core.xml.XmlColor;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.ConnectionBendpoint;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.ILabelLayout;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides an abstract base implementation for attributes and operations that
 * all connection line objects have.
 * 
 */
public abstract class ConnectionLine implements IXmlTags {

	private IUid uid;

	private String Id = null;

	private IUid sourceStepUid;

	private IUid targetStepUid;

	private Object sourceTerminal;

	private Object targetTerminal;

	private Object lineShape;

	private String description;

	private String name;

	public String uidString;

	private ILabelLayout labelLayout;

	protected Point sourceLocation;

	protected Point targetLocation;

	private IXmlColor xmlColor = new XmlColor(0, 0, 0);

	// Provides event notifications when properties of a connection line change.
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private List<ConnectionBendpoint> bendpoints;

	// Holds the tool specific ID.
	private String toolSpecificID = null;

	/**
	 * Adds a property change listener to this connection line.
	 * 
	 * @param listener
	 *            A listener that is interested in this connection line's
	 *            property changes.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a property change listener from this connection line.
	 * 
	 * @param listener
	 *            Listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Notifies all listeners when properties of a connection line
	 * (source/targetLocation, lineShape, connectionName, sourceStep or
	 * targetStep) objects have changed. In other words, handles and reports the
	 * firing event for a specific property.
	 * 
	 * @param propertyName
	 *            - the name of the property that was changed
	 * @param oldValue
	 *            - the property's value before the change
	 * @param newValue
	 *            - the property's value after the change
	 */

	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * @return The connection line name. This is built from the source and
	 *         target step names when both are defined; otherwise it is the
	 *         line's uid.
	 */
	public String getName() {
		// The stored name is recomputed on every call, so a value passed to setName is overwritten
		// here; the uid is the fallback when either end step is missing, and getUid must not be
		// null at this point.
		name = getUid().toString();

		if (getSource() != null && getTarget() != null) {
			// If the connections source/target are defined, then use them to
			// construct a name.
			name = Messages
					.getString(
							"ConnectionLine.transitionTitle", new Object[] { getSource().getName(), getTarget().getName() }); //$NON-NLS-1$
		}

		return name;
	}

	/**
	 * @return the xmlColor
	 */
	public IXmlColor getColor() {
		return this.xmlColor;
	}

	/**
	 * @param color
	 *            the xmlColor to set
	 */
	public void setColor(IXmlColor color) {
		IXmlColor oldValue = this.xmlColor;
		this.xmlColor = color;

		firePropertyChange("color", oldValue, color); //$NON-NLS-$
	}

	/**
	 * Updates the color based on the rgb values
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	protected void updateXmlColor(int r, int g, int b) {
		this.getXmlColor().setR(r);
		this.getXmlColor().setG(g);
		this.getXmlColor().setB(b);
	}

	/**
	 * @return the xmlColor
	 */
	public IXmlColor getXmlColor() {
		return this.xmlColor;
	}

	/**
	 * Sets the connection line name.
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The description of the connection line.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description of the connection line.
	 * 
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		String oldDescription = getDescription();
		this.description = description;
		firePropertyChange("conditionDescription", oldDescription, this.description); //$NON-NLS-$
	}

	/**
	 * Sets the source terminal (e.g., left, right, top, bottom, etc.) of the
	 * connection line.
	 * 
	 * @param sourceTerminal
	 *            An object that represents the terminal you want to set.
	 */
	public void setSourceTerminal(Object sourceTerminal) {
		Object oldSourceTerminal = this.sourceTerminal;
		this.sourceTerminal = sourceTerminal;
		firePropertyChange("sourceTerminal", null, this.sourceTerminal); //$NON-NLS-$
	}

	/**
	 * Sets the target terminal(the point where a connection line links and
	 * flows into a target step) of the connection line.
	 * 
	 * @param targetTerminal
	 *            An object that represents the target terminal you want to set.
	 */
	public void setTargetTerminal(Object targetTerminal) {
		Object oldTargetTerminal = this.targetTerminal;
		this.targetTerminal = targetTerminal;
		firePropertyChange("targetTerminal", null, this.targetTerminal); //$NON-NLS-$
	}

	/**
	 * Gets the source terminal (e.g., left, right, top, bottom, etc.) of the
	 * connection line.
	 * 
	 * @return An object that represents the source terminal.
	 */
	public Object getSourceTerminal() {
		return sourceTerminal;
	}

	/**
	 * Gets the target terminal (e.g., left, right, top, bottom, etc.) of the
	 * connection line.
	 * 
	 * @return An object that represents the target terminal.
	 */
	public Object getTargetTerminal() {
		return targetTerminal;
	}

	/**
	 * @return Gets the source location (x, y pair) of the connection line.
	 */
	public Point getSourceLocation() {
		return sourceLocation;
	}

	/**
	 * @return Gets the target location (x, y pair) of the connection line.
	 */
	public Point getTargetLocation() {
		return targetLocation;
	}

	/**
	 * Sets the source location of the connection line.
	 * 
	 * @param x
	 *            - The x value to set.
	 * @param y
	 *            - The y value to set.
	 */
	public void setSourceLocation(int x, int y) {
		Point oldSourceLocation = this.sourceLocation;
		this.sourceLocation = new Point(x, y);
		firePropertyChange("sourceLocation", oldSourceLocation, this.sourceLocation); //$NON-NLS-$
	}

	/**
	 * Sets the target location of the connection line.
	 * 
	 * @param x
	 *            - The x value to set.
	 * @param y
	 *            - The y value to set.
	 */
	public void setTargetLocation(int x, int y) {
		Point oldTargetLocation = this.targetLocation;
		this.targetLocation = new Point(x, y);
		firePropertyChange("targetLocation", oldTargetLocation, this.targetLocation); //$NON-NLS-$
	}

	/**
	 * @return the labelLayout
	 */
	public ILabelLayout getLabelLayout() {
		if (labelLayout == null) {
			setLabelLayout(new LabelLayout(this));
		}
		return labelLayout;
	}

	/**
	 * @param labelLayout
	 *            the labelLayout to set
	 */
	public void setLabelLayout(ILabelLayout labelLayout) {
		this.labelLayout = labelLayout;
		this.labelLayout.setTextModel(this);
	}

	/**
	 * Sets the connection line shape of this connection line object.
	 * 
	 * @param lineShape
	 *            - Can be a straight line between two points, a broken line
	 *            between two points, or a complex line between two points.
	 */
	public void setLineShape(Object lineShape) {
		Object oldLineShape = getLineShape();
		this.lineShape = lineShape;
		firePropertyChange("connectionLineShape", oldLineShape, lineShape); //$NON-NLS-$
	}

	/**
	 * @return The connection line shape of the connection line.
	 */
	public Object getLineShape() {
		return lineShape;
	}

	/**
	 * @return The uid of this line object.
	 */
	public IUid getUid() {
		return uid;
	}

	/**
	 * Sets the uid for this line object.
	 * 
	 * @param uid
	 *            - The uidValue to set.
	 */
	public void setUid(IUid uid) {
		this.uid = uid;
		uidString = uid.toString();
	}

	/**
	 * @return The Id of this line object.
	 */
	public String getID() {
		return Id;
	}

	/**
	 * Sets the Id for this line object.
	 * 
	 * @param uidValue
	 *            - The Id to set.
	 */
	public void setID(String uidValue) {
		this.Id = uidValue;
	}

	/**
	 * @return Source's Uid.
	 */
	protected IUid getSourceStepUid() {
		return sourceStepUid;
	}

	/**
	 * Sets the source uid for this line object.
	 * 
	 * @param sourceStepUid
	 *            - The uidValue to set.
	 */
	protected void setSourceStepUid(IUid sourceStepUid) {
		this.sourceStepUid = sourceStepUid;
	}

	/**
	 * @return Target's Uid.
	 */
	protected IUid getTargetStepUid() {
		return targetStepUid;
	}

	/**
	 * Sets the target uid for this line object.
	 * 
	 * @param targetStepUid
	 *            - The uidValue to set.
	 */
	protected void setTargetStepUid(IUid targetStepUid) {
		this.targetStepUid = targetStepUid;
	}

	/**
	 * Generates the line's UID.
	 * 
	 * @param generator
	 *            Uid generator that provides the next uid.
	 */
	public void setUid(IUidGenerator generator) {
		setUid(generator.getNextUid(IUidGenerator.PrefixType.TRANSITION));
	}

	/**
	 * @return Source's name.
	 */
	public String getSourceLabel() {
		return getSource().getName();
	}

	/**
	 * @return Target's name.
	 */
	public String getTargetLabel() {
		return getTarget().getName();
	}

	/**
	 * Inserts a new bendpoint into a line object
	 * 
	 * @param index
	 *            - the index in the list of bendpoints of the new bendpoint
	 * @param bendpoint
	 *            - the bendpoint
	 */
	public void insertBendpoint(int index, ConnectionBendpoint bendpoint) {

		if (bendpoint != null) {
			getBendpoints().add(index, bendpoint);
			firePropertyChange("bendpoint", null, bendpoint); //$NON-NLS-$
		}
	}

	/**
	 * Removes bendpoint from line object
	 * 
	 * @param index
	 *            - the index in the list of bendpoints of the bendpoint you
	 *            wish to remove.
	 */
	public void removeBendpoint(int index) {
		ConnectionBendpoint bendpoint = getBendpoints().get(index);
		getBendpoints().remove(index);
		firePropertyChange("bendpoint", bendpoint, null); //$NON-NLS-$
	}

	/**
	 * Replaces a bendpoint.
	 * 
	 * @param index
	 *            - the index in the list of bendpoints.
	 * @param bendpoint
	 *            The bendpoint.
	 */
	public void setBendpoint(int index, ConnectionBendpoint bendpoint) {
		if (bendpoint != null) {
			getBendpoints().set(index, bendpoint);
			firePropertyChange("bendpoint", null, bendpoint); //$NON-NLS-$
		}
	}

	/**
	 * Sets bendpoints.
	 * 
	 * @param bendpoints
	 *            - List of Bendpoints to set.
	 */
	public void setBendpoints(List<ConnectionBendpoint> bendpoints) {
		this.bendpoints = bendpoints;
		firePropertyChange("bendpoint", null, this.bendpoints); //$NON-NLS-$
	}

	/**
	 * Gets and returns a list of stored bendpoints. If the list in bendpoints is
	 * null, a new linked list is all set up to store the data and is returned
	 * 
	 * @return LinkedList of the bendpoints
	 */
	public List<ConnectionBendpoint> getBendpoints() {
		if (bendpoints == null)
			bendpoints = new LinkedList<ConnectionBendpoint>();
		return bendpoints;
	}

	public abstract IStep getSource();

	public abstract IStep getTarget();

	private String getXYString(Point point) {

		if (point != null) {
			return point.x + "," + point.y; //$NON-NLS-$
		}

		return "-1,-1"; //$NON-NLS-$
	}

	/**
	 * @see com.talrero.core.xml.IXmlSerializer
	 */
	public void readXML(Element element, IXMLSerializerInfo info) {

		// The uid is read first so that getName and any listeners fired by the later setters
		// already see this line's uid.
		setUid(Uid.readXmlAttribute(element, "uid")); //$NON-NLS-$
		
		// Use the Id attribute when present.
		if (element.getAttribute("Id") != null && !element.getAttribute("Id") .equals("")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			setID(element.getAttribute("Id")); //$NON-NLS-$
		} else
			//generate unique ID for ID attribute
		{
			setID(UUID.randomUUID().toString());
		}

		setSourceStepUid(Uid.readXmlAttribute(element, "source")); //$NON-NLS-$
		setTargetStepUid(Uid.readXmlAttribute(element, "target")); //$NON-NLS-$

		// Read the XML color attribute.
		this.getXmlColor().setR(XmlUtils.getIntAttribute(element, "red", 0)); //$NON-NLS-$
		this.getXmlColor().setG(XmlUtils.getIntAttribute(element, "green", 0)); //$NON-NLS-$
		this.getXmlColor().setB(XmlUtils.getIntAttribute(element, "blue", 255)); //$NON-NLS-$

		String strValue = element.getAttribute("sourceTerminal"); //$NON-NLS-$
		if (StringUtils.isNotEmpty(strValue)) {
			// Enum.valueOf throws IllegalArgumentException for a name not in ILink.Terminal, which
			// stops the whole read; the terminal name must match the constant exactly, with no
			// case conversion.
			setSourceTerminal(Enum.valueOf(ILink.Terminal.class, strValue));
		}

		strValue = element.getAttribute("targetTerminal"); //$NON-NLS-$
		if (StringUtils.isNotEmpty(strValue)) {
			setTargetTerminal(Enum.valueOf(ILink.Terminal.class, strValue));
		}

		strValue = element.getAttribute("sourceLocation"); //$NON-NLS-$
		// The -1 values are kept when the attribute is missing or malformed, matching what
		// getXYString writes for a null point, so "-1,-1" round-trips; for example "120,45" gives
		// x 120 and y 45.
		int x = -1;
		int y = -1;
		if (StringUtils.isNotEmpty(strValue)) {

			try {
				// A value without a comma, such as "120", makes xyArray[1] throw
				// ArrayIndexOutOfBoundsException, which neither catch handles; if x parses and y
				// does not, x keeps the parsed value while y stays -1.
				String xyArray[] = strValue.split(","); //$NON-NLS-$
				x = Integer.parseInt(xyArray[0]);
				y = Integer.parseInt(xyArray[1]);

			} catch (PatternSyntaxException exception) {
				// we don't let the exception stop the read
			} catch (NumberFormatException exception) {
				// we don't let the exception stop the read
			}

		}
		setSourceLocation(x, y);

		strValue = element.getAttribute("targetLocation"); //$NON-NLS-$
		x = -1;
		y = -1;
		if (StringUtils.isNotEmpty(strValue)) {

			try {
				String xyArray[] = strValue.split(","); //$NON-NLS-$
				x = Integer.parseInt(xyArray[0]);
				y = Integer.parseInt(xyArray[1]);

			} catch (PatternSyntaxException exception) {
				// we don't let the exception stop the read
			} catch (NumberFormatException exception) {
				// we don't let the exception stop the read
			}

		}
		setTargetLocation(x, y);

		strValue = element.getAttribute("lineShape"); //$NON-NLS-$
		if (StringUtils.isNotEmpty(strValue)) {
			// The stored name is upper-cased before lookup, so "straight" and "STRAIGHT" both
			// resolve; writeAsProcess writes name(), which is already upper case.
			setLineShape(Enum.valueOf(IConnectionLine.LineShape.class, strValue.toUpperCase()));
		}

		setDescription(element.getAttribute("conditionDescription")); //$NON-NLS-$

		// Only checks for bendpoints if connection needs it.
		if (getLineShape() == IConnectionLine.LineShape.BENDPOINT || getLineShape() == IConnectionLine.LineShape.STRAIGHT) {
			NodeList bendpointList = element.getChildNodes();
			Integer index;

			for (int condCount = 0; condCount < bendpointList.getLength(); condCount++) {
				Node child = bendpointList.item(condCount);

				if (child.getNodeType() == Node.ELEMENT_NODE && "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI()) && "bendpoint".equals(child.getLocalName())) { //$NON-NLS-$
					ConnectionBendpoint bendpoint;
					bendpoint = new ConnectionBendpoint();
					// Each bendpoint is inserted at its stored index, so the indices must be in
					// ascending order from 0 without gaps; an index beyond the current list size
					// throws IndexOutOfBoundsException, and a missing or non-numeric index throws
					// NumberFormatException.
					index = new Integer(((Element) child).getAttribute("index")); //$NON-NLS-$
					bendpoint.readXML((Element) child, info);
					insertBendpoint(index.intValue(), bendpoint);

				}// end if bendpoint

			}// end for conditions

		}// end check for bendpoints

		// Read labelLayout child.
		Node labelLayout = null;
		try {
			// A missing or unparseable labelLayout child is tolerated; the line still gets a fresh
			// default layout below.
			labelLayout = XmlChildNodeUtils.getChildNamed(element, "http://www.talrero.com/bpm/2006/", "labelLayout"); //$NON-NLS-$
		} catch (XmlChildNodeUtils.ParseException e) {
			;
		}
		// A fresh layout is installed on every read so no layout from an earlier read survives,
		// even when the XML has no labelLayout child.
		setLabelLayout(new LabelLayout(this));
		if (labelLayout != null) {
			getLabelLayout().readXML((Element) labelLayout, info);
		}

	}

	/**
	 * Serializes this connection line to XML, as BPMN layout or in the process
	 * format.
	 * 
	 * @see com.talrero.core.xml.IXmlSerializer
	 */
	public void writeXML(Element element, IXMLSerializerInfo info) {
		try {
			// Any exception while checking the serialization type, including a null type, falls
			// back to the process format instead of failing the write.
			if (info.getSerializationType().equals(IXMLSerializerInfo.XMLSchema.BPMN)) {
				writeAsBPMN(element, info);
				return;
			}
		} catch (Exception e) {
		}
		writeAsProcess(element, info);
	}

	/**
	 * Write model in BPMN format
	 * 
	 * @param element
	 * @param info
	 */
	private void writeAsBPMN(Element element, IXMLSerializerInfo info) {
		writeBPMNLayout(element, info);
	}

	/**
	 * Write model in WMProcess Format
	 * 
	 * @param element
	 * @param info
	 */
	private void writeAsProcess(Element element, IXMLSerializerInfo info) {

		XmlUtils.addAttribute(element, "uid", getUid()); //$NON-NLS-$
		// Id is written only when non-empty, while uid, source and target are always written.
		XmlUtils.addAttributeIfNonNullAndNonEmpty(element, "Id", getID()); //$NON-NLS-$
		XmlUtils.addAttribute(element, "source", getSourceStepUid()); //$NON-NLS-$
		XmlUtils.addAttribute(element, "target", getTargetStepUid()); //$NON-NLS-$

		XmlUtils.addAttribute(element, "sourceTerminal", getSourceTerminal()); //$NON-NLS-$
		XmlUtils.addAttribute(element, "targetTerminal", getTargetTerminal()); //$NON-NLS-$

		XmlUtils.addAttribute(element, "sourceLocation", getXYString(sourceLocation)); //$NON-NLS-$
		XmlUtils.addAttribute(element, "targetLocation", getXYString(targetLocation)); //$NON-NLS-$

		if (getLineShape() != null) {
			// The cast assumes lineShape is an IConnectionLine.LineShape; any other object set
			// through setLineShape throws ClassCastException here.
			XmlUtils.addAttribute(element, "lineShape", ((IConnectionLine.LineShape) getLineShape()).name()); //$NON-NLS-$
		}

		// write the color info
		if (this.getXmlColor() != null) {
			XmlUtils.addAttribute(element, "red", Integer.toString(getXmlColor() //$NON-NLS-$
					.getR()));
			XmlUtils.addAttribute(element, "green", //$NON-NLS-$
					Integer.toString(getXmlColor().getG()));
			XmlUtils.addAttribute(element, "blue", //$NON-NLS-$
					Integer.toString(getXmlColor().getB()));
		}

		XmlUtils.addAttribute(element, "conditionDescription", getDescription()); //$NON-NLS-$

		// Only writes the bendpoints if line needs it.
		if (getLineShape() == IConnectionLine.LineShape.BENDPOINT
				|| getLineShape() == IConnectionLine.LineShape.STRAIGHT) {

			if (getBendpoints() != null && getBendpoints().size() > 0) {
				for (int index = 0; index < getBendpoints().size(); index++) {

					ConnectionBendpoint bendpoint;
					bendpoint = getBendpoints().get(index);

					Element bendpointElement = element.getOwnerDocument()
							.createElementNS("http://www.talrero.com/bpm/2006/", "bendpoint"); //$NON-NLS-$

					// Bendpoints are written with their list position as index, which readXML
					// relies on to rebuild them in the same order.
					XmlUtils.addAttribute(bendpointElement, "index", index); //$NON-NLS-$

					bendpoint.writeXML(bendpointElement, info);
					element.appendChild(bendpointElement);
				}// end for bendpoints
			}// end if bendpoint != null
		}// end check for Straight Line

		// The field is used directly instead of getLabelLayout so that writing never creates a
		// default layout; a line whose layout was never touched writes no labelLayout child.
		if (labelLayout != null) {
			Element labelLayoutElement = element.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "labelLayout"); //$NON-NLS-$
			labelLayout.writeXML(labelLayoutElement, info);
			element.appendChild(labelLayoutElement);
		}

	}

	/**
	 * Copies src into dest; the uid and colour object are shared with src rather than copied,
	 * while bendpoints are rebuilt with fresh Dimension and Point objects. Id and label layout are
	 * not copied.
	 */
	public void clone(ConnectionLine src, ConnectionLine dest) {

		if (src == null || dest == null)
			return;

		// Gets and sets all the attributes of the transition
		dest.setUid(src.getUid());

		dest.setSourceStepUid(src.getSourceStepUid());

		dest.setTargetStepUid(src.getTargetStepUid());

		dest.setSourceTerminal(src.getSourceTerminal());

		dest.setTargetTerminal(src.getTargetTerminal());

		dest.setLineShape(src.getLineShape());

		dest.setDescription(src.getDescription());

		// Both locations must be non-null in src, otherwise this throws NullPointerException.
		dest.setSourceLocation(src.getSourceLocation().x, src.getSourceLocation().y);

		dest.setTargetLocation(src.getTargetLocation().x, src.getTargetLocation().y);

		// getName on src yields the derived name, but dest keeps it only until its own getName
		// recomputes it.
		dest.setName(src.getName());

		// gets and sets all the properties from the origin element
		List bendpointList = src.getBendpoints();

		if (bendpointList != null && bendpointList.size() > 0) {
			Iterator objIt = bendpointList.iterator();

			int index = 0;

			while (objIt.hasNext()) {
				ConnectionBendpoint tmpConnBendpoint = (ConnectionBendpoint) objIt.next();

				if (tmpConnBendpoint != null && tmpConnBendpoint instanceof ConnectionBendpoint) {
					ConnectionBendpoint sBendpoint = tmpConnBendpoint;

					ConnectionBendpoint bendpoint = new ConnectionBendpoint();
					Dimension first = null;
					Dimension second = null;

					Dimension origFirst = sBendpoint.getFirstRelativeDimension();
					if (origFirst != null) {
						first = new Dimension();
						first.height = origFirst.height;
						first.width = origFirst.width;
					}

					Dimension origSecond = sBendpoint
							.getSecondRelativeDimension();
					if (origSecond != null) {
						second = new Dimension();
						second.height = origSecond.height;
						second.width = origSecond.width;
					}

					bendpoint.setRelativeDimensions(first, second);

					Point myLocation = sBendpoint.getLocation();
					if (myLocation != null) {
						Point point = new Point();
						point.x = myLocation.x;
						point.y = myLocation.y;
						bendpoint.setLocation(point);
					}

					bendpoint.setWeight(sBendpoint.getWeight());

					// Bendpoints are appended after any dest already has, since insertion starts
					// at 0 each time only if dest's list is empty; existing dest bendpoints are
					// shifted toward the end.
					dest.insertBendpoint(index, bendpoint);
					index++;

				}
			}

		}

		dest.setColor(src.getColor());

	}

	/**
	 * Writes the Trisotech DI edge elements for this line.
	 * 
	 * @param element
	 * @param info
	 */
	protected void writeBPMNLayout(Element element, IXMLSerializerInfo info) {
		// find if a BPMNDiagram already exists
		NodeList diagramList = element.getElementsByTagNameNS("*", //$NON-NLS-$
				"BPMNDiagram"); //$NON-NLS-$

		// return if no diagram is found
		if (diagramList == null || diagramList.getLength() == 0) {
			return;
		}

		for (int index = 0; index < diagramList.getLength(); index++) {

			Node node = diagramList.item(index);
			if (node instanceof Element) {
				Element diagram = (Element) node;

				NodeList planeList = null;
				Element plane = null;

				// find if a BPMNPlane already exists
				planeList = (element.getElementsByTagNameNS("*", //$NON-NLS-$
						"BPMNPlane")); //$NON-NLS-$
				if (planeList != null && planeList.getLength() != 0) {
					plane = (Element) planeList.item(0);
				} else {
					plane = element.getOwnerDocument().createElementNS("http://www.trisotech.com/definitions/_1275486223307", "BPMNPlane"); //$NON-NLS-$ //$NON-NLS-$
				}
				// appendChild moves an existing plane to be the last child of element instead of
				// copying it.
				element.appendChild(plane);

				Element edge = plane.getOwnerDocument().createElementNS("http://www.trisotech.com/definitions/_1275486223307", //$NON-NLS-$
						"BPMNEdge"); //$NON-NLS-$
				XmlUtils.addAttribute(edge, "BPMNElement", getName());
				XmlUtils.addAttribute(edge, "id", getID()); //$NON-NLS-$

				plane.appendChild(edge);

				Element waypoint = edge.getOwnerDocument().createElementNS("http://www.omg.org/spec/BPMN/20100524/DI", //$NON-NLS-$
						"waypoint"); //$NON-NLS-$
				// sourceLocation must be set before writing, otherwise this throws
				// NullPointerException; only the source point is written as a waypoint, not the
				// target or bendpoints.
				XmlUtils.addAttribute(waypoint, "x", sourceLocation.x);
				XmlUtils.addAttribute(waypoint, "y", sourceLocation.y);
				edge.appendChild(waypoint);

				Element bpmnLabel = edge.getOwnerDocument().createElementNS("http://www.trisotech.com/definitions/_1275486223307", "BPMNLabel"); //$NON-NLS-$ //$NON-NLS-$
				XmlUtils.addAttribute(bpmnLabel, "label", getName());
				edge.appendChild(bpmnLabel);
			}
		}
	}
}
