/*
 * Models a process container step, a node that owns child steps, transitions, annotations,
 * annotation nodes and flows, data items and boundary events, and reads and writes them as process
 * XML. Every added or read element is also registered in diagram-wide master maps, which are
 * reached through the parent-container chain along with the factory and uid generator, so a
 * container only works once it has a parent. Children are kept in one ordered list and also sorted
 * into pool, container and plain-step lists. The container listens to its children, timeout and
 * boundary events and forwards timeout and font changes to its own listeners. Its reported size
 * switches between a collapsed and an expanded dimension depending on the collapsed flag.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlChildNodeUtils;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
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

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements PropertyChangeListener so it can register itself on each child step, its timeout and
 * each boundary event it owns.
 */
public class ContainerStep extends TransitioningStep implements
		IContainerStep, IModelerConstants, PropertyChangeListener {

	private static String HARDCODED_NAMESPACE_URI = "ProcessNamespace";

	/**
	 * Insertion-ordered children; addChild and readXMLStep only ever put IStep objects here, and
	 * writeAsProcess casts each entry back to IStep.
	 */
	private ArrayList<INode> children = new ArrayList<INode>();
	/**
	 * Transitions owned by this container; listTransitions hands out a copy, so callers cannot
	 * change this list through it.
	 */
	private List<ITransition> transitions = new LinkedList<ITransition>();
	private List<IAnnotationFlow> annotationFlows = new LinkedList<IAnnotationFlow>();
	/**
	 * Keyed weakly by uid, so an entry can disappear once nothing else holds that uid; iteration
	 * order when writing XML is therefore unspecified.
	 */
	private WeakHashMap<IUid, IDataItem> dataItems = new WeakHashMap<IUid, IDataItem>();
	private boolean isCollapsed = false;
	/**
	 * Never null by default; unsetLoopCondition clears its expression but keeps this object.
	 */
	private ICondition loopCondition = new Condition();
	/**
	 * Default label, pushed through setName by the constructor.
	 */
	private String name = Messages.getString("Container.name");



	/**
	 * stepList, containerList and poolList partition the children by kind and are filled by
	 * addToChildList; removeFromChildList must be used alongside any removal from children to keep
	 * them matching.
	 */
	protected List<IStep> stepList = new ArrayList<IStep>();
	protected List<IStep> containerList = new ArrayList<IStep>();
	protected List<IStep> poolList = new ArrayList<IStep>();
	protected List<IAnnotationNode> annotationNodes = new ArrayList<IAnnotationNode>();
	protected List<IAnnotation> annotations = new ArrayList<IAnnotation>();

	// Added the inputSide and outputside of all the steps
	// which have inputs data and outputs data
	// in the hashMap with their uid as the key.
	protected Map<IUid, List<IInputOutput>> inputOutputMap = new HashMap<IUid, List<IInputOutput>>();

	private boolean externalizeConditions;
	private int retryCount;

	/**
	 * Created lazily by getTimeout, or assigned directly by readXML without a listener until
	 * getTimeout is next called.
	 */
	private ITimeout timeout;
	// Boundary events of this step, keyed by event uid
	private Map<String, IStep> boundaryEvents = new HashMap<String, IStep>();
	/**
	 * Boundary-event uids read from XML; this container does not resolve them itself, its parent's
	 * readXMLStep matches them against the master steps map.
	 */
	private List<String> eventIdList = new LinkedList<String>();

	/**
	 * A Hashtable, which rejects null keys and values; setExtendedProperty stores an empty string
	 * in place of a null value.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	private boolean isCompensating = false;

	private boolean testBefore = false;
	private int loopMax = 0;
	private String loopFieldPath;

	private IContainerStep.ContainerType containerType = IContainerStep.ContainerType.BPMN_SUBPROCESS;

	/**
	 * Starts at -1 by -1, the same value readXML uses when the collapsed size attributes are
	 * absent.
	 */
	private Dimension collapsedSize = new Dimension(-1, -1);

	final static String TIMEOUT_PROP = "timeout";
	final static String CONDITION_PROP = "tableRow";
	/**
	 * CONDITION_PROP is matched case-insensitively in propertyChange; SIZE_PROP is both the name
	 * fired by setCollapsedSize and the name propertyChange ignores.
	 */
	final static String CHILDREN_PROP = "children";
	final static String SIZE_PROP = "size";
	final static String LOCATION_PROP = "location";
	final static String RESIZE_COLLAPSED = "resizeCOllapsed";



	private boolean selected = false;

	public ContainerStep() {
		setName(name);
	}

	@Override
	public List<INode> getChildren() {
		return children;
	}

	/**
	 * A pool child also has its pool deleted from the diagram before anything else. The sorted
	 * lists are cleaned even if the child was not in children, but the listener, parent,
	 * input/output pair and master-map entry are only released when it was. The event carries the
	 * removed child as old value and null as new. Non-IStep nodes are ignored.
	 */
	@Override
	public void removeChild(INode child) {
		if (child instanceof IStep) {
			IStep step = (IStep) child;

			if (child instanceof IPoolStep){
				getBusinessProcessDiagram().deletePool(((IPoolStep)child).getPool());
			}

			boolean found = children.remove(child);
			removeFromChildList(child);

			if (found) {
				step.adoptParent(null);
				step.removePropertyChangeListener(this);
				inputOutputMap.remove(step.getUid());
				getMasterStepsMap().remove(step.getUid());
				firePropertyChange("Children", child, null);
			}
		}
	}

	/**
	 * Detaches every step child the same way removeChild does, firing one Children event per
	 * child, but leaves the master steps map entries for pools' diagram pools untouched. The list
	 * is cleared only after the loop because removing during the for-each would throw
	 * ConcurrentModificationException.
	 */
	@Override
	public void removeAllChildren() {

		for (INode node : getChildren()) {

			if (node instanceof IStep) {
				IStep step = (IStep) node;

				removeFromChildList(node);
				step.adoptParent(null);
				step.removePropertyChangeListener(this);
				inputOutputMap.remove(step.getUid());
				getMasterStepsMap().remove(step.getUid());
				firePropertyChange("Children", node, null);
			}
		}
		getChildren().clear();

	}

	/**
	 * Order matters: the child must have this container as parent and be registered in the master
	 * steps map under its uid before structure listeners are told, so a listener can look it up.
	 * Adding the same step twice puts it in children and the sorted list twice. Non-IStep nodes
	 * are silently ignored.
	 */
	@Override
	public void addChild(INode child) {

		if (child instanceof IPoolStep){
		}

		if (child instanceof IStep) {
			IStep step = (IStep) child;
			step.adoptParent(this);
			step.addPropertyChangeListener(this);
			children.add(step);
			getMasterStepsMap().put(step.getUid(), step);

			// implicitly add input and output shapes
			if (step instanceof IInputProvider
					|| step instanceof IOutputProvider) {

				// Each input or output provider gets exactly two IInputOutput entries, input side
				// first, then output side, stored under the step uid; removeChild and
				// removeAllChildren drop the pair again.
				IInputOutput inputSide = getBpdFactory().newInputOutput();
				LinkedList<IInputOutput> inputOutputs = new LinkedList<IInputOutput>();

				inputSide.setInput(true);
				inputSide.setStep(step);
				inputOutputs.add(inputSide);

				IInputOutput outputSide = getBpdFactory().newInputOutput();
				outputSide.setInput(false);
				outputSide.setStep(step);
				inputOutputs.add(outputSide);

				inputOutputMap.put(step.getUid(), inputOutputs);
			}

			addToChildList(step);

			fireStructureChange("Children", step);
		}
	}

	/**
	 * Pool steps are tested first, then containers, and everything else lands in stepList. A node
	 * that is not an IStep fails with ClassCastException in the final branch.
	 */
	public void addToChildList(INode child) {
		if (child instanceof IPoolStep) {
			poolList.add((IStep) child);
		} else if (child instanceof IContainerStep) {
			containerList.add((IStep) child);
		} else {
			stepList.add((IStep) child);
		}
	}

	/**
	 * Appends without clearing, so it must run once, after children were filled directly as
	 * readXML does; calling it again duplicates every entry in the sorted lists.
	 */
	public void addAllChildrenToSortedLists(){
		List<INode> childList = getChildren();
		for(int ii = 0; ii < childList.size(); ii++){
			addToChildList((IStep) childList.get(ii));
		}
	}

	public void removeFromChildList(INode child) {
		if (child instanceof IPoolStep) {
			poolList.remove(child);
		} else if (child instanceof IContainerStep) {
			containerList.remove(child);
		} else {
			stepList.remove(child);
		}
	}

	@Override
	public boolean getExternalizeConditionsFlag() {
		return externalizeConditions;
	}

	/**
	 * Fires externalizeConditions with the previous and new flag; the same holds for the other
	 * simple setters below, each under its own property name.
	 */
	@Override
	public void setExternalizeConditionsFlag(boolean flag) {
		boolean oldValue = getExternalizeConditionsFlag();
		this.externalizeConditions = flag;

		firePropertyChange("externalizeConditions", oldValue,
				this.externalizeConditions);
	}

	@Override
	public int getRetryValue() {
		return retryCount;
	}

	@Override
	public void setRetryValue(int retry) {
		int oldValue = getRetryValue();
		this.retryCount = retry;

		firePropertyChange("retryCount", oldValue, this.retryCount);
	}

	@Override
	public IContainerStep.ContainerType getContainerType() {
		return containerType;
	}

	@Override
	public void setContainerType(IContainerStep.ContainerType type) {
		IContainerStep.ContainerType oldType = containerType;
		this.containerType = type;

		firePropertyChange("containerType", oldType, type);
	}

	/**
	 * Removing before adding keeps exactly one registration of this container on the timeout
	 * however often the getter is called. Because a Timeout is created when none exists, this
	 * method never returns null.
	 */
	@Override
	public ITimeout getTimeout() {
		if (timeout == null) {
			timeout = new Timeout();
		}

		// Make sure the property change listener isn't added multiple times
		timeout.removePropertyChangeListener(this);
		timeout.addPropertyChangeListener(this);

		return timeout;
	}

	/**
	 * getTimeout is used to find the old value, so a missing timeout is first created and then
	 * detached. No property change event is fired here.
	 */
	@Override
	public void setTimeout(ITimeout timeout) {
		ITimeout oldTimeout = getTimeout();
		if (oldTimeout != null) {
			oldTimeout.removePropertyChangeListener(this);
		}
		if (timeout != null) {
			timeout.addPropertyChangeListener(this);
		}
		this.timeout = timeout;
	}

	@Override
	public List<IStep> getContainerList() {
		return containerList;
	}

	public void setContainerList(List<IStep> containerList) {
		this.containerList = containerList;
	}

	@Override
	public List<IStep> getPoolList() {
		return poolList;
	}

	public void setPoolList(List<IStep> poolList) {
		this.poolList = poolList;
	}

	@Override
	public List<IStep> getStepList() {
		return stepList;
	}

	public void setStepList(List<IStep> stepList) {
		this.stepList = stepList;
	}

	/**
	 * Returns a new list with plain steps followed by containers; pool steps are not included.
	 */
	@Override
	public List<IStep> listSteps() {
		List<IStep> stepsList = new LinkedList<IStep>();
		stepsList.addAll(getStepList());
		stepsList.addAll(getContainerList());
		return stepsList;
	}

	private List<ITransition> getTransitions() {
		return transitions;
	}

	private List<IAnnotationFlow> getAnnotationFlows() {
		return annotationFlows;
	}

	@Override
	public List<ITransition> listTransitions() {
		return new LinkedList<ITransition>(getTransitions());
	}

	@Override
	public List<IAnnotationFlow> listAnnotationFlows() {
		return new LinkedList<IAnnotationFlow>(getAnnotationFlows());
	}

	public void setTransitions(List<ITransition> transitions) {
		this.transitions = transitions;
	}

	/**
	 * The transition's source and target must already be set after initialize, since both are
	 * called without a null check. Both ends are told of the transition and it is registered in
	 * the master transitions map before the structure event fires.
	 */
	@Override
	public void addTransition(ITransition transition) {
		transition.initialize(this);
		getTransitions().add(transition);

		getMasterTransitionsMap().put(transition.getUid(), transition);

		transition.getSource().addOutboundTransition(transition);
		transition.getTarget().addInboundTransition(transition);

		fireStructureChange("Children", transition);
	}

	/**
	 * Returns false and does nothing when the transition is not owned here. Otherwise it is
	 * unregistered, detached from whichever ends are still set, and loses its parent container
	 * before the event fires.
	 */
	@Override
	public boolean removeTransition(ITransition transition) {
		boolean result = getTransitions().remove(transition);
		if (result) {

			getMasterTransitionsMap().remove(transition.getUid());

			if (transition.getSource() != null) {
				transition.getSource().removeOutboundTransition(transition);
			}
			if (transition.getTarget() != null) {
				transition.getTarget().removeInboundTransition(transition);
			}
			transition.setParentContainer(null);
			fireStructureChange("Children", transition);
		}
		return result;
	}

	/**
	 * Walks the given step, not this container, depth first: nested containers are recursed into
	 * and are not asked for their own inputs, while other input providers contribute their items
	 * in child order. Duplicates are skipped by contains, so equal items appear once; for example,
	 * children giving [x, y] and a nested child giving [y, z] yield [x, y, z]. The passed list is
	 * filled in place and also returned.
	 */
	@Override
	public List<ILogicalDataItem> collectContainerInputs(IContainerStep step,
			List<ILogicalDataItem> inputList) {
		List<INode> children = step.getChildren();
		for (int ii = 0; ii < children.size(); ii++) {
			Object obj = children.get(ii);
			if (obj instanceof IContainerStep) {
				collectContainerInputs((IContainerStep) obj, inputList);
			} else if (obj instanceof IStep) {
				IStep s = (IStep) obj;
				if (s instanceof IInputProvider) {
					IInputProvider provider = (IInputProvider) s;
					List<ILogicalDataItem> list = provider
							.listInputLogicalData();
					for (int jj = 0; jj < list.size(); jj++) {
						ILogicalDataItem item = list.get(jj);
						if (!inputList.contains(item)) {
							inputList.add(item);
						}
					}
				}
			}
		}
		return inputList;
	}

	/**
	 * Mirrors collectContainerInputs for output providers, with the same depth-first order and
	 * duplicate skipping on the caller's list.
	 */
	@Override
	public List<ILogicalDataItem> collectContainerOutputs(IContainerStep step,
			List<ILogicalDataItem> outputList) {
		List<INode> children = step.getChildren();
		for (int ii = 0; ii < children.size(); ii++) {
			Object obj = children.get(ii);
			if (obj instanceof IContainerStep) {
				collectContainerOutputs((IContainerStep) obj, outputList);
			} else if (obj instanceof IStep) {
				IStep s = (IStep) obj;
				if (s instanceof IOutputProvider) {
					IOutputProvider provider = (IOutputProvider) s;
					List<ILogicalDataItem> list = provider
							.listOutputLogicalData();
					for (int jj = 0; jj < list.size(); jj++) {
						ILogicalDataItem item = list.get(jj);
						if (!outputList.contains(item)) {
							outputList.add(item);
						}
					}
				}
			}
		}
		return outputList;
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
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	protected void fireStructureChange(String propertyName, Object child) {
		listeners.firePropertyChange(propertyName, null, child);
	}

	/**
	 * Attributes are read first, then child elements in a fixed order: most elements are handled
	 * as they appear, invokeStep and container elements are read after all other steps, and
	 * annotation flows after everything, so that steps they refer to are already registered. The
	 * sorted child lists are rebuilt once at the end, and the loop expression last.
	 */
	@Override
	public void readXML(Element domElement, IXMLSerializerInfo info) {
		super.readXML(domElement, info);
		setIsCollapsed(XmlUtils.getBooleanAttribute(domElement, "isCollapsed",
				false));
		setIsCompensating(XmlUtils.getBooleanAttribute(domElement,
				"isCompensating", isCompensating()));

		// The isTestAfter attribute carries the testBefore flag; writeAsProcess writes the same
		// pairing, so the value survives a round trip.
		setIsTestBefore(XmlUtils.getBooleanAttribute(domElement, "isTestAfter",
				testBefore));
		setLoopMaximum(XmlUtils.getIntAttribute(domElement, "loopMaximum",
				loopMax));
		// Per DOM, getAttribute returns an empty string for a missing attribute, so the loop field
		// becomes "" rather than null.
		setLoopMaximumField(domElement.getAttribute("loopMaximumField"));
		// A missing or empty containerType means LEGACY_WEBM_SUBPROCESS; a name that matches no
		// enum constant makes valueOf throw IllegalArgumentException.
		if (domElement.getAttribute("containerType") != null
				&& !domElement.getAttribute("containerType").equals("")) {
			setContainerType(IContainerStep.ContainerType.valueOf(domElement
					.getAttribute("containerType")));
		} else {
			setContainerType(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS);
		}

		int width = XmlUtils.getIntAttribute(domElement, "width", -1);
		int height = XmlUtils.getIntAttribute(domElement, "height", -1);
		// Calls super.setSize directly because isCollapsed is already set, and this class's
		// setSize would otherwise write the expanded size into the collapsed dimension.
		super.setSize(new Dimension(width, height));

		width = XmlUtils.getIntAttribute(domElement, "collapsedWidth", -1);
		height = XmlUtils.getIntAttribute(domElement, "collapsedHeight", -1);
		setCollapsedSize(new Dimension(width, height));

		NodeList nodes = domElement.getChildNodes();
		int count = nodes.getLength();
		List<Element> subContainerElems = new LinkedList<Element>();
		List<Element> annotationFlowElems = new LinkedList<Element>();
		for (int ii = 0; ii < count; ii++) {
			Node node = nodes.item(ii);
			// Only element children in the process namespace are considered; text, comments and
			// foreign elements are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(node
							.getNamespaceURI())) {
				Element elem = (Element) node;
				final String localName = elem.getLocalName();
				if (localName.equals("timeout")) {
					// The timeout is assigned to the field without a listener; getTimeout attaches
					// one on first access.
					timeout = new Timeout();
					((Timeout) timeout).readXML(elem, info);
				} else if (localName.equals("transition")) {
					readXMLTransition(elem, info);
				} else if (localName.equals("annotationFlow")) {
					annotationFlowElems.add(elem);
				} else if (localName.equals("dataItem")) {
					readXMLDataItem(elem, info);
				} else if (localName.equals("annotation")) {
					readXMLAnnotation(elem, info);
				} else if (localName.equals("annotationNode")) {
					readXMLAnnotationNode(elem, info);
				} else if (localName.equals("extendedProperty")) {
					Element extendedPropertyElement = (Element) node;
					setExtendedProperty(
							extendedPropertyElement.getAttribute("name"),
							extendedPropertyElement.getAttribute("value"));
				} else if (localName.equals("invokeStep")
						|| localName.equals("container")) {
					subContainerElems.add(elem);
				} else if (localName.equals("boundaryEvents")) {
					String eventId = ((Element) node).getAttribute("eventId");
					eventIdList.add(eventId);
				} else {
					// Any other local name is treated as a step; names newStep does not know
					// produce no step and are dropped.
					readXMLStep(elem, info);
				}
			}
		}

		for (Element elem : subContainerElems) {
			readXMLStep(elem, info);
		}
		for (Element elem : annotationFlowElems) {
			readXMLAnnotationFlow(elem, info);
		}

		addAllChildrenToSortedLists();

		setExternalizeConditionsFlag(XmlUtils.getBooleanAttribute(domElement,
				"externalizeConditions", false));
		// retryCount defaults to 1 when the attribute is missing.
		setRetryValue(XmlUtils.getIntAttribute(domElement, "retryCount", 1));
		
		Node exprNode = null;
		try {
			exprNode = XmlChildNodeUtils.getChildNamed(domElement, "http://www.talrero.com/bpm/2006/", "wmExpression");
		}
		catch (XmlChildNodeUtils.ParseException pe) {
			// Ignore, means the element wasn't there
		}
		if (exprNode != null && exprNode instanceof Element) {
			WmExpression condExpr = new WmExpression();
			// The pool is set before readXML so the expression can be deserialized against it.
			condExpr.setDeserializationPool(getParentPool());
			condExpr.readXML((Element)exprNode, info);
			this.getLoopCondition().setExpression(condExpr);
		}
	}

	/**
	 * Unlike addChild, this sets the parent container, attaches the listener and adds the step
	 * directly to children without firing events or touching the sorted lists, which readXML fills
	 * afterwards. Returns false when newStep knows no step type for the element.
	 */
	private boolean readXMLStep(Element elem, IXMLSerializerInfo info) {
		IStep step = newStep(elem);
		if(step != null){
			step.setParentContainer(this);
			step.addPropertyChangeListener(this);
			((AbstractStep) step).readXML(elem, info);
	
			// Each stored boundary-event uid is matched by string against every step already in
			// the master steps map; only events read before this step are found, the first match
			// wins, and unmatched uids are skipped.
			if(step.getBoundaryEventIdList() != null){
				for (String eventId : step.getBoundaryEventIdList()) {
					for( IStep boundaryEvent :this.getMasterStepsMap().values()){
			
						if(eventId.equals((boundaryEvent).getUid().toString())){
			
							step.addBoundaryEvent(boundaryEvent);
							break;
						}
					}
				}
			}
	
	
	
			getChildren().add(step);
			getMasterStepsMap().put(step.getUid(), step);
	
			// Any failure while building the input/output pair is printed to standard output and
			// swallowed, leaving the step registered without a pair.
			try {
	
				// Added the inputSide and outputSide of all the steps
				// which have inputs data and outputs data to the map
				// with their uid as the key.
				if (step instanceof IInputProvider
						|| step instanceof IOutputProvider) {
					IInputOutput inputSide = getBpdFactory().newInputOutput();
					LinkedList<IInputOutput> inputOutputs = new LinkedList<IInputOutput>();
	
					inputSide.setInput(true);
					inputSide.setStep(step);
					inputOutputs.add(inputSide);
	
					IInputOutput outputSide = getBpdFactory().newInputOutput();
					outputSide.setInput(false);
					outputSide.setStep(step);
					inputOutputs.add(outputSide);
	
					inputOutputMap.put(step.getUid(), inputOutputs);
				}
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
		}

		return step != null;
	}

	/**
	 * Reads the annotation with this container as parent and then registers it through
	 * addAnnotation, which fires a structure event.
	 */
	private boolean readXMLAnnotation(Element elem, IXMLSerializerInfo info) {
		Annotation annotation = (Annotation) getBpdFactory().newAnnotation();
		if (annotation != null) {
			annotation.setParentContainer(this);
			annotation.readXML(elem, info);
			addAnnotation(annotation);
		}
		return annotation != null;
	}

	private boolean readXMLAnnotationNode(Element elem, IXMLSerializerInfo info) {
		AnnotationNode node = (AnnotationNode) getBpdFactory()
				.newAnnotationNode();
		if (node != null) {
			node.setParentContainer(this);
			node.readXML(elem, info);
			addAnnotationNode(node);
		}
		return node != null;
	}

	/**
	 * Also sets the annotation's parent and registers it in the master annotations map by uid;
	 * removeAnnotation undoes the list and map entries but does not reset the parent.
	 */
	@Override
	public void addAnnotation(IAnnotation annotation) {
		annotations.add(annotation);
		annotation.setParent(this);
		getMasterAnnotationsMap().put(annotation.getUid(), annotation);
		fireStructureChange("Children", annotation);
	}

	@Override
	public void removeAnnotation(IAnnotation annotation) {
		annotations.remove(annotation);
		getMasterAnnotationsMap().remove(annotation.getUid());
		fireStructureChange("Children", annotation);
	}

	/**
	 * Returns the live list, so changes by the caller bypass the master map and events.
	 */
	@Override
	public List<IAnnotation> listAnnotations() {
		return annotations;
	}

	/**
	 * Same pattern as addAnnotation for annotation nodes, registered in the master annotation
	 * nodes map.
	 */
	@Override
	public void addAnnotationNode(IAnnotationNode annotationNode) {
		annotationNodes.add(annotationNode);
		annotationNode.setParent(this);
		getMasterAnnotationNodesMap().put(annotationNode.getUid(),
				annotationNode);
		fireStructureChange("Children", annotationNode);
	}

	@Override
	public void removeAnnotationNode(IAnnotationNode annotationNode) {
		annotationNodes.remove(annotationNode);
		getMasterAnnotationNodesMap().remove(annotationNode.getUid());
		fireStructureChange("Children", annotationNode);
	}

	@Override
	public List<IAnnotationNode> listAnnotationNodes() {
		return annotationNodes;
	}

	/**
	 * Returns null for elements outside the process namespace or with a local name not listed
	 * here. For invokeStep, invokeType is compared case-insensitively with the RECEIVE and SEND
	 * constant names; for example "receive" gives a receive step, while an empty or other value
	 * gives a plain invoke step.
	 */
	public IStep newStep(Element elem) {
		IStep step = null;
		String uri = elem.getNamespaceURI();
		if (uri != null && uri.equals("http://www.talrero.com/bpm/2006/")) {
			String n = elem.getLocalName();
			if (n.equals("container")) {
				step = getBpdFactory().newContainerStep();
			} else if (n.equals("terminateStep")) {
				step = getBpdFactory().newTerminateStep();
			} else if (n.equals("poolReference")) {
				step = getBpdFactory().newPoolStep();
			} else if (n.equals("invokeStep")) {
				String invokeType = elem.getAttribute("invokeType");
				if (invokeType != null && !invokeType.equals("")) {
					if (invokeType
							.equalsIgnoreCase(IInvokeStep.InvokeType.RECEIVE
									.name())) {
						step = getBpdFactory().newInvokeReceiveStep();
					} else if (invokeType
							.equalsIgnoreCase(IInvokeStep.InvokeType.SEND
									.name())) {
						step = getBpdFactory().newInvokeSendStep();
					} else {
						step = getBpdFactory().newInvokeStep();
					}
				} else {
					step = getBpdFactory().newInvokeStep();
				}
			} else if (n.equals("receiveStep")) {
				step = getBpdFactory().newReceiveStep();
			} else if (n.equals("replyStep")) {
				step = getBpdFactory().newReplyStep();
			} else if (n.equals("emptyStep")) {
				step = getBpdFactory().newEmptyStep();
			} else if (n.equals("publishStep")) {
				step = getBpdFactory().newPublishStep();
			} else if (n.equals("gatewayStep")) {
				step = getBpdFactory().newGatewayStep();
			} else if (n.equals("noneEventStep")) {
				step = getBpdFactory().newNoneStartEventStep();
			} else if (n.equals("timerEventStep")) {
				step = getBpdFactory().newTimerEventStep();
			} else if (n.equals("conditionalEventStep")) {
				step = getBpdFactory().newConditionalEventStep();
			} else if (n.equals("errorEventStep")) {
				step = getBpdFactory().newErrorEventStep();
			} else if (n.equals("signalEventStep")) {
				step = getBpdFactory().newSignalEventStep();
			}
		}
		return step;
	}
	/**
	 * The transition is added to the list and master map only; its source and target are not
	 * notified, unlike addTransition, and no event is fired.
	 */
	private void readXMLTransition(Element elem, IXMLSerializerInfo info) {
		Transition transition = new Transition();
		transition.setParentContainer(this);
		transition.readXML(elem, info);
		getTransitions().add(transition);
		getMasterTransitionsMap().put(transition.getUid(), transition);

		// source and target are not notified of the transition here
	}

	private void readXMLAnnotationFlow(Element elem, IXMLSerializerInfo info) {
		AnnotationFlow annotationFlow = new AnnotationFlow();
		annotationFlow.setParentContainer(this);
		annotationFlow.readXML(elem, info);
		addAnnotationFlow(annotationFlow);
	}

	/**
	 * Elements without a uid attribute are skipped entirely; otherwise the item is read with this
	 * container as parent and registered through addVariable.
	 */
	private void readXMLDataItem(Element domElement, IXMLSerializerInfo info) {
		if (Uid.readXmlAttribute(domElement, "uid") != null) {
			IDataItem item = getBpdFactory().newDataItem();
			((VariableDataItem) item).setParentContainer(this);
			((VariableDataItem) item).readXML(domElement, info);
			addVariable(item);
		}
	}

	/**
	 * Any exception while reading the serialization type, for example a null type, falls back to
	 * the process format.
	 */
	@Override
	public void writeXML(Element domElement, IXMLSerializerInfo info) {

		boolean isBpmn = false;
		try {
			isBpmn = info.getSerializationType().equals(IXMLSerializerInfo.XMLSchema.BPMN);
		} catch (Exception e) {
		}
		if (isBpmn) {
			writeAsBPMN(domElement, info);
			return;
		}

		writeAsProcess(domElement, info);
	}

	/**
	 * Writes attributes, then child elements in this order: annotations, annotation nodes, typed
	 * data items, boundary-event references, child steps, extended properties, transitions,
	 * timeout, loop expression and annotation flows. readXML does not depend on this order except
	 * that it defers invoke steps, containers and annotation flows itself.
	 */
	private void writeAsProcess(Element domElement, IXMLSerializerInfo info) {
		super.writeXML(domElement, info);

		XmlUtils.addAttribute(domElement, "isCompensating", isCompensating());
		XmlUtils.addAttribute(domElement, "isTestAfter", getIsTestBefore());
		XmlUtils.addAttribute(domElement, "loopMaximum", getLoopMaximun());
		domElement.setAttribute("loopMaximumField", getLoopMaximumField());
		XmlUtils.addAttribute(domElement, "containerType", getContainerType()
				.name());

		// width and height are written only when isValidAttribute accepts their string form; the
		// same rule holds for the collapsed size below.
		if (isValidAttribute(Integer.toString(super.getSize().width))) {
			XmlUtils.addAttribute(domElement, "width",
					Integer.toString(super.getSize().width));
		}
		if (isValidAttribute(Integer.toString(super.getSize().height))) {
			XmlUtils.addAttribute(domElement, "height",
					Integer.toString(super.getSize().height));
		}

		if (isValidAttribute(Integer.toString(getCollapsedSize().width))) {
			XmlUtils.addAttribute(domElement, "collapsedWidth",
					Integer.toString(getCollapsedSize().width));
		}
		if (isValidAttribute(Integer.toString(getCollapsedSize().height))) {
			XmlUtils.addAttribute(domElement, "collapsedHeight",
					Integer.toString(getCollapsedSize().height));
		}

		for (Iterator<IAnnotation> annotations = listAnnotations().iterator(); annotations
				.hasNext();) {
			Annotation annotation = (Annotation) annotations.next();
			Element annotationElem = domElement.getOwnerDocument()
					.createElementNS("http://www.talrero.com/bpm/2006/",
							"annotation");
			annotation.writeXML(annotationElem, info);
			domElement.appendChild(annotationElem);
		}

		for (Iterator<IAnnotationNode> annotationNodes = listAnnotationNodes()
				.iterator(); annotationNodes.hasNext();) {
			AnnotationNode node = (AnnotationNode) annotationNodes.next();
			Element node_elem = domElement.getOwnerDocument()
					.createElementNS("http://www.talrero.com/bpm/2006/",
							"annotationNode");
			node.writeXML(node_elem, info);
			domElement.appendChild(node_elem);
		}

		for (Iterator<IDataItem> dataItems = getDataItems().values().iterator(); dataItems
				.hasNext();) {
			VariableDataItem dataItem = (VariableDataItem) dataItems.next();
			// Data items whose type is null or empty are not written and so are lost on reload.
			if (dataItem.getType() != null && !dataItem.getType().equals("")) {
				Element itemElem = domElement.getOwnerDocument()
						.createElementNS("http://www.talrero.com/bpm/2006/",
								"dataItem");
				dataItem.writeXML(itemElem, info);
				domElement.appendChild(itemElem);
			}
		}

		// Only the uid of each boundary event is written; the event step itself is serialized
		// wherever it is a child, and the uid is matched again by the parent's readXMLStep on
		// reload.
		for (String eventUid : getBoundaryEvents().keySet()) {
			Element node_elem = domElement.getOwnerDocument()
					.createElementNS("http://www.talrero.com/bpm/2006/",
							"boundaryEvents");
			XmlUtils.addAttribute(node_elem, "eventId", eventUid);

			domElement.appendChild(node_elem);
		}

		for (int ii = 0; ii < children.size(); ii++) {
			IStep step = (IStep) children.get(ii);
			// Every written child is re-registered in the master steps map under its uid.
			getMasterStepsMap().put(step.getUid(), step);

			AbstractStep _step = (AbstractStep) step;

			// Each child's element name comes from the child itself, for example "container" for
			// nested containers, which is what newStep maps back on reading.
			Element step_elem = domElement.getOwnerDocument().createElementNS(
					"http://www.talrero.com/bpm/2006/",
					_step.getPreferredXmlElementName().toString());
			_step.writeXML(step_elem, info);

			domElement.appendChild(step_elem);
		}

		if (!extendedProperties.isEmpty()) {
			for (String extendedPropertiesKey : extendedProperties.keySet()) {

				String value = extendedProperties.get(extendedPropertiesKey);
				Element extendedProperty = domElement.getOwnerDocument()
						.createElementNS("http://www.talrero.com/bpm/2006/",
								"extendedProperty");
				XmlUtils.addAttribute(extendedProperty, "name",
						extendedPropertiesKey);
				XmlUtils.addAttribute(extendedProperty, "value", value);
				domElement.appendChild(extendedProperty);
			}
		}

		for (Iterator<ITransition> iter = getTransitions().iterator(); iter
				.hasNext();) {
			Element transitionElem = domElement.getOwnerDocument()
					.createElementNS("http://www.talrero.com/bpm/2006/",
							"transition"); // $NON-NLS-0$
			Transition transition = (Transition) iter.next();
			transition.writeXML(transitionElem, info);
			domElement.appendChild(transitionElem);
		}
		XmlUtils.addAttribute(domElement, "isCollapsed", isCollapsed());

		XmlUtils.addAttribute(domElement, "externalizeConditions", Boolean
				.toString(getExternalizeConditionsFlag()));
		XmlUtils.addAttribute(domElement, "retryCount", Integer
				.toString(getRetryValue()));
		// write timeout
		if (getTimeout() != null) {
			Element timeoutElem = domElement.getOwnerDocument()
					.createElementNS("http://www.talrero.com/bpm/2006/", "timeout"); // $NON-NLS-0$
			getTimeout().writeXML(timeoutElem, info);
			domElement.appendChild(timeoutElem);
		}

		// Write out the loop condition expression (if it exists)
		ICondition condition = getLoopCondition();
		// The loop condition is written only when its expression is a WmExpression; any other or
		// null expression produces no element.
		if (condition.getExpression() instanceof WmExpression) {
			Element condElem = domElement.getOwnerDocument().createElementNS(
					"http://www.talrero.com/bpm/2006/", "wmExpression");
			((WmExpression) condition.getExpression()).writeXML(condElem, info);
			domElement.appendChild(condElem);
		}

		for (Iterator<IAnnotationFlow> iter = getAnnotationFlows().iterator(); iter
				.hasNext();) {
			Element annotationFlowElem = domElement.getOwnerDocument()
					.createElementNS("http://www.talrero.com/bpm/2006/",
							"annotationFlow");
			AnnotationFlow annotationFlow = (AnnotationFlow) iter.next();
			annotationFlow.writeXML(annotationFlowElem, info);
			domElement.appendChild(annotationFlowElem);
		}
	}

	/**
	 * In BPMN mode the child steps and transitions write straight into the container's own element
	 * rather than into child elements, and none of the annotations, data items, extended
	 * properties, timeout or loop condition are written.
	 */
	private void writeAsBPMN(Element domElement, IXMLSerializerInfo info) {
		super.writeXML(domElement, info);

		for (int ii = 0; ii < children.size(); ii++) {
			IStep step = (IStep) children.get(ii);
			getMasterStepsMap().put(step.getUid(), step);
			AbstractStep _step = (AbstractStep) step;
			domElement.getOwnerDocument().createElementNS(
					"http://www.talrero.com/bpm/2006/",
					_step.getPreferredXmlElementName().toString());
			_step.writeXML(domElement, info);
		}

		for (ITransition transition : this.getTransitions()) {
			((Transition) transition).writeXML(domElement, info);
		}
	}

	/**
	 * Writes the color as three decimal attributes named red, green and blue.
	 */
	@Override
	protected void writeColor(Element elem, IXMLSerializerInfo info) {
		XmlUtils.addAttribute(elem, "red", Integer
				.toString(getXmlColor().getR()));
		XmlUtils.addAttribute(elem, "green", Integer.toString(getXmlColor()
				.getG()));
		XmlUtils
				.addAttribute(elem, "blue", Integer.toString(getXmlColor().getB()));
	}

	/**
	 * This and the master-map getters below keep no state here and resolve through the parent
	 * container, so every container in a diagram shares the same maps and factory.
	 */
	@Override
	public IBpdFactory getBpdFactory() {
		return getParentContainer().getBpdFactory();
	}

	@Override
	public boolean isCollapsed() {
		return isCollapsed;
	}

	@Override
	public void setIsCollapsed(boolean b) {
		boolean oldValue = this.isCollapsed;
		this.isCollapsed = b;

		firePropertyChange("isCollapsed", oldValue, b);
	}

	/**
	 * Draws the next uid with the CONTAINER prefix from the given generator.
	 */
	@Override
	public void setUid(IUidGenerator generator) {
		setUid(generator.getNextUid(IUidGenerator.PrefixType.CONTAINER));
	}

	@Override
	public void setUid(IUid uid) {
		this.uid = uid;
	}

	private Map<IUid, IDataItem> getDataItems() {
		return dataItems;
	}

	/**
	 * Items that are null or have no uid are ignored; an item with an existing uid replaces the
	 * earlier one in both maps.
	 */
	@Override
	public void addVariable(IDataItem dataItem) {
		if (dataItem != null && dataItem.getUid() != null) {
			getDataItems().put(dataItem.getUid(), dataItem);
			getMasterVariablesMap().put(dataItem.getUid(), dataItem);
		}
	}

	/**
	 * The item must not be null. The master map is cleaned only when this container held the item,
	 * and the result says whether it did.
	 */
	@Override
	public boolean removeVariable(IDataItem dataItem) {
		IDataItem item = getDataItems()
				.remove(dataItem.getUid());
		if (item != null) {
			getMasterVariablesMap().remove(dataItem.getUid());
		}
		return item != null;
	}

	@Override
	public IUidGenerator getUidGenerator() {
		return getParentContainer().getUidGenerator();
	}

	@Override
	public Map<IUid, ITransition> getMasterTransitionsMap() {
		return getParentContainer().getMasterTransitionsMap();
	}

	@Override
	public Map<IUid, IAnnotationNode> getMasterAnnotationNodesMap() {
		return getParentContainer().getMasterAnnotationNodesMap();
	}

	@Override
	public Map<IUid, IAnnotationFlow> getMasterAnnotationFlowsMap() {
		return getParentContainer().getMasterAnnotationFlowsMap();
	}

	@Override
	public Map<IUid, IAnnotation> getMasterAnnotationsMap() {
		return getParentContainer().getMasterAnnotationsMap();
	}

	@Override
	public Map<IUid, IStep> getMasterStepsMap() {
		return getParentContainer().getMasterStepsMap();
	}

	@Override
	public Map<IUid, IDataItem> getMasterVariablesMap() {
		return getParentContainer().getMasterVariablesMap();
	}

	@Override
	public INCName getPreferredXmlElementName() {
		return new NCName("container");
	}

	/**
	 * Looks only in this container's own data items, not in parents or nested containers.
	 */
	@Override
	public IDataItem getVariable(IUid uid) {
		return getDataItems().get(uid);
	}

	/**
	 * The index is not used; the child is appended like addChild(child).
	 */
	@Override
	public void addChild(INode child, int index) {
		addChild(child);
	}

	@Override
	public IBusinessProcessDiagram getBusinessProcessDiagram() {
		return getParentContainer().getBusinessProcessDiagram();
	}

	@Override
	public ICondition getLoopCondition() {
		return loopCondition;
	}

	@Override
	public void setLoopCondition(ICondition condition) {
		ICondition old = loopCondition;
		loopCondition = condition;
		firePropertyChange("loopCondition", old, condition);
	}

  /**
   * Clears the expression on the existing condition object without firing a property change.
   */
  @Override
  public void unsetLoopCondition() {
    getLoopCondition().setExpression(null);
  }

	@Override
	public void setIsTestBefore(boolean isBefore) {
		boolean oldValue = getIsTestBefore();
		this.testBefore = isBefore;
		firePropertyChange("testBefore", oldValue, isBefore);
	}

	@Override
	public boolean getIsTestBefore() {
		return testBefore;
	}

	/**
	 * The getter spelled getLoopMaximun is the one used throughout the class, including XML
	 * writing.
	 */
	@Override
	public void setLoopMaximum(int i) {
		int oldValue = getLoopMaximun();
		this.loopMax = i;
		firePropertyChange("loopMax", oldValue, i);
	}

	@Override
	public int getLoopMaximun() {
		return loopMax;
	}

	/**
	 * Funnels timeout, loop condition and font changes from contained
	 * children up to this container's listeners.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Timeout changes re-register this container on the timeout via setTimeout and are
		// forwarded unchanged. A tableRow change refires the current loop condition as
		// loopCondition. Size changes are dropped, which also stops a child's collapsed resize
		// from reaching higher levels. Property names containing "font" or "Font" are forwarded;
		// all other names are dropped.
		String propName = e.getPropertyName();
		if (e.getSource() instanceof ITimeout) {
			// propagate the timeout change and set it's new value
			setTimeout(timeout);
			firePropertyChange(e.getPropertyName(), e.getOldValue(), e
					.getNewValue());
		} else if (CONDITION_PROP.equalsIgnoreCase(propName)) {
			setLoopCondition(loopCondition);
		}else if (SIZE_PROP.equalsIgnoreCase(propName)){
			// size changes of children are not propagated
		} else if(propName.contains("font") || propName.contains("Font")){
			firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
		}
	}

	/**
	 * Containers keep no logical data items of their own; both hooks do nothing.
	 */
	@Override
	public void addLogicalDataItemInputs(IStep step) {
	}

	@Override
	public void addLogicalDataItemOutputs(IStep step) {
	}

	@Override
	public Map<IUid, List<IInputOutput>> getInputOutputMap() {
		return inputOutputMap;
	}

	/**
	 * Copies the scalar settings, the collapsed size, loop condition, extended properties,
	 * annotations, annotation nodes and timeout into a fresh container; the superclass clone
	 * handles its own fields first. Children, transitions, data items, annotation flows and
	 * boundary events are not assigned by this method.
	 */
	@Override
	protected ContainerStep clone() throws CloneNotSupportedException {
		ContainerStep copy = new ContainerStep();
		super.clone(this, copy);
		copy.isCollapsed = this.isCollapsed;

		copy.collapsedSize = this.collapsedSize.getCopy();

		if (loopCondition != null) {
			copy.loopCondition = ((Condition) loopCondition).clone();
		}
		copy.loopMax = this.loopMax;

		copy.loopFieldPath = this.loopFieldPath;

		copy.testBefore = this.testBefore;

		copy.extendedProperties = CloneUtil.clone(this.extendedProperties);

		copy.name = this.name;
		copy.isCompensating = this.isCompensating;
		copy.containerType = this.containerType;
		if (annotations != null) {
			copy.annotations = CloneUtil.cloneAnnotations(annotations);
		}

		if (annotationNodes != null) {
			copy.annotationNodes = CloneUtil.cloneAnnotationNodes(annotationNodes);
		}

		copy.externalizeConditions = externalizeConditions;
		copy.retryCount = retryCount;
		if (timeout != null) {
			copy.timeout =  ((Timeout) timeout).clone();
		}

		return copy;
	}

	@Override
	public String getExtendedProperty(String key) {
		return extendedProperties.get(key);
	}

	@Override
	public Object getExtendedPropertyAsObject(String key) {
		return extendedProperties.get(key);
	}

	/**
	 * The event reports the value that was passed, so a null value is fired as null even though an
	 * empty string is stored.
	 */
	@Override
	public void setExtendedProperty(String key, String value) {
		String oldValue = getExtendedProperty(key);

		if (value != null) {
			extendedProperties.put(key, value);
		} else {
			extendedProperties.put(key, "");
		}

		firePropertyChange(key, oldValue, value);

	}

	/**
	 * Unlike addTransition, the ends are null-checked before being notified, and no structure
	 * event is fired here or on removal.
	 */
	@Override
	public void addAnnotationFlow(IAnnotationFlow annotationFlow) {
		annotationFlow.initialize(this);
		getAnnotationFlows().add(annotationFlow);

		getMasterAnnotationFlowsMap().put(annotationFlow.getUid(),
				annotationFlow);

		if (annotationFlow.getSource() != null) {
			annotationFlow.getSource().addOutgoingAnnotationFlow(annotationFlow);
		}
		if (annotationFlow.getTarget() != null) {
			annotationFlow.getTarget().addIncomingAnnotationFlow(annotationFlow);
		}
	}

	/**
	 * Returns false and does nothing when the flow is not owned here; otherwise it is
	 * unregistered, detached from its ends and loses its parent container.
	 */
	@Override
	public boolean removeAnnotationFlow(IAnnotationFlow annotationFlow) {
		boolean result = getAnnotationFlows().remove(annotationFlow);
		if (result) {

			getMasterAnnotationFlowsMap().remove(annotationFlow.getUid());

			if (annotationFlow.getSource() != null) {
				annotationFlow.getSource().removeOutgoingAnnotationFlow(annotationFlow);
			}
			if (annotationFlow.getTarget() != null) {
				annotationFlow.getTarget().removeIncomingAnnotationFlow(annotationFlow);
			}
			annotationFlow.setParentContainer(null);
		}
		return result;
	}

	/**
	 * Joins the wrapper namespace and the local part with a colon; the output name below follows
	 * the same form.
	 */
	@Override
	public String getInputWrapperServiceName() {
		return getWrapperServiceNamespace() + ":"
		+ getInputWrapperServiceNameLocalPart();
	}

	/**
	 * The scrubbed label comes from the unique name, the uid and the listed characters. Legacy
	 * containers append a suffix and other types prepend a prefix; for example, if the scrubbed
	 * label were Order, a legacy container gives Order_Start and any other type PRECALL_Order.
	 */
	@Override
	public String getInputWrapperServiceNameLocalPart() {
		if (getContainerType().equals(
				IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
			String serviceName = BpdUtil.scrubLabel(getUniqueName().toString(),
					getUid().toString(), "- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
			return serviceName + "_Start";
		} else {
			String serviceName = BpdUtil.scrubLabel(getUniqueName().toString(),
					getUid().toString(), "- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
			return "PRECALL_" + serviceName;
		}
	}

	@Override
	public String getOutputWrapperServiceName() {
		return getWrapperServiceNamespace() + ":"
		+ getOutputWrapperServiceNameLocalPart();
	}

	/**
	 * Same as the input side, with _End for legacy containers and a POSTCALL_ prefix otherwise.
	 */
	@Override
	public String getOutputWrapperServiceNameLocalPart() {
		if (getContainerType().equals(
				IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
			String serviceName = BpdUtil.scrubLabel(getUniqueName().toString(),
					getUid().toString(), "- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
			return serviceName + "_End";
		} else {
			String serviceName = BpdUtil.scrubLabel(getUniqueName().toString(),
					getUid().toString(), "- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
			return "POSTCALL_" + serviceName;
		}
	}

	@Override
	public List<String> getBoundaryEventIdList() {
		return eventIdList;
	}

	@Override
	public Map<String, IStep> getBoundaryEvents() {
		return boundaryEvents;
	}

	/**
	 * The event inherits this container's logical server. A timer event on a legacy container is
	 * forced to the non-interrupting boundary type. Events are keyed by uid string, so adding an
	 * event with an existing uid replaces the earlier one, and this container starts listening to
	 * it.
	 */
	@Override
	public void addBoundaryEvent(IStep eventStep) {
		eventStep.setLogicalServer(getLogicalServer());
		if (eventStep instanceof ITimerEventStep
				&& getContainerType().equals(
						IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
			((ITimerEventStep) eventStep)
			.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
		}
		getBoundaryEvents().put(eventStep.getUid().toString(), eventStep);
		eventStep.addPropertyChangeListener(this);
	}

	/**
	 * Stops listening and removes the entry by uid string; a step that was never added is a no-op.
	 */
	@Override
	public void deleteBoundaryEvent(IStep step) {
		step.removePropertyChangeListener(this);
		getBoundaryEvents().remove(step.getUid().toString());
	}

	@Override
	public void accept(ModelNodeVisitor v) {
		v.visit(this);
	}

	@Override
	public Map<String, String> getExtendedPropertiesMap() {
		return extendedProperties;
	}

	/**
	 * Replaces the map itself, so later changes go to the caller's map; a null map would break
	 * getExtendedProperty and writeAsProcess.
	 */
	@Override
	public void setExtendedPropertiesMap(Map<String, String> map) {
		extendedProperties = map;
	}

	@Override
	public boolean isCompensating() {
		return isCompensating;
	}

	@Override
	public void setIsCompensating(boolean isCompensating) {
		boolean oldValue = isCompensating();
		this.isCompensating = isCompensating;

		firePropertyChange("isCompensating", oldValue, this.isCompensating);
	}

	@Override
	public void setLoopMaximumField(String fieldRef) {
		String oldValue = getLoopMaximumField();
		this.loopFieldPath = fieldRef;

		firePropertyChange("loopMaxField", oldValue, this.loopFieldPath);
	}

	@Override
	public String getLoopMaximumField() {
		return loopFieldPath;
	}

	/**
	 * getSize and setSize switch on the collapsed flag, while getExpandedSize and setExpandedSize
	 * always use the stored expanded size, whatever the flag.
	 */
	@Override
	public Dimension getSize() {
		if (isCollapsed())
			return getCollapsedSize();
		else
			return super.getSize();
	}

	@Override
	public void setSize(Dimension d) {
		if (isCollapsed())
			setCollapsedSize(d);
		else
			super.setSize(d);
	}

	/**
	 * Fires under SIZE_PROP with the old and new dimension.
	 */
	@Override
	public void setCollapsedSize(Dimension size) {
		Dimension oldSize = getCollapsedSize();
		this.collapsedSize = size;
		firePropertyChange(SIZE_PROP, oldSize, collapsedSize);
	}

	@Override
	public Dimension getCollapsedSize() {
		return this.collapsedSize;
	}

	@Override
	public void setExpandedSize(Dimension size) {
		super.setSize(size);
	}

	@Override
	public Dimension getExpandedSize() {
		return super.getSize();
	}

	/**
	 * @return always false
	 */
	@Override
	public boolean isInterrupting() {
		return false;
	}

	@Override
	public void setIsInterrupting(boolean b) {
	}

	/**
	 * @return always false
	 */
	@Override
	public boolean isEventSubprocess() {
		return false;
	}

	/**
	 * The mapping, service and signature members below hold no state for containers: setters
	 * discard their arguments and getters return null.
	 */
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
	public void setServiceInputNSRecord(String newInputNSRecordAsXML) {
	}

	@Override
	public String getServiceOutputNSRecord() {
		return null;
	}

	@Override
	public void setServiceOutputNSRecord(String newOutputNSRecordAsXML) {
	}

	@Override
	public void setFlowElement(FlowElement f) {
	}

	@Override
	public void setPrimarySignature(NSSignature primarySignature) {
	}

	@Override
	public void setPrimaryNamespace(Namespace primaryNamespace) {
	}

	@Override
	public void setMappableRoot(FlowRoot root) {
	}

	@Override
	public void setMappableSignature(NSSignature s) {
	}

	@Override
	public void setMappableNS(String mappableNsName) {
	}

	@Override
	public void setInputMappedFlowElement(FlowMap newInputFlowElement) {
	}

	@Override
	public void setOutputMappedFlowElement(FlowMap newOutputFlowElement) {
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
	public void setService(NSName newServiceName) {
	}

	@Override
	public void setService(NSService service) {
	}

	@Override
	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient server, String stepUid,
			List<ILogicalDataItem> inputs, List<ILogicalDataItem> outputs)
	throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient server, String stepUid,
			List<ILogicalDataItem> inputs, List<ILogicalDataItem> outputs)
	throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient server)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient server)
			throws IntegrationServerConnectionException {
		return null;
	}

	/**
	 * Selection state is stored locally and fires no property change.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

}
