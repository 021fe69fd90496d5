/*
 * Pool is a diagram container. It keeps uid-keyed master maps of steps, transitions, annotation
 * flows, annotation nodes, annotations and variables, plus an ordered swimlane list and a map from
 * lane id to child ids. readXML sets the pool's attributes, hands the children to the superclass,
 * and reads swimlanes, the timeout and the lane map. It then reports the uids in use to the
 * generator and links each transition and annotation flow to its endpoints. writeXML writes either
 * a full process form or a BPMN form, chosen by serializer type. Lane lookups stack swimlane sizes
 * outward from the pool's location along its orientation, and handler steps are stored as uids
 * that are looked up in the master steps map.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.geometry.Rectangle;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlColor;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IRoundTripable;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Pool extends ContainerStep implements IPool, IXmlTags,
		IXMLSerializable, IRoundTripable {

	/**
	 * Replaced by initialize or setUidGenerator; readXML reports used uids to whichever generator
	 * is set at that time.
	 */
	protected IUidGenerator uidGenerator = new UidGenerator();
	protected Map<IUid, ITransition> masterTransitionsMap = new HashMap<IUid, ITransition>();
	protected Map<IUid, IAnnotationFlow> masterAnnotationFlowsMap = new HashMap<IUid, IAnnotationFlow>();
	protected Map<IUid, IAnnotationNode> masterAnnotationNodesMap = new HashMap<IUid, IAnnotationNode>();
	protected Map<IUid, IAnnotation> masterAnnotationMap = new HashMap<IUid, IAnnotation>();		
	/**
	 * Handler getters resolve their uids through this map, and both write paths clear it before
	 * calling the superclass write, so a handler resolves only while its step is present here.
	 */
	protected Map<IUid, IStep> masterStepsMap = new HashMap<IUid, IStep>();
	protected Map<IUid, IDataItem> masterVariablesMap = new HashMap<IUid, IDataItem>();
	/**
	 * Keyed by the pool step's name; references with a blank name are skipped, and a second
	 * reference with the same name replaces the first.
	 */
	protected Map<String, IPoolStep> poolReferenceMap = new HashMap<String, IPoolStep>();
	/**
	 * Lane id to an ordered list of child ids with no repeats per lane; written out as the laneMap
	 * element.
	 */
	private Map<String, List<String>> laneChildrenMap = new HashMap<String, List<String>>();
	/**
	 * List order is significant: the lane lookups and getSwimlanesSize stack lanes in this order.
	 */
	protected List<ISwimlane> swimlanes = new LinkedList<ISwimlane>();
	private boolean isExternal = true;
	/**
	 * Matches the defaults readXML uses when a labelRed, labelGreen or labelBlue attribute is
	 * absent.
	 */
	private IXmlColor xmlLabelColor = new XmlColor(153, 204, 255);
	private Orientation orientation = Orientation.HORIZONTAL;
	/**
	 * Starts as -1 by -1 rather than null, because setSize calls equals on the old value.
	 */
	private Dimension size = new Dimension(-1, -1);
	/**
	 * Written as the "name" attribute; initialize fills it with a generated uid string, separate
	 * from the display label held in name.
	 */
	private String poolName;
	private IBusinessProcessDiagram businessProcessDiagram;
	/**
	 * The three handlers are kept as uids, not step objects, so they survive clearing and
	 * refilling of the master steps map.
	 */
	private IUid errorHandlerStepUid;
	private IUid cancelHandlerStepUid;
	private IUid timeoutHandlerStepUid;
	private String name = Messages.getString("PoolStep.name");

	
	/**
	 * The diagram is set first so that getBpdFactory works. The pool name takes one uid from the
	 * generator, and setUid then draws a second uid with the POOL prefix, so the name and the uid
	 * differ. A random UUID is used as the ID only when the existing ID is null or blank.
	 */
	public void initialize(IBusinessProcessDiagram bpd, IUidGenerator uidGenerator) {
		this.setBusinessProcessDiagram(bpd);
		this.setUidGenerator(uidGenerator);
		setPoolName(uidGenerator.getNextUid().toString());
		this.setUid(uidGenerator);
		if (this.getID() == null || this.getID().trim().length() == 0) {
			this.setID(UUID.randomUUID().toString());
		}
	}
	
	public IUidGenerator getUidGenerator() {
		return uidGenerator;
	}

	public void setUidGenerator(IUidGenerator uidGenerator) {
		this.uidGenerator = uidGenerator;
	}

	public Map<String, List<String>> getLaneChildrenMap() {
		return laneChildrenMap;
	}

	/**
	 * A null laneId is ignored, and a lane is put into the map only when a child is actually
	 * added. Example: addLaneChild("L1","A") twice leaves L1 mapped to ["A"]; addLaneChild("L1",
	 * null) on a new lane adds no entry.
	 */
	public void addLaneChild(String laneId, String childId) {
		if (laneId == null)
			return;
		List<String> children = null;
		// Does the laneChildrenMap contain a mapping for this laneId?
		if (laneChildrenMap.containsKey(laneId)) {
			children = laneChildrenMap.get(laneId);
		}
		if (children == null)
			children = new LinkedList<String>();
		if (childId != null && !children.contains(childId)) {
			children.add(childId);
			laneChildrenMap.put(laneId, children);
		}
	}

	
	/**
	 * The pool is its own parent container, just as getParentPool returns the pool itself.
	 */
	public IContainer getParentContainer(){
		return this;
	}

	/**
	 * The first lane supplies both dimensions. Each later lane adds to the height in a horizontal
	 * pool or to the width in a vertical one, and the other dimension stays the first lane's.
	 * Example: horizontal lanes of 400x100 and 400x150 give 400x250. With no lanes, the pool's own
	 * size is returned.
	 */
	public Dimension getSwimlanesSize() {
		Dimension d = null;
		List<ISwimlane> slList = this.listSwimlanes();
		if (slList.size() < 1)
			return this.getSize();
		d = slList.get(0).getSize();
		int height = d.height;
		int width = d.width;

		if (slList.size() > 1) {
			for (int index = 1; index < slList.size(); index++) {
				d = slList.get(index).getSize();
				if (this.getOrientation() == Orientation.HORIZONTAL)
					height += d.height;
				else
					width += d.width;
			}
		}

		return new Dimension(width, height);

	}

	public void readXML(Element parent,
			IXMLSerializerInfo serializerInfo) {

		// the attributes of the pool element
		if (parent.getAttribute("Id") != null && !parent.getAttribute("Id").equals(""))
			this.setID(parent.getAttribute("Id"));
		else
			this.setID(UUID.randomUUID().toString());
		// DOM getAttribute returns an empty string for an absent attribute, so a missing name or
		// label becomes "" rather than null.
		this.setPoolName(parent.getAttribute("name"));
		this.setName(parent.getAttribute("label"));
		this.setIsExternal(XmlUtils.getBooleanAttribute(parent, "external", false));
		this.getLabelXmlColor().setR(XmlUtils.getIntAttribute(parent, "labelRed", 153));
		this.getLabelXmlColor().setG(XmlUtils.getIntAttribute(parent, "labelGreen", 204));
		this.getLabelXmlColor().setB(XmlUtils.getIntAttribute(parent, "labelBlue", 255));
		// Any value other than "horizontal" or "vertical", including a missing attribute, keeps
		// the current orientation.
		String attr = parent.getAttribute("orientation");
		if("horizontal".equals(attr))
			this.orientation = IPool.Orientation.HORIZONTAL;
		else if("vertical".equals(attr))
			this.orientation = IPool.Orientation.VERTICAL;

		
		// the children of the pool element
		super.readXML(parent, serializerInfo);

		// process the child elements
		NodeList poolElementNodes = parent.getChildNodes();
		// The superclass read has already run, so the uid collection further down sees whatever
		// that read put into the master maps.
		int len = poolElementNodes.getLength();

		for (int idx = 0; idx < len; idx++) {
			Node node = poolElementNodes.item(idx);

			// Only direct child elements in the model namespace are examined; text nodes and
			// elements in other namespaces are passed over.
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) {

				final Element childElement = (Element) node;
				// depending on the local name of the child element call the
				// appropriate read method
				String localName = childElement.getLocalName();

				if (localName.equals("swimlane")) {
					this.readXMLSwimlane(childElement, serializerInfo);
				} else if (localName.equals("timeout")) {
					getTimeout().readXML(childElement, serializerInfo);
				} else if(node.getNodeType() == Node.ELEMENT_NODE && "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI()) && "laneMap".equals(node.getLocalName())) {	//	read lane map if any
					NodeList laneElementNodes = node.getChildNodes();
					for(int index = 0; index < laneElementNodes.getLength(); index++) {
						Node laneNode = laneElementNodes.item(index);
						if(laneNode.getNodeType() == Node.ELEMENT_NODE && "http://www.talrero.com/bpm/2006/".equals(laneNode.getNamespaceURI()) && "lane".equals(laneNode.getLocalName())) {
							String laneId = ((Element)laneNode).getAttribute("Id"); 
							NodeList laneChildNodes = laneNode.getChildNodes();
							for(int childIndex = 0; childIndex < laneChildNodes.getLength(); childIndex++) {
								Node childNode = laneChildNodes.item(childIndex);
								if(childNode.getNodeType() == Node.ELEMENT_NODE && "http://www.talrero.com/bpm/2006/".equals(childNode.getNamespaceURI()) && "laneChild".equals(childNode.getLocalName())) {
									String nodeId = ((Element)childNode).getAttribute("Id"); 
									this.addLaneChild(laneId, nodeId);
								}
							}
						}

					}
				}
			}
		}
		// Handler uids are only stored here; the steps are looked up later through the master
		// steps map.
		this.timeoutHandlerStepUid = Uid.readXmlAttribute(parent,
				"timeoutHandler");
		this.errorHandlerStepUid = Uid.readXmlAttribute(parent,
				"errorHandler");
		this.cancelHandlerStepUid = Uid.readXmlAttribute(parent,
				"cancelHandler");

		// The pool uid and the keys of the steps, transitions, variables and annotation-flow maps
		// are passed to the generator's addUsedUids.
		List<IUid> usedUids = new LinkedList<IUid>();
		usedUids.add(this.getUid());
		usedUids.addAll(this.getMasterStepsMap().keySet());
		usedUids.addAll(this.getMasterTransitionsMap().keySet());
		usedUids.addAll(this.getMasterVariablesMap().keySet());
		usedUids.addAll(this.getMasterAnnotationFlowsMap().keySet());
		this.getUidGenerator().addUsedUids(usedUids);

		// write the timeout back as a child element of the pool element
		if (getTimeout() != null) {
		    Element timeoutEl = parent.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "timeout");
		    getTimeout().writeXML(timeoutEl, null);
		    if (getTimeoutHandlerStep() != null) {
			XmlUtils.addAttribute(timeoutEl, "timeoutHandler", getTimeoutHandlerStep().getUid()
				.toString());
		    }
		    parent.appendChild(timeoutEl);
		}
		// set the transitions on the steps
		this.setTransitionsOnSteps();
		// set annotation flows on the steps
		this.setAnnotationFlowsOnSteps();

	}

	public IXmlColor getLabelColor() {
		return this.xmlLabelColor;
	}

	public void setLabelColor(IXmlColor xmlColor) {
		IXmlColor oldValue = this.xmlLabelColor;
		this.xmlLabelColor = xmlColor;
		firePropertyChange("labelColor", oldValue, this.xmlLabelColor);
	}

	/**
	 * Changes the existing colour object in place and fires no property change, unlike
	 * setLabelColor.
	 */
	private void updateLabelXmlColor(int r, int g, int b) {
		this.getLabelXmlColor().setR(r);
		this.getLabelXmlColor().setG(g);
		this.getLabelXmlColor().setB(b);
	}

	public IXmlColor getLabelXmlColor() {
		return this.xmlLabelColor;
	}

	/**
	 * Only the label is taken from the layout element; no position or size is read here.
	 */
	@Override
	protected void readLayout(Element element) {

		// Set Pool View attributes here.
		this.setName(element.getAttribute("label"));
	}

	/**
	 * The parent is set before the swimlane's readXML so the lane can reach the pool while it
	 * reads, and addSwimlane then gives it a uid and an ID if the read left none. The cast throws
	 * ClassCastException if the factory returns another ISwimlane type; the result reports whether
	 * a lane was created.
	 */
	private boolean readXMLSwimlane(Element localElement,
			IXMLSerializerInfo serializerInfo) {

		Swimlane swimlane = (Swimlane)getBpdFactory().newSwimlane();

		if (swimlane != null) {
			swimlane.setParent(this);
			swimlane.readXML(localElement, serializerInfo);
			this.addSwimlane(swimlane);
		}
		return (swimlane != null);
	}

	/**
	 * Each transition whose source and target are both present is appended to the source's
	 * outbound list and the target's inbound list. Any transition missing an end is passed to
	 * removeTransition once the loop is over.
	 */
	private void setTransitionsOnSteps() {
		List<ITransition> transList = new LinkedList<ITransition>();
		Iterator<ITransition> transIt = this.getMasterTransitionsMap().values()
				.iterator();

		while (transIt.hasNext()) {
			ITransition trans = transIt.next();
			ITransitionSource source = trans.getSource();
			ITransitionTarget target = trans.getTarget();
			if (source == null || target == null) {
				// Removing a transition modifies the map being iterated,
				// so collect the faulty transition and remove it after
				// the iteration is done.
				transList.add(trans);
				continue;
			}
			source.getOutboundTransitions().add(trans);
			target.getInboundTransitions().add(trans);
		}

		// Remove the faulty transitions.
		Iterator<ITransition> tIt = transList.iterator();
		while (tIt.hasNext()) {
			this.removeTransition(tIt.next());
		}
	}

	/**
	 * Same linking as for transitions: complete flows join their endpoints' outgoing and incoming
	 * lists, and flows missing an end are removed after the loop.
	 */
	private void setAnnotationFlowsOnSteps() {
		List<IAnnotationFlow> flowList = new LinkedList<IAnnotationFlow>();
		Iterator<IAnnotationFlow> flowIt = this.getMasterAnnotationFlowsMap().values()
				.iterator();

		while (flowIt.hasNext()) {
			IAnnotationFlow curFlow = flowIt.next();
			IAnnotationFlowSource source = curFlow.getSource();
			IAnnotationFlowTarget target = curFlow.getTarget();
			if (source == null || target == null) {
				// Removing a flow modifies the map being iterated,
				// so collect the faulty flow and remove it after
				// the iteration is done.
				flowList.add(curFlow);
				continue;
			}
			source.listOutgoingAnnotationFlows().add(curFlow);
			target.listIncomingAnnotationFlows().add(curFlow);
		}

		// Remove the faulty flows.
		Iterator<IAnnotationFlow> tIt = flowList.iterator();
		while (tIt.hasNext()) {
			this.removeAnnotationFlow(tIt.next());
		}
	}

	@Override
	public void writeXML(Element parent, IXMLSerializerInfo serializerInfo) {
		// Any exception while reading the serialization type, such as from a null serializerInfo,
		// is swallowed and leaves isBPMN false, so the process form is written.
		boolean isBPMN = false;
		try {
			isBPMN = serializerInfo.getSerializationType()
					.equals(IXMLSerializerInfo.XMLSchema.BPMN);
		} catch (Exception e) {
		}
		if (isBPMN) {
			this.writeAsBPMN(parent, serializerInfo);
			return;
		}
		this.writeAsProcess(parent, serializerInfo);
	}

	/**
	 * Id and name go on before the superclass write; label, colour, external, orientation and the
	 * handlers follow. A handler attribute appears only when its uid resolves in the steps map at
	 * that point. The lane map is written only if it has entries, and the swimlanes come after it
	 * in list order.
	 */
	private void writeAsProcess(Element parent, IXMLSerializerInfo serializerInfo) {

		this.getMasterStepsMap().clear();

		XmlUtils.addAttribute(parent, "Id", this.getID());
		XmlUtils.addAttribute(parent, "name", this.getPoolName());

		super.writeXML(parent, serializerInfo);
		XmlUtils.addAttribute(parent, "label", this.getName());
		XmlUtils.addAttribute(parent, "labelRed",
				Integer.toString(this.getLabelXmlColor().getR()));
		XmlUtils.addAttribute(parent, "labelGreen",
				Integer.toString(this.getLabelXmlColor().getG()));
		XmlUtils.addAttribute(parent, "labelBlue",
				Integer.toString(this.getLabelXmlColor().getB()));
		XmlUtils.addAttribute(parent, "external",
				this.isExternal());
		XmlUtils.addAttribute(parent, "orientation", this.getOrientation() == Orientation.VERTICAL ? "vertical" : "horizontal");
		if(this.getErrorHandlerStep() != null)
			XmlUtils.addAttribute(parent, "errorHandler", this.getErrorHandlerStep().getUid());
		if(this.getCancelHandlerStep() !=  null)
			XmlUtils.addAttribute(parent, "cancelHandler", this.getCancelHandlerStep().getUid());
		if(this.getTimeoutHandlerStep() !=  null)
			XmlUtils.addAttribute(parent, "timeoutHandler", this.getTimeoutHandlerStep().getUid());
		// Write the lane map.
		if (this.getLaneChildrenMap().size() > 0) {
			Element laneMapElement = parent.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "laneMap");
			Iterator it = this.getLaneChildrenMap().keySet().iterator();
			while (it.hasNext()) {
				String laneId = (String) it.next();
				Element laneElement = laneMapElement.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "lane");
				XmlUtils.addAttribute(laneElement, "Id", laneId);
				Iterator laneIt = this.getLaneChildrenMap().get(laneId).iterator();
				while (laneIt.hasNext()) {
					String childId = (String) laneIt.next();
					Element childElement = laneElement.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "laneChild");
					XmlUtils.addAttribute(childElement, "Id", childId);
					laneElement.appendChild(childElement);
				}
				laneMapElement.appendChild(laneElement);
			}
			parent.appendChild(laneMapElement);
		}
		List<ISwimlane> swimlanes = this.listSwimlanes();

		Iterator<ISwimlane> slIt = swimlanes.iterator();
		while (slIt.hasNext()) {
			// Each lane is cast to the concrete Swimlane, so the list must hold only that type
			// here.
			Swimlane swimlane = (Swimlane) slIt.next();
			Element swimlaneEl = parent.getOwnerDocument()
					.createElementNS("http://www.talrero.com/bpm/2006/", "swimlane");
			swimlane.writeXML(swimlaneEl, serializerInfo);
			parent.appendChild(swimlaneEl);
		}

	}

	/**
	 * The BPMN form writes only what the superclass writes; pool attributes, the lane map and the
	 * swimlanes are not added on this path.
	 */
	private void writeAsBPMN(Element parent, IXMLSerializerInfo serializerInfo) {
		//		start with an empty steps map for each model diagram
		this.getMasterStepsMap().clear();

		super.writeXML(parent, serializerInfo);
	}

	protected void writeLayout(Element parent, IXMLSerializerInfo serializerInfo) {
		// There is no special layout information applicable to pools.

	}

	public IDataItem getVariable(IUid uid) {
		return this.getMasterVariablesMap().get(uid);
	}

	/**
	 * A uid and, if blank, a random ID are given only to a lane with no uid. An index outside 0 to
	 * size throws IndexOutOfBoundsException from LinkedList.add.
	 */
	public void addSwimlane(ISwimlane swimlane, int index) {
		if (swimlane.getUid() == null) {
			swimlane.setUid(this.uidGenerator);
			String id = swimlane.getID();
			if (id == null || id.trim().length() == 0)
				swimlane.setID(UUID.randomUUID().toString());
		}
		this.swimlanes.add(index, swimlane);
		this.fireStructureChange("Children", swimlane);
	}

	public void addSwimlane(ISwimlane swimlane) {
		if (swimlane.getUid() == null) {
			swimlane.setUid(this.uidGenerator);
			String id = swimlane.getID();
			if (id == null || id.trim().length() == 0)
				swimlane.setID(UUID.randomUUID().toString());
		}
		this.swimlanes.add(swimlane);
		this.fireStructureChange("Children", swimlane);
	}

	/**
	 * The structure change fires even when the lane was not in the list.
	 */
	public void removeSwimlane(ISwimlane swimlane) {
		this.swimlanes.remove(swimlane);
		this.fireStructureChange("Children", swimlane);
	}

	/**
	 * Returns the live list, so changes made through it alter the lane geometry without firing any
	 * event.
	 */
	public List<ISwimlane> listSwimlanes() {
		return this.swimlanes;
	}

	public Map<IUid, IStep> getMasterStepsMap() {
		return this.masterStepsMap;
	}

	public void setMasterStepsMap(Map<IUid, IStep> map) {
		this.masterStepsMap = map;
	}

	public Map<IUid, ITransition> getMasterTransitionsMap() {
		return this.masterTransitionsMap;
	}

	public Map<IUid, IAnnotationFlow> getMasterAnnotationFlowsMap() {
		return this.masterAnnotationFlowsMap;
	}

	public Map<IUid, IAnnotationNode> getMasterAnnotationNodesMap() {
		return this.masterAnnotationNodesMap;
	}

	public Map<IUid, IAnnotation> getMasterAnnotationsMap() {
		return this.masterAnnotationMap;		
	}
	public void setMasterTransitionsMap(Map<IUid, ITransition> map) {
		this.masterTransitionsMap = map;
	}

	/**
	 * Needs the diagram to be set first, through initialize or setBusinessProcessDiagram;
	 * otherwise it throws NullPointerException.
	 */
	public IBpdFactory getBpdFactory() {
		return businessProcessDiagram.getBpdFactory();
	}

	public IPool getParentPool() {
		return this;
	}

	public Map<IUid, IDataItem> getMasterVariablesMap() {
		return this.masterVariablesMap;
	}

	public String getPoolName() {
		return this.poolName;
	}

	public void setPoolName(String name) {
		this.poolName = name;
	}

	public boolean isExternal() {
		return this.isExternal;
	}

	public void setIsExternal(boolean flag) {
		boolean oldValue = this.isExternal;
		this.isExternal = flag;
		firePropertyChange("external", oldValue, this.isExternal);
	}

	public Orientation getOrientation() {
		return this.orientation;
	}

	public void setOrientation(Orientation orientation) {
		Orientation oldValue = this.orientation;
		this.orientation = orientation;
		firePropertyChange("orientation", oldValue, this.orientation);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Draws a new uid with the POOL prefix each time it is called.
	 */
	public void setUid(IUidGenerator uidGenerator) {
		this.setUid(uidGenerator.getNextUid(IUidGenerator.PrefixType.POOL));
	}

	public void setUid(IUid uid) {
		this.uid = uid;
	}

	public IBusinessProcessDiagram getBusinessProcessDiagram() {
		return this.businessProcessDiagram;
	}

	public void setBusinessProcessDiagram(IBusinessProcessDiagram bpd) {
		this.businessProcessDiagram = bpd;
	}

	public ILogicalDataItem getLogicalDataItem(QName name) {
		return this.getBusinessProcessDiagram().getLogicalDataItem(name);
	}

	// returns the name of the swimlane for a step in the pool.
	public String getActorForStep(IStep step) {
		Point poolPoint = this.getLocation();
		int slHeightOffset = 0;
		int slWidthOffset = 0;
		if(swimlanes.size() == 0)
			return this.getName();
		else if(swimlanes.size() == 1)
			return swimlanes.get(0).getName();
		else if (this.getOrientation() == Orientation.HORIZONTAL) {
			for (ISwimlane sl : swimlanes) {
				Point slPoint = new Point(poolPoint.x, poolPoint.y
						+ slHeightOffset);
				Rectangle slRect = new Rectangle(slPoint.x, slPoint.y, sl
						.getSize().width, sl.getSize().height);
				// The step's location is copied before it is converted to top-container
				// coordinates, so the step's own point is passed by copy.
				Point stepPoint = BpdUtil.getTopContainerOffset(step, step
						.getLocation().getCopy());
				if (slRect.contains(stepPoint.x, stepPoint.y)) {
					return sl.getName();
				} else {
					slHeightOffset += sl.getSize().height;
				}
			}
		} else {
			for (ISwimlane sl : swimlanes) {
				Point slPoint = new Point(poolPoint.x
						+ slWidthOffset, poolPoint.y);
				Rectangle slRect = new Rectangle(slPoint.x, slPoint.y, sl
						.getSize().width, sl.getSize().height);
				Point stepPoint = BpdUtil.getTopContainerOffset(step, step
						.getLocation().getCopy());
				if (slRect.contains(stepPoint.x, stepPoint.y)) {
					return sl.getName();
				} else {
					slWidthOffset += sl.getSize().width ;
				}
			}
		}
		return null;
	}

	// Moves a swimlane to the given index position.
	public void switchSwimlane(ISwimlane swimlane, int index) {
		this.swimlanes.remove(swimlane);
		this.swimlanes.add(index, swimlane);
		firePropertyChange("reorder", this, swimlane);
	}

	public Dimension getSize() {
		return this.size;
	}

	/**
	 * Fires only when the new size differs from the old one; a null new size always fires, since
	 * equals(null) is false.
	 */
	public void setSize(Dimension size) {
		Dimension oldValue = this.size;
		this.size = size;
		if(!oldValue.equals(size))
			firePropertyChange("size", oldValue, this.size);
	}

	/**
	 * Null when no uid is set or the uid has no entry in the master steps map.
	 */
	public IStep getErrorHandlerStep() {
		if (this.errorHandlerStepUid != null)
			return this.getMasterStepsMap().get(
					errorHandlerStepUid);
		return null;
	}

	public IStep getCancelHandlerStep() {
		if (this.cancelHandlerStepUid != null)
			return this.getMasterStepsMap().get(
					cancelHandlerStepUid);
		return null;
	}

	/**
	 * The old value is resolved before the uid changes, and the event carries step objects, not
	 * uids.
	 */
	public void setErrorHandlerStep(IStep step) {
		IStep oldValue = this.getErrorHandlerStep();
		if(step == null)
			this.errorHandlerStepUid = null;
		else
			this.errorHandlerStepUid = step.getUid();
		firePropertyChange("errorHanlder", oldValue,
				step);
	}

	public void setCancelHandlerStep(IStep step) {
		IStep oldValue = this.getCancelHandlerStep();
		if(step == null)
			this.cancelHandlerStepUid = null;
		else
			this.cancelHandlerStepUid = step.getUid();
		firePropertyChange("cancelHanlder", oldValue,
				step);
	}

	public IStep getTimeoutHandlerStep() {
		if (this.timeoutHandlerStepUid != null)
			return this.getMasterStepsMap().get(
					timeoutHandlerStepUid);
		return null;
	}

	public void setTimeoutHandlerStep(IStep step) {
		IStep oldValue = this.getTimeoutHandlerStep();
		if(step == null)
			this.timeoutHandlerStepUid = null;
		else
			this.timeoutHandlerStepUid = step.getUid();
		firePropertyChange("timeoutHanlder", oldValue,
				step);
	}

	/**
	 * These uid setters fire no event and do not check that the uid exists in the steps map.
	 */
	public void setErrorHandlerStepUid(IUid uid) {
		this.errorHandlerStepUid = uid;
	}

	public void setCancelHandlerStepUid(IUid uid) {
		this.cancelHandlerStepUid = uid;
	}

	public void setTimeOutHandlerStepUid(IUid uid) {
		this.timeoutHandlerStepUid = uid;
	}

	/**
	 * The clone shares the uid generator and gets deep-cloned swimlanes, added through
	 * addSwimlane, which assigns uids only to clones that have none. It also copies the external
	 * flag, pool name, handler uids, orientation and a copy of the label colour. Everything else,
	 * including the master maps, lane map, ID, label, size and diagram, keeps the new Pool's
	 * defaults.
	 */
	public Pool clone() {
		Pool clonedPool = new Pool();
		// share the uid generator so the cloned children get uids from the same source
		clonedPool.uidGenerator = this.uidGenerator;
		CloneUtil cloneUtil = new CloneUtil();

		List<ISwimlane> newSwimlanes = null;
		if (swimlanes != null && swimlanes.size() > 0) {
			newSwimlanes = new LinkedList<ISwimlane>();
			cloneUtil.clone(this.swimlanes, newSwimlanes);
			Iterator<ISwimlane> slIt = newSwimlanes.iterator();
			while (slIt.hasNext()) {
				if (newSwimlanes.size() > 0) {
					clonedPool.addSwimlane(slIt.next());
				}
			}
		}
		clonedPool.isExternal = this.isExternal;
		clonedPool.poolName = this.poolName;
		clonedPool.errorHandlerStepUid = this.errorHandlerStepUid;
		clonedPool.cancelHandlerStepUid = this.cancelHandlerStepUid;
		clonedPool.timeoutHandlerStepUid = this.timeoutHandlerStepUid;
		//	Set the orientation here.
		clonedPool.setOrientation(this.orientation);
		clonedPool.setLabelColor(CloneUtil.cloneXmlColor(this.xmlLabelColor));
		return clonedPool;
	}

	public void addPoolReference(IPoolStep poolReference) {
		if (poolReference == null)
			return;
		String id = poolReference.getName();
		if (id != null && id.trim().length() > 0)
			this.poolReferenceMap.put(poolReference.getName(), poolReference);
	}

	/**
	 * A null or blank name returns null without a map lookup.
	 */
	public IPoolStep getPoolReference(String poolReferenceName) {
		if (poolReferenceName == null || poolReferenceName.trim().length() <= 0)
			return null;
		return this.poolReferenceMap.get(poolReferenceName);
	}

	//	returns the ID of the lane for a step in the pool.
	public String getLaneIDForStep(IStep step) {
		Point poolPoint = this.getLocation();
		int slHeightOffset = 0;
		int slWidthOffset = 0;
		if(swimlanes.size() == 1) {
			if(swimlanes.get(0) != null)
				return swimlanes.get(0).getUid().toString();
			else
				return this.getName();
		}
		else if (this.getOrientation() == Orientation.HORIZONTAL) {
			for (ISwimlane sl : swimlanes) {
				Point slPoint = new Point(poolPoint.x, poolPoint.y
						+ slHeightOffset);
				Rectangle slRect = new Rectangle(slPoint.x, slPoint.y, sl
						.getSize().width, sl.getSize().height);
				Point stepPoint = BpdUtil.getTopContainerOffset(step, step
						.getLocation().getCopy());
				if (slRect.contains(stepPoint.x, stepPoint.y)) {
					return sl.getUid().getValue();
				} else {
					slHeightOffset += sl.getSize().height;
				}
			}
		} else {
			for (ISwimlane sl : swimlanes) {
				Point slPoint = new Point(poolPoint.x
						+ slWidthOffset, poolPoint.y);
				Rectangle slRect = new Rectangle(slPoint.x, slPoint.y, sl
						.getSize().width, sl.getSize().height);
				Point stepPoint = BpdUtil.getTopContainerOffset(step, step
						.getLocation().getCopy());
				if (slRect.contains(stepPoint.x, stepPoint.y)) {
					return sl.getUid().toString();
				} else {
					slWidthOffset += sl.getSize().width ;
				}
			}
		}
		return null;
	}

}
