/*
 * Models a message-receiving step in a process diagram. It holds the output message type, the
 * logical data items the step outputs, the logged fields chosen from those items, retry and
 * extended properties, the receive protocol with its JMS and EDA settings, the eForm settings and
 * a filter condition. Most setters fire a property change with the old and new value so listeners
 * can follow edits. readXML rebuilds this state from a DOM element and writeXML writes the same
 * attributes and child elements back, and several readXML branches reach into the parent
 * container, so the parent must be set before reading. adoptParent moves the output data items
 * into the new parent's diagram, and the service-mapping and boundary-event members of the
 * interface are empty here or return null.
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
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemListener;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ILogicalDataItemListener;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.IUid;
import com.talrero.process.model.visitor.ModelNodeVisitor;
import com.talrero.sc.StringUtils;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReceiveStep extends TransitioningStep implements IReceiveStep,
		IModelerConstants, IDataItemListener, ILogicalDataItemListener {

	protected Dimension size = new Dimension(53, 53);

	/**
	 * Free-form string properties such as "retries" and "retryInterval". A Hashtable rejects null
	 * keys and values, which is why setExtendedProperty stores "" in place of a null value.
	 */
	protected Map<String, String> extendedProperties = new Hashtable<String, String>();

	/**
	 * The output message type is a logical construct not associated with a live
	 * data item.
	 */
	public QName outputMessageType = null;

	/**
	 * The list of logical data items this step outputs. It is managed through
	 * add, remove and setList operations on a ManagedDataItemList.
	 */
	private final ManagedDataItemList outputLogicalData = new ManagedDataItemList(this);

	/**
	 * Derived rather than edited: setOutputMessageType sets TN when the message type's namespace
	 * matches one fixed URI and IS in every other case, null included.
	 */
	private DocumentType docType = DocumentType.IS;
	private ReceiveType receiveType = ReceiveType.EMPTY;
	private ReceiveProtocol recProtocol = ReceiveProtocol.SUBSCRIPTION;
	private boolean externalizeConditions;

	/**
	 * Kept apart from the "retries" extended property, and writeXML writes both. The field starts
	 * at 0, but readXML uses 1 when the retryCount attribute is missing.
	 */
	private int retryCount;

	/**
	 * Logged fields picked from the output data items. removeOutputLogicalData drops the entries
	 * that refer to a removed item, and setOutputLoggedFields casts its argument to ArrayList.
	 */
	private ArrayList<IDataItemWrapper> outputLoggedFields = new ArrayList<IDataItemWrapper>();

	private boolean allowsSynchronousReply = false;
	/**
	 * Initial values that readXML replaces only when the element has a non-empty operation or a
	 * portType attribute.
	 */
	private String operation = "testOperation";
	private QName portType = new QName("testNamespace", "testLocalPart");
	/**
	 * readXML fills this condition's expression from a wmExpressionFilter child.
	 * setOutputMessageType resets the expression when the message type changes, so any filter
	 * written against the old document is dropped.
	 */
	private ICondition filterCondition = new Condition();

	/**
	 * Only START events return the stored value. getIsServiceRequired overwrites this field for
	 * every other event type.
	 */
	private boolean isServiceRequired = true;

	/**
	 * setEFormTemplate sets this field and localEFormTemplate to the same value. The local copy
	 * only supplies the old value for the change event.
	 */
	private String eFormTemplate;

	private String localEFormTemplate;

	private String eFormContentRepositoryFriendlyName = "";

	private String localEFormContentRepositoryFriendlyName = "";

	private boolean isEForm = false;

	private String synchronousReplyDocType;

	/**
	 * Starts as START here, but readXML always sets it again from the isStart and eventType
	 * attributes.
	 */
	private IEvent.EventType eventType = IEvent.EventType.START;

	private String edaSubFilter = null;
	private String edaSubFilterLang = null;
	private String edaEventName = null;

	// JMS
	private String jmsAliasConnection = null;
	private String jmsDestination = null;
	/**
	 * Set by readXML only when the jmsDestinationType attribute exactly matches the Queue or Topic
	 * name. Otherwise it stays null.
	 */
	private JMSDestinationType jmsDestinationType = null;

	/**
	 * Assigns the event type directly, so no property change fires during construction.
	 */
	public ReceiveStep(IEvent.EventType eventType) {
		super();
		this.eventType = eventType;
	}

	public ReceiveStep() {
		super();
	}

	@Override
	public IEvent.EventType getEventType() {
		return eventType;
	}

	/**
	 * The change is announced under the name "isStartStep", but the values carried are the old and
	 * new event types, not booleans.
	 */
	@Override
	public void setEventType(IEvent.EventType eventType) {
		IEvent.EventType oldEventType = getEventType();
		this.eventType = eventType;
		firePropertyChange("isStartStep", oldEventType, eventType);
	}

	/**
	 * Writes the fields directly, unlike reconfigure. No events fire, the document type is not
	 * derived, and the cached TN doc and filter are left untouched. Then it adds any missing
	 * default extended properties.
	 */
	@Override
	public void preconfigure(String name, QName outputMessageType,
			ReceiveType receiveType) {
		this.name = name;
		this.outputMessageType = outputMessageType;
		this.receiveType = receiveType;
		setDefaultExtendedProperties();
	}

	/**
	 * This method retains all other properties, it strictly sets the name and
	 * the outputMessageType.
	 */
	@Override
	public void reconfigure(String name, QName outputMessageType) {
		// Going through the setters means events fire, the document type is recomputed and, if the
		// type really changed, the cached TN doc and the filter expression are cleared.
		setName(name);
		setOutputMessageType(outputMessageType);
		setDefaultExtendedProperties();
	}

	/**
	 * Adds each default only when its key is absent, so values already loaded or set survive and
	 * repeated calls change nothing. Each key that is added fires a change event through
	 * setExtendedProperty.
	 */
	public void setDefaultExtendedProperties() {
		if (!extendedProperties.containsKey("retries")) {
			setExtendedProperty("retries", "0");
		}
		if (!extendedProperties.containsKey("retryInterval")) {
			setExtendedProperty("retryInterval", "60000");
		}
	}

	/**
	 * For each output item it looks in the new diagram for an item with the same display name in
	 * "ProcessNamespace". If there is none, the step's own item is added to the diagram. If the
	 * name exists with the same type, nothing changes and the step keeps its own item object. If
	 * the name exists with a different type, the name is incremented until it is free or matches
	 * the type.
	 */
	@Override
	public void adoptParent(IContainer container) {
		super.adoptParent(container);
		// With a null container only the superclass handling runs, and the data items are left as
		// they are.
		if (container != null) {
			IBpdFactory factory = container.getBpdFactory();
			IBusinessProcessDiagram bpd = container
					.getBusinessProcessDiagram();
			for (ILogicalDataItem item : listOutputLogicalData()) {
				ILogicalDataItem newItem = bpd.getLogicalDataItem(new QName(
						"ProcessNamespace", item.getDisplayName()));
				if (newItem == null) {
					bpd.addLogicalDataItem(item);
				} else {
					String displayName = item.getDisplayName();
					// This while loop handles the case where there can be
					// multiple data items on this business process with the
					// same name. What we look for is a data item that already
					// exists within our business process with the name
					// displayName and where the data items are of the same
					// type. If we do not find one, we keep incrementing the
					// name.
					while (!item.getType().equals(newItem.getType())) {
						// Trace: item "Order" has type A and the diagram's "Order" has type B. The
						// loop asks BpdUtil.incrementName for the next name. If that name is
						// unused, it creates a new item copying type and dimension, registers it
						// and swaps it into the step. If that name is used with type A, it swaps
						// that item in and the loop ends because the types now match.
						displayName = BpdUtil.incrementName(displayName);
						newItem = bpd.getLogicalDataItem(new QName(
								"ProcessNamespace", displayName));
						if (newItem == null) {
							ILogicalDataItem dataItem = factory
									.newLogicalDataItem();
							dataItem.setDisplayName(displayName);
							dataItem.setQName(new QName("ProcessNamespace",
									displayName));
							dataItem.setType(item.getType());
							dataItem.setDimension(ILogicalDataItem.DimensionEnum
									.getDimension(item.getDimension()));
							bpd.addLogicalDataItem(dataItem);
							removeOutputLogicalData(item);
							addOutputLogicalData(dataItem);
							break;
						} else if (item.getType().equals(newItem.getType())) {
							removeOutputLogicalData(item);
							addOutputLogicalData(newItem);
						}
					}
				}
			}
		}
	}

	@Override
	public QName getOutputMessageType() {
		return outputMessageType;
	}

	@Override
	public void setOutputMessageType(QName outputMessageType) {
		QName oldOutputMessageType = getOutputMessageType();
		this.outputMessageType = outputMessageType;
		// Document type follows the new value on every call, even when the value is unchanged.
		if (this.outputMessageType != null
				&& this.outputMessageType.getNamespaceURI().equals(
						"http://talrero.com/bpm/TnDoc/2006")) {
			setDocumentType(IReceiveStep.DocumentType.TN);
		} else {
			setDocumentType(IReceiveStep.DocumentType.IS);
		}

		// Remove the cached TN doc of the bpd model when the doc type
		// is changed
		if (oldOutputMessageType != null
				&& !oldOutputMessageType.equals(this.outputMessageType)) {
			// The cache key is the logical server name followed by the old local part. For
			// example, server "s1" and "Order" give "s1Order". This needs a parent container with
			// a diagram.
			getParentContainer()
					.getBusinessProcessDiagram()
					.getCachedTnDocs()
					.remove(getLogicalServer()
							+ oldOutputMessageType.getLocalPart());
		}

		// when document changes reset the filter expression.
		if (oldOutputMessageType != null
				&& !oldOutputMessageType.equals(this.outputMessageType)) {
			// Only a condition that already has an expression is reset, to a new empty
			// WmExpression.
			if (getFilterCondition() != null
					&& getFilterCondition().getExpression() != null)
				getFilterCondition().setExpression(new WmExpression());
		}
		// Null-aware inequality test: null to null or X to an equal X fires nothing, and any real
		// change in either direction fires once.
		if ((outputMessageType != null
				&& !outputMessageType.equals(oldOutputMessageType) || (oldOutputMessageType != null && !oldOutputMessageType
				.equals(outputMessageType))))
			firePropertyChange("outputMessageType", oldOutputMessageType,
					outputMessageType);
	}

	/**
	 * This query returns true only for start events on pools.
	 **/
	@Override
	public boolean isStartStep() {
		// Pool membership is required: a START step inside any other container still answers
		// false.
		if (getParentContainer() instanceof IPool) {
			return IEvent.EventType.isStartStep(getEventType());
		}
		return false;
	}

	@Override
	public ICondition getFilterCondition() {
		return filterCondition;
	}

	@Override
	public void setFilterCondition(ICondition filterCondition) {
		// No change event fires. readXML and writeXML call methods on this condition, so it must
		// not be null when they run.
		this.filterCondition = filterCondition;
	}

	/**
	 * The plain data item callbacks do nothing. This step reacts only to the logical data item
	 * callbacks further down.
	 */
	@Override
	public void dataItemDeleted(IDataItem dataItem) {
	}

	@Override
	public void dataItemTypeChanged(IDataItem dataItem, QName oldType,
			QName newType) {
	}

	@Override
	public boolean getExternalizeConditionsFlag() {
		return externalizeConditions;
	}

	@Override
	public void setExternalizeConditionsFlag(boolean ifConditions) {
		// Read back by readXML with a default of false when the attribute is absent.
		boolean oldExternalizeConditionsFlag = getExternalizeConditionsFlag();
		this.externalizeConditions = ifConditions;
		firePropertyChange("externalizeConditions",
				oldExternalizeConditionsFlag, externalizeConditions);
	}

	@Override
	public int getRetryValue() {
		return retryCount;
	}

	@Override
	public void setRetryValue(int count) {
		int oldRetryCount = getRetryValue();
		this.retryCount = count;
		firePropertyChange("retryCount", oldRetryCount, retryCount);
	}

	@Override
	public ITimeout getTimeout() {
		// Receive steps carry no timeout here: the getter returns null and the setter ignores its
		// argument.
		return null;
	}

	@Override
	public void setTimeout(ITimeout timeout) {
	}

	@Override
	public boolean allowsOutboundTransitions() {
		// Together with allowsInboundTransitions this lets the step begin flows, while nothing may
		// transition into it.
		return true;
	}

	@Override
	public boolean allowsInboundTransitions() {
		return false;
	}

	@Override
	public void setUid(IUid uid) {
		super.setUid(uid);
	}

	@Override
	public boolean isOutputMessageTypeEditable() {
		return true;
	}

	@Override
	public void readXML(Element element, IXMLSerializerInfo serializerInfo) {
		super.readXML(element, serializerInfo);
		// An isStart of "TRUE", in any case, gives START. Any other value, or a missing attribute,
		// gives INTERMEDIATE_CATCH. The eventType attribute below overrides this when present.
		String isStartAttribute = element.getAttribute("isStart");
		if (isStartAttribute != null && !"".equals(isStartAttribute)) {
			if (isStartAttribute.equalsIgnoreCase("TRUE")) {
				setEventType(IEvent.EventType.START);
			} else {
				setEventType(IEvent.EventType.INTERMEDIATE_CATCH);
			}
		} else {
			setEventType(IEvent.EventType.INTERMEDIATE_CATCH);
		}
		String eventTypeAttribute = element.getAttribute("eventType");
		if (eventTypeAttribute != null && !"".equals(eventTypeAttribute)) {
			// EventType.valueOf throws IllegalArgumentException for a name that is not a constant.
			IEvent.EventType et = IEvent.EventType.valueOf(eventTypeAttribute);
			setEventType(et);
		}
		// The receive type changes only for a non-empty attribute, and setReceiveType fires no
		// event.
		if (element.getAttribute("receiveType") != null
				&& !element.getAttribute("receiveType").toString().equals("")) {
			setReceiveType(ReceiveType.valueOf(element
					.getAttribute("receiveType")));
		}
		if (element.hasAttribute("outputMessageType")
				&& !element.getAttribute("outputMessageType").equals("")) {
			// QName.valueOf parses the "{namespace}local" text that QName.toString produces in
			// writeXML. Going through the setter also derives the document type.
			setOutputMessageType(QName.valueOf(element
					.getAttribute("outputMessageType")));
		} else if (element.getAttribute("outputVariable") != null) {
			// Otherwise derive the type from the referenced output variable.
			Uid outputVariableUid = Uid.readXmlAttribute(element,
					"outputVariable");
			// DOM getAttribute returns "" for a missing attribute, so this branch runs whenever
			// outputMessageType is missing or empty. The type is copied straight into the field,
			// so no event fires and the document type is not recomputed.
			if (getParentContainer().getMasterVariablesMap().get(
					outputVariableUid) != null) {
				outputMessageType = getParentContainer().getMasterVariablesMap().get(outputVariableUid).getType();
			}
		}

		// Check if the element's children are of the correct type and process
		// them
		NodeList nodes = element.getChildNodes();
		int numNodes = nodes.getLength();
		// First pass over the direct children. Output elements must be in the model namespace.
		// extendedProperty is matched by local name only, which text nodes never pass because
		// their local name is null.
		for (int i = 0; i < numNodes; i++) {
			Node nextNode = nodes.item(i);
			if (nextNode.getNodeType() == Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(nextNode.getNamespaceURI())
					&& "output".equals(nextNode.getLocalName())) {
				Element outputElement = (Element) nextNode;
				QName qName = QName.valueOf(outputElement.getAttribute("name"));
				ILogicalDataItem logicalDataItem = getParentContainer()
						.getBusinessProcessDiagram().getLogicalDataItem(qName);
				// The item must already exist in the parent diagram. It is added without the
				// duplicate check or event of addOutputLogicalData, and an unknown name is only
				// reported on standard output.
				if (logicalDataItem != null)
					outputLogicalData.add(logicalDataItem);
				else
					System.out.println("Can't find DataItem named " + qName);
				continue;
			}
			if ("extendedProperty".equals(nextNode.getLocalName())) {
				Element extendedPropertyElement = (Element) nextNode;
				this.setExtendedProperty(extendedPropertyElement
						.getAttribute("name"), extendedPropertyElement
						.getAttribute("value"));
			}
		}

		// Second pass collecting loggedField elements. The current logged-field list is replaced
		// only when at least one such element exists.
		ArrayList<Element> preLoadLoggedFields = new ArrayList<Element>();
		// Subsequent loop to deal with selected fields
		for (int i = 0; i < numNodes; i++) {
			Node nextNode = nodes.item(i);
			if (nextNode.getNodeType() == Node.ELEMENT_NODE
					&& "http://www.talrero.com/bpm/2006/".equals(nextNode.getNamespaceURI())
					&& "loggedField".equals(nextNode.getLocalName())) {
				Element loggedFieldElement = (Element) nextNode;
				preLoadLoggedFields.add(loggedFieldElement); // Note these are
					// not yet converted over
			}
		}
		if (preLoadLoggedFields.size() > 0) {
			// Convert once all output logical data items were loaded; fields
			// whose data item can't be found are skipped
			setOutputLoggedFields(loggedFieldsPostLoad(preLoadLoggedFields));
		}

		// Retrieve and set externalizeConditions flag
		setExternalizeConditionsFlag(XmlUtils.getBooleanAttribute(element,
				"externalizeConditions", false));

		// Retrieve and set retry count
		setRetryValue(XmlUtils.getIntAttribute(element, "retryCount", 1));

		// A missing attribute means true, but the getter only honours the stored value for START
		// events. The retry count read just above defaults to 1.
		setIsServiceRequired(XmlUtils.getBooleanAttribute(element,
				"isStartStepServiceRequired", true));

		setAllowsSynchronousReply(XmlUtils.getBooleanAttribute(element,
				"allowsSynchronousReply", false));

		// The attribute must equal an enum's toString exactly. No match, including a missing
		// attribute, keeps the current protocol, which is SUBSCRIPTION for a new step.
		if (element.getAttribute("receiveProtocol").equals(
				IReceiveStep.ReceiveProtocol.SUBSCRIPTION.toString())) {
			setReceiveProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
		} else if (element.getAttribute("receiveProtocol").equals(
				ReceiveProtocol.JMS.toString())) {
			setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
		} else if (element.getAttribute("receiveProtocol").equals(
				ReceiveProtocol.EDA.toString())) {
			setReceiveProtocol(IReceiveStep.ReceiveProtocol.EDA);
		}
		if (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS)
				|| getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
			// Only JMS fills an empty alias with the fixed default alias name. EDA takes the
			// attribute as it is, which may be "".
			if (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS)
					&& (element.getAttribute("jmsAliasConnection") == null
					|| element.getAttribute("jmsAliasConnection")
							.equals(""))) {
				setJMSAliasConnection("PE_NONTRANSACTIONAL_ALIAS");
			} else {
				setJMSAliasConnection(element
						.getAttribute("jmsAliasConnection"));
			}
			setJMSDestination(element.getAttribute("jmsDestination"));
			// Any destination type text other than the two enum names leaves the current value in
			// place.
			if (element.getAttribute("jmsDestinationType").equals(
					IReceiveStep.JMSDestinationType.Queue.toString())) {
				setJMSDestinationType(IReceiveStep.JMSDestinationType.Queue);
			} else if (element.getAttribute("jmsDestinationType").equals(
					IReceiveStep.JMSDestinationType.Topic.toString())) {
				setJMSDestinationType(IReceiveStep.JMSDestinationType.Topic);
			}
		}
		// If this is an eForm, set the EForm flag and the form's repository
		// location
		setIsEform(Boolean.valueOf(element.getAttribute("isEForm")));
		// Boolean.valueOf is true only for "true" in any case, so a missing isEForm reads as
		// false. Template and repository name are set even when empty, and their getters turn null
		// into "".
		setEFormTemplate(element.getAttribute("eFormTemplate"));
		setEFormContentRepositoryFriendlyName(element
				.getAttribute("eFormContentRepositoryFriendlyName"));

		// The portType attribute is applied whenever the parse yields a value, while the operation
		// is kept unless the new text is non-empty.
		QName portTypeName = QName.valueOf(element.getAttribute("portType"));
		if (portTypeName != null)
			setPortType(portTypeName);

		String operation = element.getAttribute("operation");
		if (StringUtils.neitherNullNorEmpty(operation))
			setOperation(operation);

		Node wmExpressionFilterNode = null;
		// A parse failure while finding the child leaves the node null, so the current filter
		// expression stays.
		try {
			// if a condition exists, get the node and read the xml
			wmExpressionFilterNode = XmlChildNodeUtils.getChildNamed(element,
					"http://www.talrero.com/bpm/2006/", "wmExpressionFilter");
		} catch (XmlChildNodeUtils.ParseException e) {
			// ignored; no filter is read
		}
		if (wmExpressionFilterNode != null
				&& wmExpressionFilterNode instanceof Element) {
			// The expression is read against the parent's pool and placed into the existing filter
			// condition rather than a new one.
			WmExpression expression = new WmExpression();
			expression.setDeserializationPool(getParentContainer()
					.getParentPool());
			expression.readXML((Element) wmExpressionFilterNode,
					serializerInfo);
			getFilterCondition().setExpression(expression);
		}
		// Copied as they are, so a missing EDA attribute becomes "" rather than null.
		setEDASubFilter(element.getAttribute("edaSubFilter"));
		setEDASubFilterLang(element.getAttribute("edaSubFilterLang"));
		setEDAEventName(element.getAttribute("edaEventQName"));
	}

	/**
	 * Turns loggedField elements into wrappers. Fields whose data item no longer exists in the
	 * diagram, repeated keys and fields whose mode is not OUTPUT are dropped.
	 */
	private ArrayList<IDataItemWrapper> loggedFieldsPostLoad(ArrayList<Element> fields) {
		ArrayList<IDataItemWrapper> outputLoggedFields = new ArrayList<IDataItemWrapper>();
		// Only accepted fields add a key. A skipped non-output field therefore does not block a
		// later output field with the same item and path.
		java.util.List<String> loggedFieldKeys = new LinkedList<String>(); // String
																			// for
																			// hash
																			// key

		ListIterator<Element> it = fields.listIterator();
		while (it.hasNext()) {
			Element fieldElement = it.next();
			DataItemWrapper field = new DataItemWrapper();

			// Note: some of these fields may be null (end user could have
			// deleted a variable)
			QName qName = QName.valueOf(fieldElement
					.getAttribute("logicalDataItem"));
			ILogicalDataItem logicalDataItem = getParentContainer()
					.getBusinessProcessDiagram().getLogicalDataItem(qName);
			if (logicalDataItem == null)
				continue; // can't log this logical data item since deleted
			field.setDataItem(logicalDataItem);
			field.setAlias(fieldElement.getAttribute("fieldAlias"));
			field.setFieldPath(fieldElement.getAttribute("fieldPath"));
			// Short.parseShort throws NumberFormatException for text that is not a valid short.
			if (fieldElement.getAttribute("fieldDimension") != null
					&& !fieldElement.getAttribute("fieldDimension").equals("")) {
				// This may be zero-length string which Short.parseShort errors
				// out
				field.setFieldDimension(Short.parseShort(fieldElement
						.getAttribute("fieldDimension")));
			}
			// The key is the item's QName text followed by the field path, e.g. "{ns}order" plus
			// "/id" gives "{ns}order/id"; a repeat is skipped and the fields after it are still
			// read.
			if (loggedFieldKeys.contains(logicalDataItem.getQName()
					+ field.getFieldPath())) {
				continue; // skip the duplicate field
			}
			// Compared case-insensitively with the OUTPUT name. A missing mode reads as "" and
			// drops the field.
			if (fieldElement.getAttribute("mode").equalsIgnoreCase(
					IDataItemWrapper.Mode.OUTPUT.toString())) {
				field.setMode(IDataItemWrapper.Mode.OUTPUT); // only output
															// mode fields
															// are kept
				if (field.getAlias() == null
						|| field.getAlias().equals("")) // use path, or name
					// if path not available
					field
							.setAlias((field.getFieldPath() != null && !field
									.getFieldPath().equals("")) ? field
									.getFieldPath() : field.getFieldName());
				outputLoggedFields.add(field);
				loggedFieldKeys.add(field.getDataItem().getQName()
						+ field.getFieldPath());
			}
		}
		return outputLoggedFields;
	}

	@Override
	public void writeXML(Element element, IXMLSerializerInfo info) {
		super.writeXML(element, info);
		// Written by enum name so that ReceiveType.valueOf in readXML can parse it back.
		XmlUtils.addAttribute(element, "receiveType", getReceiveType().name());
		if (getOutputMessageType() != null) {
			element.setAttribute("outputMessageType", getOutputMessageType()
					.toString());
		}
		// Write out the output logical data items
		for (ILogicalDataItem logicalDataItem : listOutputLogicalData()) {
			Element outputElement = element.getOwnerDocument().createElementNS(
					"http://www.talrero.com/bpm/2006/", "output");
			XmlUtils.addAttribute(outputElement, "name", logicalDataItem
					.getQName());
			element.appendChild(outputElement);
		}
		// Write out the Logged Variables selected for Output
		if (getOutputLoggedFields() != null
				&& getOutputLoggedFields().size() > 0) {
			// The field path must not be null here, because toString is called on it.
			for (IDataItemWrapper loggedField : getOutputLoggedFields()) {
				Element loggedFieldElement = element.getOwnerDocument()
						.createElementNS("http://www.talrero.com/bpm/2006/",
								"loggedField");
				XmlUtils.addAttribute(loggedFieldElement, "logicalDataItem",
						loggedField.getDataItem().getQName().toString());
				XmlUtils.addAttribute(loggedFieldElement, "fieldAlias",
						loggedField.getAlias());
				XmlUtils.addAttribute(loggedFieldElement, "mode", loggedField
						.getMode().toString());
				XmlUtils.addAttribute(loggedFieldElement, "fieldPath",
						loggedField.getFieldPath().toString());
				element.appendChild(loggedFieldElement);
			}
		}

		// Write out the externalizeConditions flag
		XmlUtils.addAttribute(element, "externalizeConditions", Boolean
				.toString(getExternalizeConditionsFlag()));

		// Write out the retry count
		XmlUtils.addAttribute(element, "retryCount", Integer
				.toString(getRetryValue()));

		// Write out the extended properties
		if (!extendedProperties.isEmpty()) {
			// Hashtable iteration order is not insertion order, so extendedProperty children may
			// appear in any order.
			Iterator<String> it = extendedProperties.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = extendedProperties.get(key);
				Element extendedPropertyElement = element
						.getOwnerDocument()
						.createElementNS("http://www.talrero.com/bpm/2006/",
								"extendedProperty");
				XmlUtils.addAttribute(extendedPropertyElement, "name", key);
				XmlUtils.addAttribute(extendedPropertyElement, "value", value);
				element.appendChild(extendedPropertyElement);
			}
		}

		// No isStart attribute is written. On reading, isStart is missing and INTERMEDIATE_CATCH
		// is set first, then this attribute restores the real type.
		XmlUtils.addAttribute(element, "eventType", getEventType().name());

		// Written through the getter, so non-START steps save the value derived from their event
		// type.
		XmlUtils.addAttribute(element, "isStartStepServiceRequired", Boolean
				.toString(getIsServiceRequired()));
		XmlUtils
				.addAttribute(element, "allowsSynchronousReply",
						allowsSynchronousReply);

		// The two branches are exclusive. A step allowing a synchronous reply writes operation and
		// portType but no protocol, JMS or filter data, so readXML then keeps its default
		// SUBSCRIPTION protocol.
		if (allowsSynchronousReply()) {
			XmlUtils.addAttributeIfNonNullAndNonEmpty(element, "operation",
					getOperation());
			XmlUtils.addAttributeIfNonNull(element, "portType", getPortType());
		} else {
			XmlUtils.addAttribute(element, "receiveProtocol",
					getReceiveProtocol());
			if (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS)
					|| getReceiveProtocol().equals(
							IReceiveStep.ReceiveProtocol.EDA)) {
				XmlUtils.addAttribute(element, "jmsAliasConnection",
						getJMSAliasConnection());
				XmlUtils.addAttribute(element, "jmsDestination",
						getJMSDestination());
				XmlUtils.addAttribute(element, "jmsDestinationType",
						getJMSDestinationType());
			}

			// Only a WmExpression is written as a filter. The condition must not be null when this
			// branch runs.
			if (getFilterCondition().getExpression() instanceof WmExpression) {
				Element expression = element.getOwnerDocument()
						.createElementNS("http://www.talrero.com/bpm/2006/",
								"wmExpressionFilter");
				WmExpression wmExpression = (WmExpression) getFilterCondition()
						.getExpression();
				wmExpression.writeXML(expression, info);
				element.appendChild(expression);
			}
		}

		// Write out the eForm template name if set
		String eformTemplateName = getEFormTemplate();
		// An empty template is omitted, and readXML then passes "" to the setter.
		if (eformTemplateName != null && eformTemplateName.length() > 0) {
			XmlUtils.addAttribute(element, "eFormTemplate",
					eformTemplateName);
		}
		// If this is an eForm, set the EForm flag and the form's repository
		// location
		if (isEForm) {
			// Written only when true, and readXML reads absence as false.
			XmlUtils.addAttribute(element, "isEForm", Boolean
					.toString(isEForm()));

			String eformLocation = getEFormContentRepositoryFriendlyName();
			if (eformLocation != null && eformLocation.length() > 0) {
				XmlUtils.addAttribute(element,
						"eFormContentRepositoryFriendlyName", eformLocation);
			}
		}
		// Written whatever the protocol, and readXML reads them back in every case.
		XmlUtils.addAttribute(element, "edaSubFilter", getEDASubFilter());
		XmlUtils.addAttribute(element, "edaSubFilterLang", getEDASubFilterLang());
		XmlUtils
				.addAttribute(element, "edaEventQName", getEDAEventName());
	}

	@Override
	public INCName getPreferredXmlElementName() {
		return new NCName("receiveStep");
	}

	@Override
	public List<QName> getDataDefinitionInterests() {
		// Returns zero or one type. A null type or the bare local name "Unconfigured" with an
		// empty namespace yields an empty list.
		List<QName> qnames = new LinkedList<QName>();
		QName outputMessage = getOutputMessageType();
		if (outputMessage != null && !outputMessage.equals(new QName("Unconfigured")))
			qnames.add(outputMessage);
		return qnames;
	}

	/**
	 * Adds the data item unless it is already in the list; only a new item
	 * fires a property change.
	 */
	@Override
	public void addOutputLogicalData(ILogicalDataItem dataItem) {
		if (dataItem == null)
			return;
		// Duplicates are found by equals over the current list.
		for (ILogicalDataItem item : outputLogicalData.listDataItems()) {
			if (item.equals(dataItem)) {
				return;
			}
		}
		outputLogicalData.add(dataItem);
		firePropertyChange("logicalDataItem", null, dataItem);
	}

	/**
	 * Logged fields referring to the item are collected first and removed afterwards, so the list
	 * is not changed while it is being iterated. The event fires even when the item was not in the
	 * list, and the return value tells whether it was.
	 */
	@Override
	public boolean removeOutputLogicalData(ILogicalDataItem dataItem) {
		// Clear it from the Selected Fields first
		List<IDataItemWrapper> fieldsToRemove = new LinkedList<IDataItemWrapper>();
		for (IDataItemWrapper field : getOutputLoggedFields()) {
			if (field.getDataItem().equals(dataItem)) {
				fieldsToRemove.add(field);
			}
		}
		for (IDataItemWrapper field : fieldsToRemove) {
			getOutputLoggedFields().remove(field);
		}

		boolean dataItemRemoved = outputLogicalData.remove(dataItem);
		firePropertyChange("logicalDataItem", dataItem, null);
		return dataItemRemoved;
	}

	@Override
	public List<ILogicalDataItem> listOutputLogicalData() {
		return outputLogicalData.listDataItems();
	}

	@Override
	public void setOutputLogicalDataList(List<ILogicalDataItem> replacementList) {
		List<ILogicalDataItem> oldLogicalDataList = outputLogicalData
				.listDataItems();
		// The list is replaced wholesale, and logged fields are not pruned against it.
		outputLogicalData.setList(replacementList);
		firePropertyChange("logicalDataItem", oldLogicalDataList,
				replacementList);
		return;
	}

	@Override
	public void logicalDataItemDeleted(ILogicalDataItem dataItem) {
		// Called when the item itself is deleted. It removes the item from the output list but
		// leaves outputLoggedFields as they are.
		outputLogicalData.remove(dataItem);
		firePropertyChange("logicalDataItem", dataItem, null);
	}

	@Override
	public void logicalDataItemTypeChanged(ILogicalDataItem dataItem,
			QName oldType, QName newType) {
		// allow propagation of the properties change to other objects
		firePropertyChange("logicalDataItemType", oldType, newType);
	}

	@Override
	public void logicalDataItemDimensionChanged(ILogicalDataItem dataItem,
			short oldDimension, short newDimension) {
		firePropertyChange("logicalDataItemDimension", oldDimension,
				newDimension);
		return;
	}

	@Override
	public List<IDataItemWrapper> getOutputLoggedFields() {
		return outputLoggedFields;
	}

	@Override
	public void setOutputLoggedFields(List<IDataItemWrapper> outputLoggedFields) {
		// Keeps the caller's list by reference. Any list that is not an ArrayList fails the cast
		// with ClassCastException.
		this.outputLoggedFields = (ArrayList<IDataItemWrapper>) outputLoggedFields;
	}

	@Override
	public boolean allowsSynchronousReply() {
		return allowsSynchronousReply;
	}

	@Override
	public String getOperation() {
		return operation;
	}

	@Override
	public javax.xml.namespace.QName getPortType() {
		return portType;
	}

	@Override
	public void setAllowsSynchronousReply(boolean oneWay) {
		boolean oldAllowsSynchronousReply = allowsSynchronousReply;
		allowsSynchronousReply = oneWay;
		// The change is announced as "isWebService" with the old and new flag values.
		firePropertyChange("isWebService", oldAllowsSynchronousReply, oneWay);
	}

	@Override
	public void setOperation(String inboundOperation) {
		String oldOperation = operation;
		operation = inboundOperation;
		firePropertyChange("operation", oldOperation, operation);
	}

	@Override
	public void setPortType(QName qNameForPortType) {
		QName oldPortType = portType;
		portType = qNameForPortType;
		firePropertyChange("portType", oldPortType, portType);
	}

	@Override
	public DocumentType getDocumentType() {
		return docType;
	}

	@Override
	public void setDocumentType(DocumentType docType) {
		// Fires no event. setOutputMessageType calls this on every message type change.
		this.docType = docType;
	}

	@Override
	public ReceiveProtocol getReceiveProtocol() {
		return recProtocol;
	}

	@Override
	public void setReceiveProtocol(ReceiveProtocol recProtocol) {
		ReceiveProtocol oldProtocol = getReceiveProtocol();
		this.recProtocol = recProtocol;
		firePropertyChange("receiveProtocol", oldProtocol, this.recProtocol);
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
	 * An absent key reports null as the old value. A null value is stored as "", yet the event
	 * still reports null as the new value.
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

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds a fresh step with default field values and lets clone(ReceiveStep) copy this
		// step's state into it.
		ReceiveStep millStep = new ReceiveStep();
		clone(millStep);
		return millStep;
	}

	protected Object clone(ReceiveStep step) throws CloneNotSupportedException {
		super.clone(this, step);
		// On the fresh step the old type is null, so this neither touches the parent's TN cache
		// nor resets the filter. The derived document type is then overwritten by the copy of
		// docType below.
		step.setOutputMessageType(CloneUtil.clone(outputMessageType));
		if (outputLogicalData != null) {
			// The list is built bound to the new step and filled with copies from CloneUtil, so
			// the two steps do not share one list object.
			ManagedDataItemList newOutputLogicalData = new ManagedDataItemList(
					step);
			newOutputLogicalData.setList(CloneUtil.clone(outputLogicalData
					.listDataItems()));
			step.setOutputLogicalDataList(newOutputLogicalData.listDataItems());
		}
		// Fields not assigned in this method keep the new step's defaults.
		step.docType = docType;
		step.externalizeConditions = externalizeConditions;
		step.retryCount = retryCount;
		if (outputLoggedFields != null) {
			step.outputLoggedFields = CloneUtil
					.cloneDataItemWrappers(outputLoggedFields);
		}
		step.eventType = eventType;
		step.allowsSynchronousReply = allowsSynchronousReply;
		step.operation = operation;
		if (portType != null)
			step.portType = CloneUtil.clone(portType);
		if (filterCondition != null)
			step.filterCondition = ((Condition) filterCondition).clone();
		step.extendedProperties = CloneUtil.clone(extendedProperties);

		// JMS properties
		step.recProtocol = this.recProtocol;
		step.jmsAliasConnection = this.jmsAliasConnection;
		step.jmsDestination = this.jmsDestination;
		step.jmsDestinationType = this.jmsDestinationType;
		step.edaEventName = this.edaEventName;
		return step;
	}

	@Override
	public boolean getIsServiceRequired() {
		// Only START returns the stored flag. Throw, end and boundary types store false, and all
		// other types store true. For example, setting false on an INTERMEDIATE_CATCH step yields
		// true on the next read.
		if (getEventType().equals(IEvent.EventType.START))
			return isServiceRequired;
		if (getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)
				|| getEventType().equals(IEvent.EventType.END)
				|| getEventType().equals(
						IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)
				|| getEventType().equals(
						IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
			isServiceRequired = false;
		else
			isServiceRequired = true;
		return isServiceRequired;
	}

	@Override
	public void setIsServiceRequired(boolean isServiceRequired) {
		// The old value comes from the getter, which may rewrite the field itself. The event is
		// sent before the new value is stored.
		boolean oldIsServiceRequired = this.getIsServiceRequired();
		firePropertyChange("isStartStepServiceRequired", oldIsServiceRequired,
				isServiceRequired);
		this.isServiceRequired = isServiceRequired;
	}

	@Override
	public String getEFormTemplate() {
		if (eFormTemplate == null) {
			return "";
		} else {
			return eFormTemplate;
		}
	}

	/**
	 * Both template fields always hold the same value after this call. The event name is
	 * "eFormTemplateName".
	 */
	@Override
	public void setEFormTemplate(String template) {
		eFormTemplate = template;
		String oldLocalTemplate = this.localEFormTemplate;
		localEFormTemplate = template;
		firePropertyChange("eFormTemplateName", oldLocalTemplate, localEFormTemplate);
	}

	@Override
	public String getEFormContentRepositoryFriendlyName() {
		if (eFormContentRepositoryFriendlyName == null) {
			return "";
		} else {
			return eFormContentRepositoryFriendlyName;
		}
	}

	@Override
	public void setEFormContentRepositoryFriendlyName(String repository) {
		eFormContentRepositoryFriendlyName = repository;
		String oldLocalEformContentRepositoryName = this.localEFormContentRepositoryFriendlyName;
		// Mirrors setEFormTemplate: the local copy keeps the previous name only so the event can
		// report it.
		localEFormContentRepositoryFriendlyName = this.eFormContentRepositoryFriendlyName;
		firePropertyChange("eFormContentRepositoryFriendlyName", oldLocalEformContentRepositoryName,
				this.eFormContentRepositoryFriendlyName);
	}

	@Override
	public ReceiveType getReceiveType() {
		return receiveType;
	}

	@Override
	public void setReceiveType(ReceiveType receiveType) {
		// Unlike most setters here, this one and setSynchronousReplyDoc fire no change event.
		this.receiveType = receiveType;
	}

	@Override
	public void setSynchronousReplyDoc(String replyDocument) {
		this.synchronousReplyDocType = replyDocument;
	}

	@Override
	public String getSynchronousReplyDoc() {
		return synchronousReplyDocType;
	}

	@Override
	public boolean isEForm() {
		return isEForm;
	}

	@Override
	public void setIsEform(boolean isEForm) {
		boolean oldIsEForm = this.isEForm;
		this.isEForm = isEForm;
		firePropertyChange("isEForm", oldIsEForm, isEForm);
	}

	@Override
	public void accept(ModelNodeVisitor modelNodeVisitor) {
		// Double dispatch: the visitor's overload for this type decides what happens.
		modelNodeVisitor.visit(this);

	}

	@Override
	public Map<String, String> getExtendedPropertiesMap() {
		return extendedProperties;
	}

	@Override
	public void setExtendedPropertiesMap(Map<String, String> map) {
		// Replaces the map by reference without an event. Later reads, writes and clones use the
		// new map.
		extendedProperties = map;

	}

	@Override
	public List<String> getBoundaryEventIdList() {
		// This step has no boundary events: the list and map getters return null, and the mutators
		// do nothing.
		return null;
	}

	@Override
	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}

	@Override
	public void setInterrupting(boolean interrupting) {
	}

	@Override
	public boolean isInterrupting() {
		return false;
	}

	@Override
	public void addBoundaryEvent(IStep boundaryEvent) {
	}

	@Override
	public void deleteBoundaryEvent(IStep boundaryStep) {
	}

	@Override
	public Dimension getSize() {
		// A superclass size of (-1, -1) marks an unset size. The first read stores 38 by 38
		// through setSize, and later reads return that value.
		if (super.getSize().equals(new Dimension(-1, -1))) {
			this.setSize(new Dimension(38, 38));
		}
		return super.getSize();
	}

	@Override
	public String getEDASubFilter() {
		return edaSubFilter;
	}

	@Override
	public String getEDASubFilterLang() {
		return edaSubFilterLang;
	}

	@Override
	public void setEDASubFilter(String edaSubFilter) {
		String oldEdaSubFilter = getEDASubFilter();
		this.edaSubFilter = edaSubFilter;
		firePropertyChange("edaSubFilter", oldEdaSubFilter, this.edaSubFilter);
	}

	@Override
	public void setEDASubFilterLang(String edaSubFilterLang) {
		String oldEdaSubFilterLang = getEDASubFilterLang();
		this.edaSubFilterLang = edaSubFilterLang;
		firePropertyChange("edaSubFilterLang", oldEdaSubFilterLang,
				this.edaSubFilterLang);
	}
	
	@Override
	public void setEventFlavor(IEvent.EventFlavor eventFlavor) {
	}

	@Override
	public IEvent.EventFlavor getEventFlavor() {
		// The flavor is fixed at MESSAGE, and setEventFlavor ignores its argument.
		return IEvent.EventFlavor.MESSAGE;
	}
	

	@Override
	public void setEDAEventName(String edaEventName) {
		// The event is sent before the field changes, with the current value as the old one.
		// readXML and writeXML carry this value in the edaEventQName attribute.
		firePropertyChange("edaEventName", getEDAEventName(), edaEventName);
		this.edaEventName = edaEventName;
	}

	@Override
	public String getEDAEventName() {
		return edaEventName;
	}

	@Override
	public String getJMSAliasConnection() {
		return jmsAliasConnection;
	}

	@Override
	public void setJMSAliasConnection(String jmsAliasConnection) {
		// The JMS setters fire events under their own field names. readXML calls them only for JMS
		// or EDA protocols.
		String oldJmsAliasConnection = this.jmsAliasConnection;
		this.jmsAliasConnection = jmsAliasConnection;
		firePropertyChange("jmsAliasConnection", oldJmsAliasConnection,
				this.jmsAliasConnection);
	}

	@Override
	public String getJMSDestination() {
		return jmsDestination;
	}

	@Override
	public void setJMSDestination(String jmsDestination) {
		String oldJmsDestination = this.jmsDestination;
		this.jmsDestination = jmsDestination;
		firePropertyChange("jmsDestination", oldJmsDestination,
				this.jmsDestination);
	}

	@Override
	public JMSDestinationType getJMSDestinationType() {
		return jmsDestinationType;
	}

	@Override
	public void setJMSDestinationType(JMSDestinationType jmsDestinationType) {
		JMSDestinationType oldJmsDestinationType = this.jmsDestinationType;
		this.jmsDestinationType = jmsDestinationType;
		firePropertyChange("jmsDestinationType", oldJmsDestinationType,
				this.jmsDestinationType);

	}

	/**
	 * The service-mapping and signature members do nothing here: setters ignore their arguments
	 * and getters or builders return null.
	 */
	@Override
	public String getServiceTransportService() {
		return null;
	}

	@Override
	public void setServiceTransportService(String serviceTransportService) {
	}

	@Override
	public void setService(NSName fullyQualifiedServiceName) {
	}

	@Override
	public void setService(NSService targetService) {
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
	public void setServiceInputNSRecord(String serviceInputNSRecord) {
	}

	@Override
	public String getServiceOutputNSRecord() {
		return null;
	}

	@Override
	public void setServiceOutputNSRecord(String serviceOutputNSRecord) {
	}

	@Override
	public void setFlowElement(FlowElement newElement) {
	}

	@Override
	public void setPrimarySignature(NSSignature signature) {
	}

	@Override
	public void setPrimaryNamespace(Namespace namespace) {
	}

	@Override
	public void setMappableRoot(FlowRoot root) {
	}

	@Override
	public void setMappableSignature(NSSignature signature) {
	}

	@Override
	public void setMappableNS(String nsString) {
	}

	@Override
	public void setInputMappedFlowElement(FlowMap mappedInputMap) {
	}

	@Override
	public void setOutputMappedFlowElement(FlowMap mappedOutputMap) {
	}

	@Override
	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient client, String packageName,
			java.util.List<ILogicalDataItem> inputDataItems,
			java.util.List<ILogicalDataItem> outputDataItems)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient client, String packageName,
			java.util.List<ILogicalDataItem> inputDataItems,
			java.util.List<ILogicalDataItem> outputDataItems)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient client)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient client)
			throws IntegrationServerConnectionException {
		return null;
	}

	/**
	 * The selection flag is held only in memory. writeXML does not write it and clone leaves it
	 * false on the copy.
	 */
	private boolean selected = false;

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

}
