/*
 * Models one invoke step of a process diagram: the target it calls (an integration service, web
 * service, rule, referenced process, task, send, receive or manual work), its loop settings,
 * output logical data, extended properties, participants, boundary events and rule parameters.
 * Most setters fire a property-change event with the old and new value, so listeners see edits
 * made by the configure methods and by readXML. readXML and writeAsProcess round-trip the fields
 * as attributes and child elements in the bpm namespace, and writeXML switches to a BPMN writer
 * when the serializer asks for BPMN. Changes to input and output logical data are passed on to
 * boundary events that provide inputs or outputs. The wrapper service names are built from the
 * generated local part, chosen by invoke type and subtype.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlChildNodeUtils;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICase;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IParticipant;
import com.talrero.process.model.IParticipantProvider;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IWmBusinessRuleDataItem;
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
import java.util.ArrayList;
import java.util.HashMap;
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InvokeStep extends MappingInputStep implements IInvokeStep, IXmlTags, Cloneable, IParticipantProvider {

	/**
	 * Default target kind for a new step; setInvokeType also retypes timer boundary events and may
	 * drop task-specific data.
	 */
	protected InvokeType invokeType = InvokeType.ISSERVICE;

	/**
	 * Starts as WMRULE whatever the invoke type is; preconfigure for REFPROCESS and TASK,
	 * setInvokeType for TASK, and readXML all overwrite it.
	 */
	protected InvokeSubType invokeSubType = InvokeSubType.WMRULE;
	
	/**
	 * The target strings start empty rather than null, so on a new RULE step setInvokeId splits an
	 * empty previous id instead of null.
	 */
	protected String invokeName = "";

	protected String invokeId = "";

	protected String invokeContainer = "";
	
	protected String invokeLocation = "";
	
	protected String routingSet = "";

	/**
	 * Invoke parts, replaced wholesale by setInvokeInputs and copied part by part in clone(src,
	 * dest).
	 */
	protected List<IPart> inputs = new LinkedList<IPart>();

	protected List<IPart> outputs = new LinkedList<IPart>(); 
	
	protected boolean isDynamicReferenceProcess = false;

	protected QName outputMessageType = null;

	/**
	 * Output logical data items, owned by this step; adoptParent, readXML and the output add and
	 * remove methods all keep this list.
	 */
	protected ManagedDataItemList outputLogicalData = new ManagedDataItemList(this);

	/**
	 * A Hashtable, which accepts no null keys or values; setExtendedProperty stores an empty
	 * string for a null value. Three setters can replace this map with any Map.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	protected boolean isGateway = false;

	/**
	 * Starts as an empty Condition, so getLoopCondition is non-null unless setLoopCondition(null)
	 * is called; unsetLoopCondition clears the expression but keeps this object.
	 */
	private ICondition loopCondition = new Condition();

	/**
	 * Persisted under the attribute name isTestAfter in both readXML and writeAsProcess.
	 */
	private boolean testBefore = false;

	private int loopMax = 0;

	/**
	 * Null until set; readXML sets it to an empty string when the loopMaximumField attribute is
	 * missing, since DOM getAttribute returns "" for absent attributes.
	 */
	private String loopFieldPath ;

	/**
	 * setOutputLoggedFields casts its argument to ArrayList, so callers must pass an ArrayList.
	 */
	private ArrayList<IDataItemWrapper> outputLoggedFields = new ArrayList<IDataItemWrapper>(); 
	
	/**
	 * Created on first use by addParticipant or getParticipants; setParticipants may set it back
	 * to null.
	 */
	private List<IParticipant> participants = null;
	
	/**
	 * Keyed by the event's uid string, so adding the same event twice keeps one entry.
	 * writeAsProcess writes these keys; readXML does not rebuild this map.
	 */
	private Map<String, IStep> boundaryEvents = new HashMap<String, IStep>();

	/**
	 * Filled by readXML from boundaryEvents child elements; it holds ids only, and nothing in this
	 * class resolves them into steps.
	 */
	private List<String> eventIdList = new LinkedList<String>();
	
	private boolean isCompensating = false;
	
	/**
	 * Case object (for Case Management task)
	 */
	private ICase taskCase = null;
	
	/**
	 * Public and exposed live through getInputParameterList; readWmRuleInputParameters and
	 * preconfigureRuleParameters append to whichever list is current.
	 */
	public List<IWmBusinessRuleDataItem> wmBizRuleInputParameters = new ArrayList<IWmBusinessRuleDataItem>();
	
	public List<IWmBusinessRuleDataItem> wmBizRuleOutputParameters = new ArrayList<IWmBusinessRuleDataItem>();
	
	/**
	 * In-memory selection flag only; it is neither serialized nor copied by clone(src, dest).
	 */
	private boolean selected = false;

	/**
	 * Shallow Object clone, unlike clone(src, dest), which copies parts, maps and parameter lists
	 * one by one.
	 */
	@Override
    protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Sets fields directly, so apart from whatever super.preconfigure does, no change events fire,
	 * which suits first-time setup of a new step.
	 */
	@Override
	public void preconfigure(String name, InvokeType invokeType, String invokeName, String invokeId, String invokeContainer, String invokeLocation, String logicalServer, QName inputmsgtype, QName outputmsgtype) {

		super.preconfigure(inputmsgtype);

		this.name = name;
		this.invokeType = invokeType;
		this.invokeName = invokeName;
		this.invokeId = invokeId;
		this.invokeContainer = invokeContainer;
		this.invokeLocation = invokeLocation;		
		this.logicalServer = logicalServer;
		this.outputMessageType = outputmsgtype;

		// For service-like types the id overrides the passed container and name. Example:
		// "pkg.folder:svc" gives container "pkg.folder" and name "svc"; "a:b:c" gives "a" and "b",
		// and the third token is dropped.
		if ((this.invokeType == InvokeType.ISSERVICE || this.invokeType == InvokeType.WEBSERVICE ||
			this.invokeType == InvokeType.RECEIVE || this.invokeType == InvokeType.SEND) && 
			invokeId != null && invokeId.length() > 0) {
			String[] idTokens = invokeId.split(":");
			if (idTokens.length > 1) {
				this.invokeContainer = idTokens[0];
				this.invokeName = idTokens[1];
			} else if (idTokens.length == 1) {
				this.invokeName = idTokens[0];
			}
		} else if (this.invokeType == InvokeType.RULE && (invokeContainer == null)) {
			if (invokeId != null && invokeId.length() > 0) {
				String rulePackage = (invokeId.split(":"))[0];
				
				if (rulePackage != null && rulePackage.contains(".")) {
					StringTokenizer st = new StringTokenizer(rulePackage, ".");
					rulePackage = st.nextToken();
				}
				
				this.invokeContainer = rulePackage;
			}
        } else if (this.invokeType == InvokeType.REFPROCESS) {
        	invokeSubType = InvokeSubType.CALL_ACTIVITY;
        } else if (this.invokeType == InvokeType.TASK) {
        	invokeSubType = InvokeSubType.TASK;
        }

		// Runs last so the retry defaults are added after the type-specific fields are set.
		setDefaultExtendedProperties();
	}

	/**
	 * Uses the setters, so every change fires an event. The type is set first so that setInvokeId
	 * splits the id by the new type; the id is set after name and container, so for service types
	 * the id-derived values win.
	 */
	@Override
	public void reconfigure(String name, InvokeType invokeType, String invokeName, String invokeId, String invokeContainer, String invokeLocation, String logicalServer, QName inputmsgtype, QName outputmsgtype) {

		setInvokeType(invokeType);
		setName(name);
		setInvokeName(invokeName);
		setInvokeContainer(invokeContainer);
		setInvokeId(invokeId);
		setInvokeLocation(invokeLocation);
		setLogicalServer(logicalServer);
		setInputMessageType(inputmsgtype);
		setOutputMessageType(outputmsgtype);

		setDefaultExtendedProperties();
	}

	/**
	 * For RULE sources the subtype, logical data, parameter lists and rule set properties are
	 * copied before the common fields. The source's container is set before its id, so setInvokeId
	 * for a rule keeps it unless it is empty or matches the previous id's package.
	 */
	@Override
	public void reconfigure(IInvokeStep invokeStep) {

		setInvokeType(invokeStep.getInvokeType());
		if(invokeStep.getInvokeType().equals(InvokeType.RULE)){
			reconfigureRuleStep(invokeStep);
		}
		setName(invokeStep.getName());
		setInvokeName(invokeStep.getInvokeName());
		setInvokeContainer(invokeStep.getInvokeContainer());
		setInvokeId(invokeStep.getInvokeId());
		setInvokeLocation(invokeStep.getInvokeLocation());
		setLogicalServer(invokeStep.getLogicalServer());
		setInputMessageType(invokeStep.getInputMessageType());
		setOutputMessageType(invokeStep.getOutputMessageType());

		setDefaultExtendedProperties();
	}

	/**
	 * setInputParameterList and setOutputParameterList assign the source step's lists themselves,
	 * so both steps then share the same parameter list objects.
	 */
	public void reconfigureRuleStep(IInvokeStep invokeStep) {

		setInvokeSubType(invokeStep.getInvokeSubType());
		setInputLogicalDataList(invokeStep.listInputLogicalData());
		setOutputLogicalDataList(invokeStep.listOutputLogicalData());
		setInputParameterList(invokeStep.getInputParameterList());
	    setOutputParameterList(invokeStep.getOutputParameterList());
		// A missing rule set property on the source becomes an empty string here, because
		// setExtendedProperty stores "" for null.
		setExtendedProperty("ruleSetCategory", invokeStep.getExtendedProperty("ruleSetCategory"));
		setExtendedProperty("ruleSetName", invokeStep.getExtendedProperty("ruleSetName"));
	}

	/**
	 * Adds each default only when the key is absent, so values read from XML or set earlier
	 * survive. A map installed later by preconfigureExtendedProperties replaces these defaults.
	 */
	public void setDefaultExtendedProperties() {

		if (!extendedProperties.containsKey("retries"))
			setExtendedProperty("retries", "0"); //$NON-NLS-1$
		if (!extendedProperties.containsKey("retryInterval")) //$NON-NLS-1$
			setExtendedProperty("retryInterval", "60000"); //$NON-NLS-1$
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
	 * The event takes this step's logical server. Timer events under a REFPROCESS step become
	 * non-interrupting here; setInvokeType re-applies the interrupting or non-interrupting kind
	 * whenever the type changes.
	 */
	@Override
	public void addBoundaryEvent(IStep event) {
		
		event.setLogicalServer(getLogicalServer());
		
		if (getInvokeType().equals(InvokeType.REFPROCESS) && event instanceof ITimerEventStep) {
			((ITimerEventStep)event).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
		}
		
		getBoundaryEvents().put(event.getUid().toString(), event);
	}
		
	@Override
	public void deleteBoundaryEvent(IStep event) {
		
		// Removes by uid string, so an equal-uid event object removes the stored one too.
		getBoundaryEvents().remove(event.getUid().toString());
	}
	
	@Override
	public ICondition getLoopCondition() {
		return loopCondition;
	}

	@Override
	public void setLoopCondition(ICondition loopCondition) {
		ICondition old = this.loopCondition;
		this.loopCondition = loopCondition;
		firePropertyChange("loopCondition", old, loopCondition);
	}

	/**
	 * Keeps the Condition object but nulls its expression, so writeAsProcess then writes no
	 * wmExpression element.
	 */
	@Override
	public void unsetLoopCondition() {
		this.getLoopCondition().setExpression(null);
	}

	@Override
	public void setIsTestBefore(boolean testBefore) {
		boolean old = this.getIsTestBefore();
		this.testBefore = testBefore;
		firePropertyChange("testBefore", old, testBefore);
	}

	@Override
	public boolean getIsTestBefore() {
		return testBefore;
	}

	/**
	 * The event carries the old and new int values; getLoopMaximun is the matching getter and is
	 * named as it stands.
	 */
	@Override
	public void setLoopMaximum(int loopMax) {
		int oldLoopMax = this.getLoopMaximun();
		this.loopMax = loopMax;
		firePropertyChange("loopMax", oldLoopMax ,loopMax);
	}

	@Override
	public int getLoopMaximun() {
		return loopMax;
	}

	@Override
	public void setLoopMaximumField(String fieldName) {
		String oldLoopFieldName = this.getLoopMaximumField();
		this.loopFieldPath = fieldName;
		firePropertyChange("loopMaxField", oldLoopFieldName ,this.loopFieldPath);
	}

	@Override
	public String getLoopMaximumField() {
		return loopFieldPath;
	}

	@Override
	public String getInvokeLocation() {
		return invokeLocation;
	}

	@Override
	public void setInvokeLocation(String invokeLocation) {
		String old = this.getInvokeLocation();
		this.invokeLocation = invokeLocation;
		firePropertyChange ("invokeLocation", old, invokeLocation);
	}

	@Override
	public boolean getIsDynamicReferenceProcess() {
		return isDynamicReferenceProcess;
	}

	@Override
	public void setIsDynamicReferenceProcess(boolean isDynamicReferenceProcess) {
		boolean old = this.getIsDynamicReferenceProcess();
		this.isDynamicReferenceProcess = isDynamicReferenceProcess;
		firePropertyChange ("dynamicReferenceProcess", old, this.isDynamicReferenceProcess);
	}

	@Override
	public String getInvokeName() {
		return invokeName;
	}
	
	@Override
	public void setInvokeName(String invokeName) {
		String old = this.getInvokeName();
		this.invokeName = invokeName;
		firePropertyChange ("invokeName", old, invokeName);
	}

	/**
	 * The step's display name serves as its string form.
	 */
	@Override
	public String toString() {
		return name;
	}

    /**
     * Tooltips show the invoke location string as is.
     */
    public String getToolTip() {
    	return getInvokeLocation();
    }

	@Override
	public String getInvokeId() {
		return invokeId;
	}
	
	/**
	 * Captures the previous id first, because the RULE branch compares the container against the
	 * package of that previous id.
	 */
	@Override
	public void setInvokeId(String invokeId) {
		String old = this.getInvokeId();
		this.invokeId = invokeId;
		// Same split as preconfigure, but through the setters so container and name events fire
		// before the invokeId event.
		if ((invokeType == InvokeType.ISSERVICE || invokeType == InvokeType.WEBSERVICE ||
				invokeType == InvokeType.RECEIVE || invokeType == InvokeType.SEND) && 
				invokeId != null && invokeId.length() > 0) {
			String[] idTokens = invokeId.split(":");
			if (idTokens.length > 1) {
				setInvokeContainer(idTokens[0]);
				setInvokeName(idTokens[1]);
			} else if (idTokens.length == 1) {
				setInvokeName(idTokens[0]);
			}
		} else if (invokeType == InvokeType.RULE && invokeId != null && invokeId.length() > 0) {
			String newTarget = null;
			String rulePackage = (invokeId.split(":"))[0];
			
			if (rulePackage != null && rulePackage.contains(".")) {
				StringTokenizer st = new StringTokenizer(rulePackage, ".");
				newTarget = st.nextToken();
			} else {
				newTarget = rulePackage;
			}
			
			String oldRulePackage = (old.split(":"))[0];
			
			if (oldRulePackage != null && oldRulePackage.contains(".")) {
				StringTokenizer st = new StringTokenizer(oldRulePackage, ".");
				oldRulePackage = st.nextToken();
			}
			
			//If previous service and current service belong to the same RS, keep it
			//else call setInvokeContainername and update RS
			if (invokeContainer == null || invokeContainer.equals("") || invokeContainer.equals(oldRulePackage)) {
				setInvokeContainer(newTarget);
			} 
		}

		firePropertyChange ("invokeId", old, invokeId);
	}

	@Override
	public String getRoutingSet() {
		return routingSet;
	}
	
	@Override
	public void setRoutingSet(String routingSet) {
		String old = this.getRoutingSet();
		this.routingSet = routingSet;
		firePropertyChange ("routingSet", old, this.routingSet);
	}

	/**
	 * Item type changes need no work here; logicalDataItemTypeChanged only delegates to the
	 * superclass.
	 */
	@Override
	public void dataItemTypeChanged(IDataItem item, QName oldType, QName newType) {

	}

	@Override
	public QName getOutputMessageType() {
		return outputMessageType;
	}

	@Override
	public void setOutputMessageType(QName messageTypeName) {

		QName old = getOutputMessageType();
		outputMessageType = messageTypeName;
		firePropertyChange ("outputMessageType", old, messageTypeName);
	}

	/**
	 * Runs after the superclass has attached this step, then makes each output logical data item
	 * agree with the new parent's diagram by display name in the ProcessNamespace namespace.
	 */
	@Override
	public void adoptParent(IContainer newParent) {

		super.adoptParent(newParent);

		if (newParent != null) {
			IBpdFactory factory = newParent.getBpdFactory();
			IBusinessProcessDiagram diagram = newParent.getBusinessProcessDiagram();

			// take care of output map logical data items...
			Iterator it = listOutputLogicalData().iterator();

			while (it.hasNext()) {
				ILogicalDataItem oldItem = (ILogicalDataItem) it.next();
				ILogicalDataItem item = diagram.getLogicalDataItem(new QName("ProcessNamespace", oldItem
						.getDisplayName()));

				// No diagram item of that name exists, so this step's own item is registered with
				// the diagram.
				if (item == null) {
					diagram.addLogicalDataItem(oldItem);
				} else {
					String name = oldItem.getDisplayName();
					// On a type clash, names from BpdUtil.incrementName are tried until either a
					// free name, which gets a new item copying type and dimension, or a same-typed
					// item is found; in both cases the step's output is switched to it. If the
					// first match already has the same type, the step keeps its own item object.
					while (!oldItem.getType().equals(item.getType())) {
						name = BpdUtil.incrementName(name);
						item = diagram.getLogicalDataItem(new QName("ProcessNamespace", name));
						if (item == null) {
							item = factory.newLogicalDataItem();
							item.setDisplayName(name);
							item.setQName(new QName("ProcessNamespace", name));
							item.setType(oldItem.getType());
							item.setDimension(ILogicalDataItem.DimensionEnum.getDimension(oldItem.getDimension()));
							diagram.addLogicalDataItem(item);
							removeOutputLogicalData(oldItem);
							addOutputLogicalData(item);
							break;
						} else {
							if (oldItem.getType().equals(item.getType())) {
								removeOutputLogicalData(oldItem);
								addOutputLogicalData(item);
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean isOutputMessageTypeEditable() {

		return true;
	}

	/**
	 * The superclass reads its part first. invokeType goes through Enum.valueOf, so the attribute
	 * must hold an exact constant name; an empty or unknown value throws IllegalArgumentException.
	 */
	@Override
	public void readXML(Element parent, IXMLSerializerInfo info) {

		super.readXML(parent, info);

		setInvokeType(InvokeType.valueOf(parent.getAttribute("invokeType")));

		// Without a ruleType attribute the subtype falls back by type: REFPROCESS gives RSP, RULE
		// gives BLAZERULE, anything else gives TASK.
		if(parent.getAttribute("ruleType") != null && !parent.getAttribute("ruleType").equals("")) {
			setInvokeSubType(InvokeSubType.valueOf(parent.getAttribute("ruleType")));
		} else if (getInvokeType() == InvokeType.REFPROCESS) {
        	setInvokeSubType(InvokeSubType.RSP);
        } else if (getInvokeType() == InvokeType.RULE){
        	setInvokeSubType(InvokeSubType.BLAZERULE);
        } else {
        	setInvokeSubType(InvokeSubType.TASK);
        }
		// The id is applied after location, container and name so that the id-derived values win
		// for service types. For a RULE step read into a fresh step, the previous id is "", so the
		// container is replaced only when its attribute is empty.
		setInvokeLocation(parent.getAttribute("invokeLocation"));
		setInvokeContainer(parent.getAttribute("invokeContainer"));
		setInvokeName(parent.getAttribute("invokeName"));
		setInvokeId(parent.getAttribute("invokeId"));
		setRoutingSet(parent.getAttribute("routingRuleSet"));
		setIsDynamicReferenceProcess(Boolean.parseBoolean(parent.getAttribute("dynamicReferenceProcess")));
		// For these three, a missing attribute keeps the field's current value as the default.
		setIsCompensating(XmlUtils.getBooleanAttribute(parent, "isCompensating", isCompensating()));
		setIsTestBefore(XmlUtils.getBooleanAttribute(parent, "isTestAfter", testBefore));
		setLoopMaximum(XmlUtils.getIntAttribute(parent, "loopMaximum", loopMax));
		setLoopMaximumField(parent.getAttribute("loopMaximumField"));

			
		//Load WmExpression for Loop if exists
		Node n = null;
		try {
			// A ParseException counts as no loop expression.
			n = XmlChildNodeUtils.getChildNamed(parent, "http://www.talrero.com/bpm/2006/", "wmExpression");
		} catch(XmlChildNodeUtils.ParseException ex) {
			n = null;
		}
		if(n != null && n instanceof Element) {
			WmExpression we = new WmExpression();
			// The expression is handed the parent pool before it reads, so it can resolve what it
			// refers to.
			we.setDeserializationPool(getParentPool());
			we.readXML((Element) n, info);
			getLoopCondition().setExpression(we);
		}

		//Load Task Case if exists
		n = null;
		try {
			n = XmlChildNodeUtils.getChildNamed(parent, "http://www.talrero.com/bpm/2006/", "taskCase");
		} catch(XmlChildNodeUtils.ParseException pe) {
			n = null;
		}
		if (n != null && n instanceof Element) {
			Case scase = new Case();
			scase.readXml((Element) n, info);
			setTaskCase(scase);
		}
		
		// Step-only serialization skips the output type, wrapper service and every child element
		// below; the two attributes read at the end are applied either way.
		if (!info.serializeStepOnly()){

			// the output message type attribute may be missing; fall back to the output variable
			if (parent.hasAttribute("outputMessageType") &&
					!parent.getAttribute("outputMessageType").equals("")) {
				// Assigned to the field directly, so no outputMessageType event fires during load.
				outputMessageType = QName.valueOf(parent.getAttribute("outputMessageType"));
			} else if (parent.getAttribute("outputVariable") != null) {
				// DOM getAttribute never returns null, so this branch runs whenever
				// outputMessageType is absent or empty; the type is taken from the parent
				// container's master variables map only when the variable is found there.
				Uid outputVariable = Uid.readXmlAttribute(parent, "outputVariable");
				if (getParentContainer().getMasterVariablesMap().get(outputVariable) != null) {
					outputMessageType = getParentContainer().getMasterVariablesMap()
							.get(outputVariable).getType();
				}
			}

			// read the flag for the wrapperService
			if ((parent.getAttribute("wrapperService") != null) && (!parent.getAttribute("wrapperService").equalsIgnoreCase(""))) {
				// An empty or missing wrapperService attribute leaves the current wrapper service
				// local part unchanged.
				setWrapperServiceLocalPart(parent.getAttribute("wrapperService"));
			}

			NodeList children = parent.getChildNodes();
			int len = children.getLength();

			// store any internal fiels for post processing after all logdical data items are read in.
			ArrayList<Element> loggedFields = new ArrayList<Element>();

			for (int i = 0; i < len; i++) {
				Node child = children.item(i);
				// Only element children in the bpm namespace are read; text, comments and foreign
				// elements are skipped.
				if (child.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String uri = child.getNamespaceURI();
				if (!"http://www.talrero.com/bpm/2006/".equals(uri)) {
					continue;
				}
				String tag = child.getLocalName();

				if ("output".equals(tag)) {
					QName qname = QName.valueOf(((Element) child).getAttribute("name"));
					ILogicalDataItem item = getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(qname);
					// Items are added straight to the managed list, so unlike addOutputLogicalData
					// no event fires and boundary events are not updated. An unknown name prints a
					// stack dump and a message and is skipped.
					if (item != null) {
						outputLogicalData.add(item);
					} else {
						Thread.dumpStack();
						System.out.println("Load error. Can't find DataItem named " + qname); //$NON-NLS-1$
					}
				} else if ("timeout".equals(tag)) {
					Element elem = (Element) child;
					ITimeout timeout = new Timeout();
					timeout.readXML(elem, info);
					setTimeout(timeout);
				} else if ("extendedProperty".equals(tag)) {
					Element elem = (Element) child;

					String name = elem.getAttribute("name");
					String value = elem.getAttribute("value");

					// Stored through setExtendedProperty, so XML values replace any defaults
					// already present.
					setExtendedProperty(name, value);
				}else if ("loggedField".equals(tag)) {
					Element elem = (Element) child;

					loggedFields.add(elem);

				} else if ("Participants".equals(tag)) {
                    readParticipants((Element)child);
				} else if ("InputParameters".equals(tag)) {
					readWmRuleInputParameters((Element)child);
				} else if ("OutputParameters".equals(tag)) {
					readWmRuleOutputParameters((Element)child);
				} else if ("boundaryEvents".equals(tag)) {
					String eventId = ((Element) child).getAttribute("eventId");
					eventIdList.add(eventId);
				}
			}

			if (loggedFields.size() > 0){
				// post process the logged fields since the logical data items are known now.
				ArrayList<IDataItemWrapper> items = loggedFieldsPostLoad(loggedFields);

				setOutputLoggedFields(items);
			}
		}

		// Always read, even for step-only input: externalizeConditions defaults to false and
		// retryCount to 1.
		setExternalizeConditionsFlag(XmlUtils.getBooleanAttribute(parent, "externalizeConditions", false));
		setRetryValue(XmlUtils.getIntAttribute(parent, "retryCount", 1));
	}

    /**
     * getElementsByTagName matches Participant elements at any depth below the given element by
     * tag name, not by namespace.
     */
    private void readParticipants(Element parent){
    	if(parent == null){
    		return;
    	}
    	NodeList children = null;
    	children = parent.getElementsByTagName("Participant");
    	if(children == null || children.getLength() == 0){
    		return;
    	}
    	 Node participantNode;
     	 String name;
         String pType;
         IParticipant.Type type;
         IParticipant part;
         for (int i = 0; i < children.getLength(); i++) {
         	 participantNode = children.item(i);
         	 if(participantNode != null && participantNode instanceof Element){
         		Element element = (Element)participantNode;
         		name = element.getAttribute("name");
         		
 	        	pType = element.getAttribute("type");
 	        	//defaults type to ROLE otherwise its HUMAN
 	        	type = IParticipant.Type.ROLE;
 	        	// The type becomes HUMAN only on an exact match with HUMAN's string form; anything
 	        	// else, including a missing attribute, gives ROLE.
 	        	if(IParticipant.Type.HUMAN.toString().equals(pType)){
 	        		type = IParticipant.Type.HUMAN;
 	        	}
         		part = new Participant();
         		part.setName(name);
         		part.setType(type);
         		part.setID(element.getAttribute("Id"));
         		// A missing or empty Id gets a random UUID, so every loaded participant has a
         		// non-empty id.
         		if(element.getAttribute("Id") == null || element.getAttribute("Id").equals("")){
         			part.setID(UUID.randomUUID().toString());
         		} else {
         			part.setID(element.getAttribute("Id"));
         		}
           		// addParticipant registers this step as listener and fires a participant event for
           		// each one read.
           		addParticipant(part);
         	 }
         }
    }
	/**
	 * Appends to the current input parameter list without clearing it, so reading into a step that
	 * already has parameters adds to them.
	 */
	private void readWmRuleInputParameters(Element parent){
		if(parent == null){
    		return;
    	}
    	NodeList children = null;
    	children = parent.getElementsByTagName("InputParameter");
    	if(children == null || children.getLength() == 0){
    		return;
    	}
    	 Node parameterNode;
     	 String name,className;
         IWmBusinessRuleDataItem part;
         for (int iterator = 0; iterator < children.getLength(); iterator++) {
        	  parameterNode = children.item(iterator);
         	 if(parameterNode != null && parameterNode instanceof Element){
         		Element element = (Element)parameterNode;
         		name = element.getAttribute("ParameterName");
         		className = element.getAttribute("ClassName");
         		part = new WmBusinessRuleDataItem();
         		part.setParameterName(name);
         		part.setClassName(className);
         		getInputParameterList().add(part);
         	 }
         }
    }
	/**
	 * Mirrors the input reader for OutputParameter elements and appends to the current output
	 * list.
	 */
	private void readWmRuleOutputParameters(Element parent){
		if(parent == null){
    		return;
    	}
    	NodeList children = null;
    	children = parent.getElementsByTagName("OutputParameter");
    	if(children == null || children.getLength() == 0){
    		return;
    	}
    	 Node parameterNode;
     	 String name,className;
         IWmBusinessRuleDataItem part;
         for (int iterator = 0; iterator < children.getLength(); iterator++) {
        	  parameterNode = children.item(iterator);
         	 if(parameterNode != null && parameterNode instanceof Element){
         		Element element = (Element)parameterNode;
         		name = element.getAttribute("ParameterName");
         		className = element.getAttribute("ClassName");
         		part = new WmBusinessRuleDataItem();
         		part.setParameterName(name);
         		part.setClassName(className);
         		getOutputParameterList().add(part);
         	 }
         }
    }
	
	/**
	 * Runs after all output elements are read, so each loggedField's logicalDataItem QName can be
	 * resolved in the diagram; unresolved entries are dropped.
	 */
	private ArrayList<IDataItemWrapper> loggedFieldsPostLoad(ArrayList<Element> loggedFields) {

		ArrayList<IDataItemWrapper> list = new ArrayList<IDataItemWrapper>();
		ListIterator<Element> it = loggedFields.listIterator();

		// track bad duplicate entries
		List<String> bList = new LinkedList<String>();

		while (it.hasNext()) {
			Element ele = it.next();

			DataItemWrapper wrapper = new DataItemWrapper();

			QName qName = QName.valueOf(ele.getAttribute("logicalDataItem"));
			ILogicalDataItem item = getParentContainer().
								getBusinessProcessDiagram().
								getLogicalDataItem(qName);

			if (item == null){
				// no matching propert name
				continue;
			}

			wrapper.setDataItem(item);
			wrapper.setAlias(ele.getAttribute("fieldAlias"));
			wrapper.setFieldPath(ele.getAttribute("fieldPath"));

			// check if this is a bad duplicate entry from before...
			String entry = wrapper.getDataItem().getQName() + wrapper.getFieldPath();
			if (bList.contains(entry)){
				continue;
			}

			String mode = ele.getAttribute("mode");

			// Only OUTPUT mode, compared without case, is kept; a missing mode attribute reads as
			// "" and the entry is dropped.
			if (mode.equalsIgnoreCase(IDataItemWrapper.Mode.OUTPUT.toString())) {
				wrapper.setMode(IDataItemWrapper.Mode.OUTPUT);

				// An empty alias falls back to the field path, or to the field name when the path
				// is empty too.
				if (wrapper.getAlias() == null || wrapper.getAlias().equals("")) {
					wrapper.setAlias((wrapper.getFieldPath() != null && !wrapper.getFieldPath().equals(""))?
							wrapper.getFieldPath():wrapper.getFieldName());
				}

				list.add(wrapper);

				bList.add(wrapper.getDataItem().getQName() + wrapper.getFieldPath());
			}
		}

		return list;
	}

	/**
	 * Writes the superclass XML first, then appends one task element to each element named
	 * "process", in any namespace, below parent. With no such element nothing of this step's own
	 * data is written.
	 */
	private void writeAsBPMN(Element parent, IXMLSerializerInfo info) {

		super.writeXML(parent, info);

		NodeList nodeList = parent.getElementsByTagNameNS("*", "process");
		if ( (nodeList == null) || (nodeList.getLength() == 0) ) {
			return;
		}

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node processNode = nodeList.item(i);

			if (processNode instanceof Element) {
				Element processElm = (Element) processNode;

				Element taskElm =
					parent.getOwnerDocument().createElementNS(
							"http://www.trisotech.com/definitions/_1275486223307",
							"task");

				XmlUtils.addAttribute(taskElm, "implementation", "##unspecified");
				XmlUtils.addAttribute(taskElm, "completionQuantity", "1");
				XmlUtils.addAttribute(taskElm, "isForCompensation", "false");
				XmlUtils.addAttribute(taskElm, "startQuantity", "1");

				// The task's name is the invoke type's constant name and its id is the invoke id.
				XmlUtils.addAttribute(taskElm, "name", getInvokeType().name());
				XmlUtils.addAttribute(taskElm, "id", getInvokeId());

				// set it to the process elm
				processElm.appendChild(taskElm);

				ITransition transition;
				// Each inbound transition becomes a child element carrying the transition id; the
				// loop below does the same for outbound transitions.
				Iterator<ITransition> itr = getInboundTransitions().iterator();
				while (itr.hasNext()) {
					transition = itr.next();

					Element incomingElm =
						parent.getOwnerDocument().createElementNS(
								"http://www.trisotech.com/definitions/_1275486223307",
								"incoming");

					taskElm.appendChild(incomingElm);
					XmlUtils.addAttribute(incomingElm, "id", transition.getID());
				}

				itr = getOutboundTransitions().iterator();
				while (itr.hasNext()) {
					transition = itr.next();

					Element outgoingElm =
						parent.getOwnerDocument().createElementNS(
								"http://www.trisotech.com/definitions/_1275486223307",
								"outcoming");

					taskElm.appendChild(outgoingElm);
					XmlUtils.addAttribute(outgoingElm, "id", transition.getID());
				}
			}
		}
	}

	/**
	 * A failure while checking the serialization type, for example a null value, falls through to
	 * the process format. An exception thrown inside writeAsBPMN lands here too, and
	 * writeAsProcess then writes to the same parent.
	 */
	@Override
	public void writeXML(Element parent, IXMLSerializerInfo info) {
		try {
			if (info.getSerializationType().equals(IXMLSerializerInfo.XMLSchema.BPMN)) {
				writeAsBPMN(parent, info);
				return;
			}
		} catch (Exception ex) {
			// nullpointer, assume it is not BPMN
		}

		writeAsProcess(parent, info);
	}

	/**
	 * Writes the superclass XML, then this step's attributes and child elements in the order
	 * readXML can read back.
	 */
	private void writeAsProcess(Element parent, IXMLSerializerInfo info) {

		super.writeXML(parent, info);


		XmlUtils.addAttribute(parent, "invokeType", getInvokeType().name());
		XmlUtils.addAttribute(parent, "ruleType", getInvokeSubType().name());
		XmlUtils.addAttribute(parent, "invokeName", getInvokeName());
		XmlUtils.addAttribute(parent, "invokeId", getInvokeId());
		XmlUtils.addAttribute(parent, "routingRuleSet", getRoutingSet());
		XmlUtils.addAttribute(parent, "invokeContainer", getInvokeContainer());
		XmlUtils.addAttribute(parent, "invokeLocation", getInvokeLocation());
		XmlUtils.addAttribute(parent, "dynamicReferenceProcess", getIsDynamicReferenceProcess());
		XmlUtils.addAttribute(parent, "isCompensating", isCompensating());
		// The testBefore flag is written under isTestAfter, matching what readXML reads.
		XmlUtils.addAttribute(parent, "isTestAfter", getIsTestBefore());
		XmlUtils.addAttribute(parent, "loopMaximum", getLoopMaximun());
		parent.setAttribute("loopMaximumField", getLoopMaximumField());

		//save Repeat loop wmExpression
		if(getLoopCondition().getExpression() instanceof WmExpression) {
			// Only a WmExpression loop condition is written; other expression kinds are not
			// persisted here.
			Element el = parent.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "wmExpression");
			((WmExpression)getLoopCondition().getExpression()).writeXML(el, info);
			parent.appendChild(el);
		}

		//save Task Case
		if (getTaskCase()!= null) {
			// The task case is cast to Case, so any other ICase implementation fails with a
			// ClassCastException.
			Element el = parent.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "taskCase");
			((Case)getTaskCase()).writeXML(el, info);
			parent.appendChild(el);
		}

		// Without an output message type no attribute is written, and readXML then falls back to
		// the outputVariable attribute.
		if (getOutputMessageType() != null)
			parent.setAttribute("outputMessageType", getOutputMessageType().toString());

		// Boundary events are written by their uid keys only; readXML collects these ids into
		// eventIdList.
		for (String eventId : getBoundaryEvents().keySet()) {

			Element elem = parent.getOwnerDocument()
						.createElementNS("http://www.talrero.com/bpm/2006/", "boundaryEvents");
			XmlUtils.addAttribute(elem, "eventId", eventId);
			parent.appendChild(elem);
		}

		for (ILogicalDataItem item : listOutputLogicalData()) {

			Element elem = parent.getOwnerDocument()
			.createElementNS("http://www.talrero.com/bpm/2006/", "output");
			XmlUtils.addAttribute(elem, "name", item.getQName());
			parent.appendChild(elem);
		}

		// Hashtable key order is not insertion order, so the extendedProperty elements can come
		// out in any order.
		if (!extendedProperties.isEmpty()) {
			for (String name : extendedProperties.keySet()) {
				String value = extendedProperties.get(name);

				Element elem = parent.getOwnerDocument()
				.createElementNS("http://www.talrero.com/bpm/2006/", "extendedProperty");
				XmlUtils.addAttribute(elem, "name", name);
				XmlUtils.addAttribute(elem, "value", value);
				parent.appendChild(elem);
			}
		}
		// Everything from here on is skipped for step-only serialization, which matches what
		// readXML skips.
		if (!info.serializeStepOnly()) {
			XmlUtils.addAttribute(parent, "externalizeConditions", Boolean.toString(getExternalizeConditionsFlag()));
			XmlUtils.addAttribute(parent, "retryCount", Integer.toString(getRetryValue()));

			Element elem = parent.getOwnerDocument()
			.createElementNS("http://www.talrero.com/bpm/2006/", "timeout");
			getTimeout().writeXML(elem, info);
			parent.appendChild(elem);

			// Null data items, modes and field paths are written as empty strings; readXML later
			// drops entries whose item or mode does not resolve.
			List<IDataItemWrapper> outList = getOutputLoggedFields();
			if(outList != null && outList.size() != 0){
				for (IDataItemWrapper fieldWrapper : getOutputLoggedFields()) {
	
					elem = parent.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "loggedField");
	
					XmlUtils.addAttribute(elem, "logicalDataItem",
										(fieldWrapper.getDataItem() != null) ? fieldWrapper.getDataItem().getQName().toString() : "");
					XmlUtils.addAttribute(elem, "fieldAlias", fieldWrapper.getAlias());
					XmlUtils.addAttribute(elem, "mode",
									(fieldWrapper.getMode() != null) ? fieldWrapper.getMode().toString() : "");
					XmlUtils.addAttribute(elem, "fieldPath",
									(fieldWrapper.getFieldPath() != null) ? fieldWrapper.getFieldPath().toString() : "");
	
					parent.appendChild(elem);
				}
				
			}
			// Rule parameters are written only for WMRULE rules, even though readXML reads them
			// for any type. A non-null list always yields a wrapper element, even when it is
			// empty.
			if(invokeType == InvokeType.RULE 
					&& invokeSubType == InvokeSubType.WMRULE){
				List<IWmBusinessRuleDataItem> param = getInputParameterList();
				if(param != null){
					ListIterator<IWmBusinessRuleDataItem> it = param.listIterator();
					
					elem = parent.getOwnerDocument()
									.createElementNS("http://www.talrero.com/bpm/2006/", "InputParameters");
					while(it.hasNext()){
						IWmBusinessRuleDataItem iparam = it.next();
						if(iparam != null && !iparam.equals("")){
							Element child = elem.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "InputParameter");
							elem.appendChild(child);
							iparam.writeXML(child, info);
						}
					}
					parent.appendChild(elem);
				}
				param = getOutputParameterList();
				if(param != null){
					ListIterator<IWmBusinessRuleDataItem> it = param.listIterator();
					
					elem = parent.getOwnerDocument()
									.createElementNS("http://www.talrero.com/bpm/2006/", "OutputParameters");
					while(it.hasNext()){
						IWmBusinessRuleDataItem iparam = it.next();
						if(iparam != null && !iparam.equals("")){
							Element child = elem.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "OutputParameter");
							elem.appendChild(child);
							iparam.writeXML(child, info);
						}
					}
					parent.appendChild(elem);
				}
			}
			// Participants come last and are written only when the list is non-empty.
			writeParticipants(parent);
		}
	}
	/**
	 * Null entries are skipped, and a null type is written as ROLE, which is the same default
	 * readParticipants applies.
	 */
	private void writeParticipants(Element parent){
		List<IParticipant> localParticipants = getParticipants();
		if(localParticipants == null || localParticipants.size() == 0){
			return;
		}
        Iterator<IParticipant> participantIterator = localParticipants.iterator();
        Element elem = parent.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "Participants");
        IParticipant participant;
        while(participantIterator.hasNext()){
        	participant = participantIterator.next();
            if(participant == null)
                continue;
            Element child = elem.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "Participant");
            XmlUtils.addAttribute(child, "name", participant.getName());
    		XmlUtils.addAttribute(child, "Id", participant.getID());
            IParticipant.Type pType = IParticipant.Type.ROLE;
            if(participant.getType() != null){
            	pType = participant.getType();
            }
            XmlUtils.addAttribute(child, "type", pType.toString());
            elem.appendChild(child);
        }
        parent.appendChild(elem);
    }

	@Override
	public INCName getPreferredXmlElementName() {
		return new NCName("invokeStep");
	}

	/**
	 * Adds the output logical data items to the superclass's set of items this step depends on.
	 */
	@Override
	public Set<ILogicalDataItem> getLogicalDataItemInterests() {

		Set<ILogicalDataItem> set = super.getLogicalDataItemInterests();
		set.addAll(listOutputLogicalData());

		return set;
	}

	/**
	 * Fires with a null old value, then adds the same item to every boundary event that is an
	 * IOutputProvider.
	 */
	@Override
	public void addOutputLogicalData(ILogicalDataItem logicalDataItem) {
		outputLogicalData.add(logicalDataItem);
		firePropertyChange ("logicalDataItem", null, logicalDataItem);

		Iterator<IStep> steprator = getBoundaryEvents().values().iterator();
		while (steprator.hasNext()) {
			IStep e = steprator.next();
			if (e instanceof IOutputProvider) {
				((IOutputProvider) e).addOutputLogicalData(logicalDataItem);
			}
		}
	}

	@Override
	public boolean removeOutputLogicalData(ILogicalDataItem logicalDataItem) {

		// Logged fields for the item are gathered first and removed in a second loop, since
		// removing from the ArrayList while iterating it would throw
		// ConcurrentModificationException.
		List<IDataItemWrapper> list = new LinkedList<IDataItemWrapper>();

		// check data items field mapping
		for (IDataItemWrapper wrapper : getOutputLoggedFields()) {
			if (wrapper.getDataItem().equals(logicalDataItem)){
				list.add(wrapper);
			}
		}

		for (IDataItemWrapper wrapper : list) {
			getOutputLoggedFields().remove(wrapper);
		}

		// The event fires and boundary events are updated whether or not the item was present; the
		// return value reports only this step's removal.
		boolean success = outputLogicalData.remove(logicalDataItem);
		firePropertyChange ("logicalDataItem", logicalDataItem, null);

		Iterator<IStep> steprator = getBoundaryEvents().values().iterator();
		while (steprator.hasNext()) {
			IStep e = steprator.next();
			if (e instanceof IOutputProvider) {
				((IOutputProvider) e).removeOutputLogicalData(logicalDataItem);
			}
		}

		return success;
	}

	@Override
	public List<ILogicalDataItem> listOutputLogicalData() {
		return outputLogicalData.listDataItems();
	}

	@Override
	public void setOutputLogicalDataList(List<ILogicalDataItem> outputLogicalDataList) {

		List<ILogicalDataItem> old = outputLogicalData.listDataItems();
		outputLogicalData.setList(outputLogicalDataList);
		firePropertyChange ("logicalDataItem", old, outputLogicalDataList);
	}

	/**
	 * Drops the item from the output list without an event, without touching boundary events and
	 * without pruning logged fields, which removeOutputLogicalData does.
	 */
	@Override
	public void logicalDataItemDeleted(ILogicalDataItem item) {
		super.logicalDataItemDeleted(item);

		outputLogicalData.remove(item);
	}

	@Override
	public void logicalDataItemTypeChanged(ILogicalDataItem item, QName oldType, QName newType) {

		super.logicalDataItemTypeChanged(item, oldType, newType);
	}

	@Override
	public InvokeSubType getInvokeSubType() {
		return invokeSubType;
	}

	@Override
	public void setInvokeSubType(InvokeSubType invokeSubType) {
		InvokeSubType old = this.getInvokeSubType();
		this.invokeSubType = invokeSubType;
		firePropertyChange ("ruleType", old, invokeSubType);
	}

	@Override
	public InvokeType getInvokeType() {
		return this.invokeType;
	}

	/**
	 * Switching to TASK forces subtype TASK directly, without a ruleType event.
	 */
	@Override
	public void setInvokeType(InvokeType invokeType) {

		InvokeType old = this.getInvokeType();
		this.invokeType = invokeType;
		if (this.invokeType == InvokeType.TASK) {
			this.invokeSubType = InvokeSubType.TASK;
		}

		// && binds tighter than ||, so this fires when leaving TASK or leaving MANUAL for another
		// type. It drops inputs typed TaskQueueInfo and outputs typed TaskCompletionInfo through
		// the remove methods, so boundary events follow.
		if (old == InvokeType.TASK && this.invokeType != InvokeType.TASK ||
			old == InvokeType.MANUAL && this.invokeType != InvokeType.MANUAL) {
			//Delete TaskQueueInfo input if changing from a task to an invoke service
			List<ILogicalDataItem> inputs = listInputLogicalData();
			for (int i = 0; i < inputs.size(); i++) {
				ILogicalDataItem input = inputs.get(i);
				if (input.getType().getLocalPart().equals("TaskQueueInfo")) {
					this.removeInputLogicalData(input);
				}
			}
			//Delete TaskCompletionInfo output if changing from a task to an invoke service
			List<ILogicalDataItem> outputs = listOutputLogicalData();
			for (int i = 0; i < outputs.size(); i++) {
				ILogicalDataItem output = outputs.get(i);
				if (output.getType().getLocalPart().equals("TaskCompletionInfo")) {
					this.removeOutputLogicalData(output);
				}
			}
			this.invokeSubType = InvokeSubType.TASK;
		}
		// Timer boundary events become non-interrupting under REFPROCESS and interrupting under
		// every other type.
		if(invokeType.equals(InvokeType.REFPROCESS)){
			if (boundaryEvents != null && boundaryEvents.size() > 0) {
				for (IStep event : boundaryEvents.values()) {
					if (event instanceof ITimerEventStep) {
						((ITimerEventStep)event).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
					}
				}
			}
		} else {
			if (boundaryEvents != null && boundaryEvents.size() > 0) {
				for (IStep event : boundaryEvents.values()) {
					if (event instanceof ITimerEventStep) {
						((ITimerEventStep)event).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
					}
				}
			}
		}

		// The type event fires after any data removal and boundary event updates.
		firePropertyChange ("invokeType", old, invokeType);
	}

	@Override
	public String getInvokeContainer() {
		return invokeContainer;
	}

	@Override
	public void setInvokeContainer(String invokeTarget) {

		String old = this.getInvokeContainer();
		invokeContainer = invokeTarget;
		firePropertyChange ("invokeContainer", old, invokeTarget);
	}

	@Override
	public List<IPart> getInvokeInputs(){
		return inputs;
	}

	@Override
	public List<IPart> getInvokeOutputs(){
		return outputs;
	}

	/**
	 * Stores the given list itself and fires no event.
	 */
	@Override
	public void setInvokeInputs(List<IPart> inputs){
		this.inputs = inputs;
	}

	@Override
	public void setInvokeOutputs(List<IPart> outputs){
		this.outputs = outputs;
	}

	/**
	 * Returns null for an unknown key.
	 */
	@Override
	public String getExtendedProperty(String name) {

		return extendedProperties.get(name);
	}

	/**
	 * Two keys come back parsed: the ref process input and output strings as a list via
	 * Part.valueOfAsList, and noneStartsEvents as a list of ids. Every other key returns the raw
	 * string or null.
	 */
	@Override
	public Object getExtendedPropertyAsObject(String name) {

		if (name.equals("refProcessInput") //$NON-NLS-1$
				|| name.equals("refProcessOutput")) { //$NON-NLS-1$
			return Part.valueOfAsList(extendedProperties.get(name));
		}

		if (name.equals("noneStartsEvents")) { //$NON-NLS-1$
			return noneEventsToList(extendedProperties.get(name));
		}

		return extendedProperties.get(name);
	}

	// parses "id,value|id,value" pairs and returns the ids
	private List<String> noneEventsToList(String eventsString) {

		// Example: "e1,a|e2,b" gives [e1, e2]. Within one segment tokens are read in pairs, so
		// "e1,a,e3,c" gives e1 and e3, and a segment with an odd token count makes nextToken throw
		// NoSuchElementException.
		List<String> events = new LinkedList<String>();

		if (eventsString != null && !eventsString.equals("")) {
			StringTokenizer st = new StringTokenizer(eventsString, "|");
			while (st.hasMoreTokens()) {
				String s = st.nextToken();

				if (s != null && !s.equals("")) {
					StringTokenizer st1 = new StringTokenizer(s, ",");

					while (st1.hasMoreTokens()) {
						String id = st1.nextToken();
						st1.nextToken();
						events.add(id);
					}
				}
			}
		}

		return events;
	}


	/**
	 * The event uses the property's own name and carries the value as passed, null included,
	 * although an empty string is what gets stored.
	 */
	@Override
	public void setExtendedProperty(String name, String value) {

		String old = this.getExtendedProperty(name);
		if (value != null)
			extendedProperties.put(name, value);
		else
			extendedProperties.put(name, "");
		firePropertyChange (name, old, value);
	}

	/**
	 * Replaces the map outright: no event fires and no retry defaults are added.
	 */
	public void setExtendedProperties(Map<String, String> extendedProperties) {
		this.extendedProperties = extendedProperties;
	}

	@Override
	public List<IDataItemWrapper> getOutputLoggedFields() {
		return outputLoggedFields;
	}

	/**
	 * The event carries the previous and the new list objects.
	 */
	@Override
	public void setOutputLoggedFields(List<IDataItemWrapper> fields) {

		ArrayList<IDataItemWrapper> old = this.outputLoggedFields;
		outputLoggedFields = (ArrayList<IDataItemWrapper>)fields;
		firePropertyChange("loggedFields", old, fields);
	}

	/**
	 * Appends to the current parameter lists and fires no events; null or empty arguments are
	 * ignored.
	 */
	@Override
	public void preconfigureRuleParameters(List<IWmBusinessRuleDataItem> inputParameters, List<IWmBusinessRuleDataItem> outputParameters) {

		if (inputParameters != null && inputParameters.size() > 0) {
			for (IWmBusinessRuleDataItem item : inputParameters) {
				wmBizRuleInputParameters.add(item);
			}
		}

		if (outputParameters != null && outputParameters.size() > 0) {
			for (IWmBusinessRuleDataItem item : outputParameters) {
				wmBizRuleOutputParameters.add(item);
			}
		}
	}


	/**
	 * Goes through the add methods, so each item fires an event and reaches the boundary events.
	 */
	@Override
	public void preconfigureLogicalDataItems(List<ILogicalDataItem> inputLogicals, List<ILogicalDataItem> outputLogicals) {

		if (inputLogicals != null && inputLogicals.size() > 0) {
			for (ILogicalDataItem item : inputLogicals) {
				addInputLogicalData(item);
			}
		}

		if (outputLogicals != null && outputLogicals.size() > 0) {
			for (ILogicalDataItem item : outputLogicals) {
				addOutputLogicalData(item);
			}
		}
	}

	/**
	 * Replaces the whole map, so retry defaults set earlier by preconfigure are kept only if the
	 * given map contains them.
	 */
	@Override
	public void preconfigureExtendedProperties(Map<String, String> extendedProperties) {

		this.extendedProperties = extendedProperties;
	}

	/**
	 * dest defaults to a new InvokeStep and src to this; the superclass copies its part first. The
	 * loop settings, participants, boundary events, logged fields and selection flag are private
	 * here and are not copied by this method.
	 */
	public InvokeStep clone(InvokeStep src, InvokeStep dest) {

		if(src == null) {
			src = this;
		}
		if(dest == null) {
			dest = new InvokeStep();
		}

		super.clone(src, dest);

        dest.invokeType = invokeType;
        dest.invokeSubType = invokeSubType;
        dest.invokeId = invokeId;
        dest.invokeName = invokeName;
        dest.invokeContainer = invokeContainer;
        dest.invokeLocation = invokeLocation;
        dest.routingSet = routingSet;
        dest.isCompensating = isCompensating;
        // The task case is shared by reference, not copied.
        dest.taskCase = taskCase;

        //Invoke Inputs
        List<IPart> srcInputs = getInvokeInputs();
        // Parts are cloned one by one; an empty or null source list leaves dest's own lists
        // untouched.
        if(srcInputs != null && srcInputs.size() > 0) {
	        List<IPart> destParts = new LinkedList<IPart>();
	        Part destPart = null;

	        for(Part part : (List<Part>)(List<?>)(srcInputs)) {
	        	destPart = (Part)part.clone();
	        	destParts.add(destPart);
	        }
	        dest.setInvokeInputs(destParts);
        }

        //Invoke Outputs
        List<IPart> srcOutputs = getInvokeOutputs();
        if(srcOutputs != null && srcOutputs.size() > 0) {
	        List<IPart> destParts = new LinkedList<IPart>();
	        Part destPart = null;

	        for(Part part : (List<Part>)(List<?>)(srcOutputs)) {
	        	destPart = (Part)part.clone();
	        	destParts.add(destPart);
	        }
	        dest.setInvokeOutputs(destParts);
        }

        //Output Message Type
        if (outputMessageType!= null) {
        	// Message types go through setters, so dest fires change events while it is filled.
        	dest.setOutputMessageType(CloneUtil.<QName>clone(outputMessageType));
        } else {
        	dest.setOutputMessageType(null);
        }

        //Input Message Type
        if (inputMessageType != null) {
        	dest.setInputMessageType(CloneUtil.<QName>clone(inputMessageType));
        } else {
        	dest.setInputMessageType(null);
        }

        //extendedProperties
        dest.extendedProperties = CloneUtil.<Map<String, String>>clone(extendedProperties);

        //outputLogicalData
        if (outputLogicalData != null) {
        	// Output items are copied with CloneUtil and installed with setList, which fires no
        	// logicalDataItem events.
        	List<ILogicalDataItem> itemList = outputLogicalData.listDataItems();
        	if (itemList != null) {
        		dest.outputLogicalData.setList(CloneUtil.<List<ILogicalDataItem>>clone(itemList));
        	}
        }

        //WMBusinessRule Inputs
		List<IWmBusinessRuleDataItem> dataParam = new ArrayList<IWmBusinessRuleDataItem>();
		// Each rule parameter is cloned, so the copy does not share parameter objects with this
		// step.
		for (IWmBusinessRuleDataItem param : getInputParameterList()) {
			dataParam.add(param.clone());
		}
		dest.setInputParameterList(dataParam);

		//WM Business Rule Outputs
		dataParam = new ArrayList<IWmBusinessRuleDataItem>();
		for (IWmBusinessRuleDataItem param : getOutputParameterList()) {
			dataParam.add(param.clone());
		}
		dest.setOutputParameterList(dataParam);
		
		// A blank ornament key is not copied, so dest keeps its own.
		if((getOrnamentKey() != null) && (getOrnamentKey().trim().length() > 0)) {
			dest.setOrnamentKey(getOrnamentKey());
		}

		byte[] customOrnamentBytes = getCustomOrnamentBytes();
		// The custom ornament bytes get a fresh array copy, so later edits to either array stay
		// separate.
		if(customOrnamentBytes != null && customOrnamentBytes.length > 0) {
			byte[] customOrnamentBytes2 = new byte[customOrnamentBytes.length];
			System.arraycopy(customOrnamentBytes, 0, customOrnamentBytes2, 0, customOrnamentBytes.length);
			dest.setCustomOrnamentBytes(customOrnamentBytes2);
		}

        return dest;
     }

	/**
	 * Duplicates are allowed. This step listens to each participant, and propertyChange re-fires
	 * participant changes as this step's own events.
	 */
	@Override
	public void addParticipant(IParticipant part) {
		if(participants == null){
			participants = new ArrayList<IParticipant>();
		}
		participants.add(part);
        part.addPropertyChangeListener(this);
        firePropertyChange("participant", null, part);
	}

	@Override
	public List<IParticipant> getParticipants() {
		if(participants == null){
			participants = new ArrayList<IParticipant>();
		}
		return participants;
	}

	/**
	 * The listener is removed and the event fires even if the participant was not in the list.
	 */
	@Override
	public void removeParticipant(IParticipant part) {
		getParticipants().remove(part);
       	part.removePropertyChangeListener(this);
       	firePropertyChange ("participant", part, null);
	}

	/**
	 * Installs the list as given without registering listeners or firing an event; a null list is
	 * recreated empty by getParticipants.
	 */
	@Override
	public void setParticipants(List<IParticipant> newParticipants) {
		participants = newParticipants;
    }


	/**
	 * Forwards the event's name and values unchanged, so a participant's change appears as a
	 * change of this step.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		firePropertyChange (event.getPropertyName(), event.getOldValue(), event.getNewValue());
		
	}

	/**
	 * Example with local part "X": REFPROCESS with RSP gives "PRESUB_X", with CALL_ACTIVITY
	 * "PRECALL_X"; TASK, MANUAL and WMRULE rules give "X_InputMapService"; every other case gives
	 * null.
	 */
	@Override
	public String getInputWrapperServiceLocalPart() {

		String wrapperServiceName = null;

		String localPart = getGeneratedWrapperServiceLocalPart();

		if (invokeType == InvokeType.REFPROCESS)
		{
			if (getInvokeSubType().equals(InvokeSubType.RSP)){
				wrapperServiceName = "PRESUB_" + localPart ;
			} else if (getInvokeSubType().equals(InvokeSubType.CALL_ACTIVITY)){
				wrapperServiceName = "PRECALL_" + localPart ;
			}
		}
		else if (invokeType == InvokeType.TASK || invokeType == InvokeType.MANUAL) {
			wrapperServiceName = localPart + "_" + "InputMapService";

		} else if ((invokeType == InvokeType.RULE) && (invokeSubType == InvokeSubType.WMRULE)) {
			wrapperServiceName = localPart + "_" + "InputMapService";

		}

		return wrapperServiceName;
	}

	@Override
	public String getInputWrapperServiceNamespace() {
		return getWrapperServiceNamespace();
	}

	@Override
	public String getInputWrapperService() {
		// String concatenation turns a null local part into the text "null", so this returns the
		// namespace followed by ":null" for types without an input wrapper.
		return getWrapperServiceNamespace() + ":" + getInputWrapperServiceLocalPart();
	}

	/**
	 * Same choice as the input name, with POSTSUB_, POSTCALL_ and the OutputMapService suffix.
	 */
	@Override
	public String getOutputWrapperServiceLocalPart() {
		String wrapperServiceName = null;
		String localPart = getGeneratedWrapperServiceLocalPart();

		if (invokeType == InvokeType.REFPROCESS)
		{
			if (getInvokeSubType().equals(InvokeSubType.RSP)){
				wrapperServiceName = "POSTSUB_" + localPart ;
			} else if (getInvokeSubType().equals(InvokeSubType.CALL_ACTIVITY)){
				wrapperServiceName = "POSTCALL_" + localPart ;
			}
		}
		else if (invokeType == InvokeType.TASK || invokeType == InvokeType.MANUAL) {
			wrapperServiceName = localPart + "_" + "OutputMapService";

		} else if ((invokeType == InvokeType.RULE) && (invokeSubType == InvokeSubType.WMRULE)){
			wrapperServiceName = localPart + "_" + "OutputMapService";

		}
		return wrapperServiceName;
	}

	@Override
	public String getOutputWrapperServiceNamespace() {
		return getWrapperServiceNamespace();
	}

	@Override
	public String getOutputWrapperService() {
		return getWrapperServiceNamespace() + ":" + getOutputWrapperServiceLocalPart();
	}

	/**
	 * Only TASK steps with subtype TASK, and MANUAL steps, get a "_QueueTask" name; all others get
	 * null.
	 */
	@Override
	public String getQueueTaskWrapperServiceLocalPart() {

		String wrapperServiceName = null;
		String localPart = getGeneratedWrapperServiceLocalPart();

		if ((invokeType == InvokeType.TASK && invokeSubType == InvokeSubType.TASK)|| (invokeType == InvokeType.MANUAL)) {
			wrapperServiceName = localPart + "_" + "QueueTask";
		}

		return wrapperServiceName;
	}

	@Override
	public String getQueueTaskWrapperServiceNamespace() {
		return getWrapperServiceNamespace();
	}

	@Override
	public String getQueueTaskWrapperService() {
		return getWrapperServiceNamespace() + ":" + getQueueTaskWrapperServiceLocalPart();
	}

	/**
	 * This flag is neither serialized nor copied by clone(src, dest).
	 */
	public boolean isGateway() {
		return isGateway;
	}

	public void setGateway(boolean isGateway) {
		this.isGateway = isGateway;
	}
	
	/**
	 * Returns the live list, which readWmRuleInputParameters and preconfigureRuleParameters append
	 * to.
	 */
	@Override
	public List<IWmBusinessRuleDataItem> getInputParameterList() {
		return wmBizRuleInputParameters;
	}
	
	@Override
	public void setInputParameterList(List<IWmBusinessRuleDataItem> irule) {
		this.wmBizRuleInputParameters = irule;
	}
	
	@Override
	public List<IWmBusinessRuleDataItem> getOutputParameterList() {
		return wmBizRuleOutputParameters;
	}
	
	@Override
	public void setOutputParameterList(List<IWmBusinessRuleDataItem> orule) {
		this.wmBizRuleOutputParameters = orule;
	}
	
	@Override
	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * The superclass records the item first; it then goes to every boundary event that is an
	 * IInputProvider.
	 */
	@Override
	public void addInputLogicalData(ILogicalDataItem logicalDataItem) {
		super.addInputLogicalData(logicalDataItem);
		//propagates the input logical data into boundary events
		Iterator<IStep> steprator = getBoundaryEvents().values().iterator();
		while (steprator.hasNext()) {
			IStep e = steprator.next();
			if (e instanceof IInputProvider) {
				((IInputProvider) e).addInputLogicalData(logicalDataItem);
			}
		}
	}

	/**
	 * Boundary events are updated before this step, and only the superclass result is returned.
	 */
	@Override
	public boolean removeInputLogicalData(ILogicalDataItem logicalDataItem) {
		Iterator<IStep> steprator = getBoundaryEvents().values().iterator();
		while (steprator.hasNext()) {
			IStep e = steprator.next();
			if (e instanceof IInputProvider) {
				((IInputProvider) e).removeInputLogicalData(logicalDataItem);
			}
		}
		return super.removeInputLogicalData(logicalDataItem);
	}

	@Override
	public Map<String, String> getExtendedPropertiesMap() {
		return extendedProperties;
	}

	@Override
	public void setExtendedPropertiesMap(
			Map<String, String> extendedProperties) {
		this.extendedProperties = extendedProperties;
	}

	@Override
	public boolean isCompensating() {

		return isCompensating;
	}

	@Override
	public void setIsCompensating(boolean isCompensating) {

		boolean oldIsCompensating = this.isCompensating;
		this.isCompensating = isCompensating;
		firePropertyChange ("isCompensating",
							oldIsCompensating,
							this.isCompensating);
	}

	@Override
	public Dimension getSize() {
		// unset size falls back to the default task size
		if (super.getSize().equals(new Dimension(-1, -1))) {
			// Unset size reads as -1 by -1; the getter stores the default so later reads return it
			// directly.
			setSize(new Dimension(93, 60));
		}
		return super.getSize();
	}

	/**
	 * Null unless set or read from a taskCase element; writeAsProcess writes it only when present.
	 */
	@Override
	public ICase getTaskCase() {
		return taskCase;
	}

	@Override
	public void setTaskCase(ICase taskCase) {
		ICase old = this.taskCase;
		this.taskCase = taskCase;
		this.firePropertyChange("taskCase", old, taskCase);
	}

	/**
	 * This and the mapping, signature and flow members below return null or do nothing in this
	 * class.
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
	public void setServiceInputNSRecord(String nsRecord) {

	}

	@Override
	public String getServiceOutputNSRecord() {
		return null;
	}

	@Override
	public void setServiceOutputNSRecord(String nsRecord) {

	}

	@Override
	public void setFlowElement(FlowElement flowElement) {

	}

	@Override
	public void setPrimarySignature(NSSignature signature) {

	}

	@Override
	public void setPrimaryNamespace(Namespace primaryNS) {

	}

	@Override
	public void setMappableRoot(FlowRoot flowRoot) {

	}

	@Override
	public void setMappableSignature(NSSignature mappableSig) {

	}

	@Override
	public void setMappableNS(String mappableNS) {

	}

	@Override
	public void setInputMappedFlowElement(FlowMap flowMap) {

	}

	@Override
	public void setOutputMappedFlowElement(FlowMap flowMap) {

	}

	@Override
	public void setService(NSName fqdn) {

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

	/**
	 * No Integration Server call is made; each signature method returns null whatever client and
	 * lists are passed.
	 */
	@Override
	public NSRecord createOutputNSSignatureRecordForStep(IIntegrationServerClient client, String defOutputMapDotServicePath, List<ILogicalDataItem> inputs, List<ILogicalDataItem> outputs)
			throws IntegrationServerConnectionException {

		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(IIntegrationServerClient client, String defInputMapDotServicePath, List<ILogicalDataItem> inputs, List<ILogicalDataItem> outputs)
			throws IntegrationServerConnectionException {

		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient client) throws IntegrationServerConnectionException {

		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient client) throws IntegrationServerConnectionException {

		return null;
	}

	@Override
	public void setLeftFlowElement(FlowElement elem) {

	}

	@Override
	public void setRightFlowElement(FlowElement elem) {

	}

	/**
	 * Declares Throwable but returns null without using the client, signature or items.
	 */
	@Override
   	public NSRecord addTaskBusinessDataToSignature(IIntegrationServerClient client, NSRecord signature, List<ILogicalDataItem> items ) throws Throwable {

 		return null;
   	}

	/**
	 * Not fired as a property change, unlike most setters here.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

}
