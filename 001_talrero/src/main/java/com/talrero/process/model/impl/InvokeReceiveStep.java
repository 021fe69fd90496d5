/*
 * Models a process step that waits for an incoming message and holds its receive settings: the
 * output message type and the document kind derived from it, the receive protocol with its
 * synchronous-reply and JMS details, an optional filter expression, logged output fields,
 * electronic-form settings and free-form extended properties. Most setters fire a property-change
 * event carrying the old and new value. readXML restores this state from a DOM element after the
 * base class has read its part. writeXML emits matching attributes and child elements, some only
 * when the protocol or flags call for them. clone copies the state onto another step, either given
 * or newly made.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlChildNodeUtils;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IReceiveStep;
import com.talrero.sc.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InvokeReceiveStep extends InvokeStep implements IInvokeReceiveStep
{
    /**
     * Null until set; when non-null its namespace decides docType through setOutputMessageType.
     */
    public QName outputMessageType = null;
    /**
     * TN only when the output type's namespace equals the fixed namespace tested in
     * setOutputMessageType, otherwise IS.
     */
    private IReceiveStep.DocumentType docType = IReceiveStep.DocumentType.IS;
    private IReceiveStep.ReceiveType receiveType = IReceiveStep.ReceiveType.EMPTY;
    private boolean allowsSynchronousReply = false;
    private String operation = "testOperation";
    private QName portType = new QName("testNamespace", "testLocalPart");
    private ICondition filterCondition = new Condition();
    private boolean isStartStepServiceRequired = true;
    private String eFormTemplate = "";
    /**
     * The two local fields hold the last value reported in change events, so the next event
     * carries it as the old value.
     */
    private String localEFormTemplate = "";
    private String eFormContentRepositoryFriendlyName = "";
    private String localEFormContentRepositoryFriendlyName = "";
    private boolean isEForm = false;
    private String synchronousReplyDocType = "";
    /**
     * Stays SUBSCRIPTION when readXML finds synchronous reply off and no recognised
     * receiveProtocol.
     */
    private IReceiveStep.ReceiveProtocol recProtocol = IReceiveStep.ReceiveProtocol.SUBSCRIPTION;
    private IEvent.EventFlavor eventFlavor = IEvent.EventFlavor.MESSAGE;
    private IEvent.EventType eventType = IEvent.EventType.INTERMEDIATE_CATCH;
    private String edaSubFilter = null;
    private String edaSubFilterLang = null;
    private String edaEventName = null;
    private String jmsAliasConnection = null;
    private String jmsDestination = null;
    /**
     * Null until readXML sees Queue or Topic for a JMS step, or the setter is called.
     */
    private IReceiveStep.JMSDestinationType jmsDestinationType = null;

    public boolean allowsSynchronousReply()
    {
	return allowsSynchronousReply;
    }

    public IReceiveStep.DocumentType getDocumentType()
    {
	return (docType);
    }

    public String getEFormContentRepositoryFriendlyName()
    {
	return (eFormContentRepositoryFriendlyName);
    }

    public String getEFormTemplate()
    {
	return (eFormTemplate);
    }

    public ICondition getFilterCondition()
    {
	return (filterCondition);
    }

    public boolean getIsServiceRequired()
    {
	return (isStartStepServiceRequired);
    }

    public String getOperation()
    {
	return (operation);
    }

    public QName getPortType()
    {
	return portType;
    }

    public IReceiveStep.ReceiveProtocol getReceiveProtocol()
    {
	return (recProtocol);
    }

    public IReceiveStep.ReceiveType getReceiveType()
    {
	return (receiveType);
    }

    public String getSynchronousReplyDoc()
    {
	return synchronousReplyDocType;
    }

    public boolean isEForm()
    {
	return (isEForm);
    }

    public boolean isStartStep()
    {
	// A step counts as a start step only when its parent container is a pool; in any other
	// container it returns false whatever its event type.
	if (getParentContainer() instanceof IPool)
	{
	    return (IEvent.EventType.isStartStep(getEventType()));
	}

	return false;
    }

    public void preconfigure(String operation, QName portType, IReceiveStep.ReceiveType type)
    {
    }

    public void reconfigure(String portType, QName portocol)
    {
    }

    public void setAllowsSynchronousReply(boolean synchronousReply)
    {
	boolean oldAllowsSynchronousReply = allowsSynchronousReply;
	allowsSynchronousReply = synchronousReply;
	// The event is named isWebService rather than after the field, so listeners must subscribe
	// under that name.
	firePropertyChange("isWebService", oldAllowsSynchronousReply, synchronousReply);
    }

    public void setOperation(String operation)
    {
	String oldValue = this.operation;
	this.operation = operation;
	firePropertyChange("operation", oldValue, operation);
    }

    public void setPortType(QName portType)
    {
	QName oldValue = this.portType;
	this.portType = portType;
	firePropertyChange("portType", oldValue, portType);
    }

    public void setDocumentType(IReceiveStep.DocumentType type)
    {
	// Fires no property-change event, unlike most setters here.
	docType = type;
    }

    public QName getOutputMessageType()
    {
	return this.outputMessageType;
    }

    public void setOutputMessageType(QName outputDocType)
    {
	// Recomputes docType from the new type, evicts the old type's cached TN document, resets the
	// filter and fires a change event; null is accepted as the new type.
	QName oldOutputMessageType = getOutputMessageType();
	outputMessageType = outputDocType;

	if ((outputMessageType != null) && (outputMessageType.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")))
	{
	    setDocumentType(IReceiveStep.DocumentType.TN);
	}
	else
	{
	    setDocumentType(IReceiveStep.DocumentType.IS);
	}

	// The cache key is the logical server followed by the old type's local part, so an old type
	// {ns}Order under server S removes the entry keyed S plus Order. Runs only when an earlier
	// type existed and differs.
	if ((oldOutputMessageType != null) && (!oldOutputMessageType.equals(outputMessageType)))
	{
	    // Clear out the cache
	    getParentContainer().getBusinessProcessDiagram().getCachedTnDocs().remove(getLogicalServer() + oldOutputMessageType.getLocalPart());
	}

	// Changing the output doc type resets the filter expression
	if ((oldOutputMessageType != null) && (!oldOutputMessageType.equals(outputMessageType)) && (getFilterCondition() != null) && (getFilterCondition().getExpression() != null))
	{
	    // An empty expression replaces the old one rather than null, and only when the old filter
	    // had an expression.
	    getFilterCondition().setExpression(new WmExpression());
	}

	// Tests both directions so a change to or from null still fires: null to X passes the first
	// test, X to null the second, and equal types fire nothing.
	if (((outputMessageType != null) && (!outputMessageType.equals(oldOutputMessageType))) || ((oldOutputMessageType != null) && (!oldOutputMessageType.equals(outputMessageType))))
	{
	    firePropertyChange("outputMessageType", oldOutputMessageType, outputMessageType);
	}
    }

    public void setReceiveProtocol(IReceiveStep.ReceiveProtocol protocol)
    {
	IReceiveStep.ReceiveProtocol old = getReceiveProtocol();
	recProtocol = protocol;
	firePropertyChange("receiveProtocol", old, recProtocol);
    }

    public String getExtendedProperty(String key)
    {
	// Returns null for a key never set; a key set to null reads back as the empty string.
	return extendedProperties.get(key);
    }

    public Object getExtendedPropertyAsObject(String key)
    {
	return (extendedProperties.get(key));
    }

    public void setSynchronousReplyDoc(String synchronousReplyDoc)
    {
	synchronousReplyDocType = synchronousReplyDoc;
    }

    public void setIsServiceRequired(boolean isServiceRequired)
    {
	firePropertyChange("isStartStepServiceRequired", getIsServiceRequired(), isServiceRequired);
	isStartStepServiceRequired = isServiceRequired;
    }

    public void setIsEform(boolean isEform)
    {
	boolean oldEForm = isEForm;
	isEForm = isEform;
	firePropertyChange("isEForm", oldEForm, isEForm);
    }

    public void setFilterCondition(ICondition filterCondition)
    {
	this.filterCondition = filterCondition;
    }

    public void setExtendedProperty(String key, String value)
    {
	String old = getExtendedProperty(key);

	// Null is stored as the empty string so the map holds no null, yet the event still reports
	// null as the new value.
	if (value != null)
	{
	    extendedProperties.put(key, value);
	}
	else
	{
	    extendedProperties.put(key, "");
	}

	firePropertyChange(key, old, value);
    }

    public void setReceiveType(IReceiveStep.ReceiveType type)
    {
	receiveType = type;
    }

    public void setEFormTemplate(String eFormTemplate)
    {
	// Both the template and its local copy take the new value; the event's old value comes from
	// the local copy.
	this.eFormTemplate = eFormTemplate;
	String old = localEFormTemplate;
	localEFormTemplate = eFormTemplate;
	firePropertyChange("eFormTemplateName", old, eFormTemplate);
    }

    public void setEFormContentRepositoryFriendlyName(String friendlyName)
    {
	eFormContentRepositoryFriendlyName = friendlyName;
	// The old value in the event is the local copy, which is updated only after the event fires.
	firePropertyChange("eFormContentRepositoryFriendlyName", localEFormContentRepositoryFriendlyName, friendlyName);
	localEFormContentRepositoryFriendlyName = friendlyName;
    }

    public void readXML(Element xmlElement, IXMLSerializerInfo serialInfo)
    {
	// Base state is read first; the lookups below go through getParentContainer, so the step needs
	// a parent container before this is called.
	super.readXML(xmlElement, serialInfo);

	// Get step properties
	if ((xmlElement.getAttribute("receiveType") != null) && (!xmlElement.getAttribute("receiveType").toString().equals("")))
	{
	    // Enum valueOf throws IllegalArgumentException when the attribute is not the exact name of
	    // a ReceiveType constant.
	    setReceiveType(IReceiveStep.ReceiveType.valueOf(xmlElement.getAttribute("receiveType")));
	}

	if (xmlElement.hasAttribute("outputMessageType") && !xmlElement.getAttribute("outputMessageType").equals(""))
	{
	    // The setter is used so the document type follows the loaded type; a new step has no old
	    // type, so no cache or filter work runs.
	    setOutputMessageType(QName.valueOf(xmlElement.getAttribute("outputMessageType")));
	}
	else
	{
	    if (xmlElement.getAttribute("outputVariable") != null)
	    {
		// Fallback when outputMessageType is absent: the type of the master variable with this uid
		// is assigned straight to the field, so docType is not recomputed and no event fires.
		Uid uid = Uid.readXmlAttribute(xmlElement, "outputVariable");
		if (getParentContainer().getMasterVariablesMap().get(uid) != null)
		{
		    QName qname = getParentContainer().getMasterVariablesMap().get(uid).getType();
		    outputMessageType = qname;
		}
	    }
	}
	NodeList nodeList = xmlElement.getChildNodes();
	int nodeListLength = nodeList.getLength();
	// First pass over the children collects output data references and extended properties;
	// extendedProperty is matched by local name alone, in any namespace.
	for (int index = 0; index < nodeListLength; index++)
	{
	    Node node = nodeList.item(index);
	    if ((node.getNodeType() == Node.ELEMENT_NODE) && ("http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) && ("output".equals(node.getLocalName())))
	    {
		Element outputElement = (Element) node;
		QName dataItemQName = QName.valueOf(outputElement.getAttribute("name"));
		ILogicalDataItem logicalDataItem = getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(dataItemQName);
		if (logicalDataItem != null)
		{
		    outputLogicalData.add(logicalDataItem);
		}
		else
		{
		    // An unresolved output name is printed to standard output and skipped; loading goes
		    // on.
		    System.out.println("Can't find DataItem named " + dataItemQName);
		}
	    }
	    else if ("extendedProperty".equals(node.getLocalName()))
	    {
		Element propertyElement = (Element) node;
		String propertyKey = propertyElement.getAttribute("name");
		String propertyValue = propertyElement.getAttribute("value");
		setExtendedProperty(propertyKey, propertyValue);
	    }
	}

	ArrayList<Element> arrLoggedFields = new ArrayList<Element>();

	// Second pass gathers loggedField elements in document order, the order loggedFieldsPostLoad
	// then keeps.
	for (int index = 0; index < nodeListLength; index++)
	{
	    Node node = nodeList.item(index);
	    if ((node.getNodeType() == Node.ELEMENT_NODE) && ("http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) && ("loggedField".equals(node.getLocalName())))
	    {
		Element loggedFieldElement = (Element) node;
		arrLoggedFields.add(loggedFieldElement);
	    }
	}

	if (arrLoggedFields.size() > 0) // Only if a logged field is defined, post process.
	{
	    ArrayList<IDataItemWrapper> spfl = loggedFieldsPostLoad(arrLoggedFields);
	    setOutputLoggedFields(spfl);
	}

	setExternalizeConditionsFlag(XmlUtils.getBooleanAttribute(xmlElement, "externalizeConditions", false));

	// retryCount defaults to 1 when absent.
	setRetryValue(XmlUtils.getIntAttribute(xmlElement, "retryCount", 1));

	if ((xmlElement.getAttribute("eventType") != null) && (!xmlElement.getAttribute("eventType").equals("")))
	{
	    setEventType(IEvent.EventType.valueOf(xmlElement.getAttribute("eventType")));
	}

	// The service is required by default and synchronous reply is off by default.
	setIsServiceRequired(XmlUtils.getBooleanAttribute(xmlElement, "isStartStepServiceRequired", true));
	setAllowsSynchronousReply(XmlUtils.getBooleanAttribute(xmlElement, "allowsSynchronousReply", false));

	// Synchronous reply wins over the saved protocol: when on, the protocol becomes SIMPLESERVICE
	// whatever receiveProtocol says. When off, a saved SIMPLESERVICE turns synchronous reply back
	// on, keeping the two in step; an absent or unrecognised value leaves the protocol as it was.
	if (allowsSynchronousReply())
	{
	    setReceiveProtocol(IReceiveStep.ReceiveProtocol.SIMPLESERVICE);
	}
	else if (xmlElement.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.SUBSCRIPTION.toString()))
	{
	    setReceiveProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
	}
	else if (xmlElement.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.JMS.toString()))
	{
	    setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
	}
	else if (xmlElement.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.SIMPLESERVICE.toString()))
	{
	    setReceiveProtocol(IReceiveStep.ReceiveProtocol.SIMPLESERVICE);
	    setAllowsSynchronousReply(true);
	}

	if (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
	{
	    if ((xmlElement.getAttribute("jmsAliasConnection") != null) && (!xmlElement.getAttribute("jmsAliasConnection").equals("")))
	    {
		setJMSAliasConnection(xmlElement.getAttribute("jmsAliasConnection"));
	    }
	    else
	    {
		// A missing or empty alias falls back to this fixed default alias name.
		setJMSAliasConnection("PE_NONTRANSACTIONAL_ALIAS");
	    }
	    // Taken as read, so a missing attribute leaves an empty destination.
	    setJMSDestination(xmlElement.getAttribute("jmsDestination"));
	    // Only Queue and Topic are recognised; any other value leaves the destination type
	    // unchanged.
	    if (xmlElement.getAttribute("jmsDestinationType").equals(IReceiveStep.JMSDestinationType.Queue.toString()))
	    {
		setJMSDestinationType(IReceiveStep.JMSDestinationType.Queue);
	    }
	    else if (xmlElement.getAttribute("jmsDestinationType").equals(IReceiveStep.JMSDestinationType.Topic.toString()))
	    {
		setJMSDestinationType(IReceiveStep.JMSDestinationType.Topic);
	    }
	}

	// Boolean.valueOf is true only for the text true, in any letter case, so a missing attribute
	// gives false.
	setIsEform(Boolean.valueOf(xmlElement.getAttribute("isEForm")));
	// A missing DOM attribute reads as the empty string, so these settings become empty rather
	// than null.
	setEFormTemplate(xmlElement.getAttribute("eFormTemplate"));
	setEFormContentRepositoryFriendlyName(xmlElement.getAttribute("eFormContentRepositoryFriendlyName"));

	QName portType = QName.valueOf(xmlElement.getAttribute("portType"));
	if (portType != null)
	{
	    setPortType(portType);
	}

	String operation = xmlElement.getAttribute("operation");
	// operation keeps its prior value when the attribute is missing or empty.
	if (StringUtils.neitherNullNorEmpty(operation))
	{
	    setOperation(operation);
	}

	Node filterElement = null;
	try
	{
	    // A ParseException is swallowed, leaving filterElement null and the current filter
	    // untouched.
	    filterElement = XmlChildNodeUtils.getChildNamed(xmlElement, "http://www.talrero.com/bpm/2006/", "wmExpressionFilter");
	}
	catch (XmlChildNodeUtils.ParseException ex)
	{
	    // Nothing, defaults to null
	}

	if ((filterElement != null) && (filterElement instanceof Element))
	{
	    WmExpression expression = new WmExpression();
	    // The pool is set first so it is already in place while the expression reads its XML.
	    expression.setDeserializationPool(getParentContainer().getParentPool());
	    expression.readXML((Element) filterElement, serialInfo);
	    // Relies on a filter condition being present; the field starts as a new Condition.
	    getFilterCondition().setExpression(expression);
	}

    }

    /**
     * Turns saved loggedField elements into data item wrappers, dropping entries whose logical
     * data item is not found, duplicates, and every entry whose mode is not OUTPUT.
     */
    private ArrayList<IDataItemWrapper> loggedFieldsPostLoad(ArrayList<Element> loggedFieldNodes)
    {
	ArrayList<IDataItemWrapper> alDis = new ArrayList<IDataItemWrapper>();

	// keep track of if the saved field paths are unique
	List<String> lFieldPaths = new LinkedList<String>();

	for (ListIterator<Element> lit = loggedFieldNodes.listIterator(); lit.hasNext();)
	{
	    // Get the local variable referenced
	    Element thisLoggedField = lit.next();
	    IDataItemWrapper spdi = new DataItemWrapper();
	    QName dataQName = QName.valueOf(thisLoggedField.getAttribute("logicalDataItem"));
	    ILogicalDataItem ldi = getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(dataQName);
	    if (ldi == null) // bad pre load
		continue;
	    spdi.setDataItem(ldi);
	    spdi.setAlias(thisLoggedField.getAttribute("fieldAlias"));
	    spdi.setFieldPath(thisLoggedField.getAttribute("fieldPath"));

	    // A duplicate key skips only that entry; the loggedFields after it are still read.
	    if (lFieldPaths.contains(ldi.getQName() + spdi.getFieldPath())) // not unique / duplicate
		continue; // skip it

	    // Mode is compared case-insensitively with OUTPUT's text; entries in any other mode are
	    // dropped and not recorded for the duplicate check.
	    if (thisLoggedField.getAttribute("mode").equalsIgnoreCase(IDataItemWrapper.Mode.OUTPUT.toString()))
	    {
		spdi.setMode(IDataItemWrapper.Mode.OUTPUT);

		if ((spdi.getAlias() == null) || (spdi.getAlias().equals("")))
		{
		    // An empty alias defaults to the field path, or to the field name when the path is
		    // empty too; a path of a/b gives the alias a/b.
		    spdi.setAlias((spdi.getFieldPath() != null) && (!spdi.getFieldPath().equals("")) ? spdi.getFieldPath() : spdi.getFieldName());
		}
		alDis.add(spdi);
		// The key is the data item QName text followed by the path, so {ns}order with path a/b
		// gives {ns}ordera/b and a later entry with the same key is skipped.
		lFieldPaths.add(spdi.getDataItem().getQName() + spdi.getFieldPath());
	    }
	}
	return (alDis);
    }

    public void writeXML(Element xmlElement, IXMLSerializerInfo serializationInfo)
    {
	super.writeXML(xmlElement, serializationInfo);
	// Set step properties
	XmlUtils.addAttribute(xmlElement, "receiveType", getReceiveType().name());

	if (getOutputMessageType() != null)
	{
	    XmlUtils.addAttribute(xmlElement, "outputMessageType", getOutputMessageType());
	}
	// Each output data item becomes an output child holding its QName, which readXML resolves back
	// through the diagram.
	for (ILogicalDataItem data : listOutputLogicalData())
	{
	    Element outputElement = xmlElement.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "output");
	    XmlUtils.addAttribute(outputElement, "name", data.getQName());
	    xmlElement.appendChild(outputElement);
	}

	List<IDataItemWrapper> ll = getOutputLoggedFields();

	if ((ll != null) && (ll.size() > 0))
	{
	    for (IDataItemWrapper dw : getOutputLoggedFields())
	    {
		Element outputLoggedField = xmlElement.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "loggedField");
		XmlUtils.addAttribute(outputLoggedField, "logicalDataItem", dw.getDataItem().getQName().toString());
		XmlUtils.addAttribute(outputLoggedField, "fieldAlias", dw.getAlias());
		XmlUtils.addAttribute(outputLoggedField, "mode", dw.getMode().toString());
		// The field path is written for every logged field, and readXML rebuilds the
		// duplicate-check key from it.
		XmlUtils.addAttribute(outputLoggedField, "fieldPath", dw.getFieldPath().toString());
		xmlElement.appendChild(outputLoggedField);
	    }
	}

	XmlUtils.addAttribute(xmlElement, "externalizeConditions", Boolean.toString(getExternalizeConditionsFlag()));
	// Each map entry becomes an extendedProperty child that readXML feeds back through
	// setExtendedProperty.
	if (!extendedProperties.isEmpty())
	{
	    for (String key : extendedProperties.keySet())
	    {
		String value = extendedProperties.get(key);
		Element spExtendedProperties = xmlElement.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "extendedProperty");
		XmlUtils.addAttribute(spExtendedProperties, "name", key);
		XmlUtils.addAttribute(spExtendedProperties, "value", value);
		xmlElement.appendChild(spExtendedProperties);
	    }
	}
	XmlUtils.addAttribute(xmlElement, "eventType", getEventType().name());

	XmlUtils.addAttribute(xmlElement, "isStartStepServiceRequired", Boolean.toString(getIsServiceRequired()));
	XmlUtils.addAttribute(xmlElement, "allowsSynchronousReply", allowsSynchronousReply);
	XmlUtils.addAttribute(xmlElement, "receiveProtocol", getReceiveProtocol());

	// Operation and port type are saved only with synchronous reply on; otherwise the filter and,
	// for JMS, the connection settings are saved instead.
	if (allowsSynchronousReply())
	{
	    XmlUtils.addAttributeIfNonNullAndNonEmpty(xmlElement, "operation", getOperation());
	    XmlUtils.addAttributeIfNonNull(xmlElement, "portType", getPortType());
	}
	else
	{
	    // Only a WmExpression filter is written; any other expression, or none, leaves no filter
	    // child.
	    if (getFilterCondition().getExpression() instanceof WmExpression)
	    {
		Element filterElem = xmlElement.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "wmExpressionFilter");
		((WmExpression) getFilterCondition().getExpression()).writeXML(filterElem, serializationInfo);
		xmlElement.appendChild(filterElem);
	    }

	    if (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
	    {
		XmlUtils.addAttribute(xmlElement, "jmsAliasConnection", getJMSAliasConnection());
		XmlUtils.addAttribute(xmlElement, "jmsDestination", getJMSDestination());
		XmlUtils.addAttribute(xmlElement, "jmsDestinationType", getJMSDestinationType());
	    }
	}

	String eFormTemplate = getEFormTemplate();
	if ((eFormTemplate != null) && (eFormTemplate.length() > 0))
	{
	    XmlUtils.addAttribute(xmlElement, "eFormTemplate", eFormTemplate);
	}

	// isEForm and the repository name are written only for eForm steps; readXML reads a missing
	// isEForm as false.
	if (isEForm)
	{
	    XmlUtils.addAttribute(xmlElement, "isEForm", Boolean.toString(isEForm()));
	    String eFormContentRepository = getEFormContentRepositoryFriendlyName();
	    if ((eFormContentRepository != null) && (eFormContentRepository.length() > 0))
	    {
		XmlUtils.addAttribute(xmlElement, "eFormContentRepositoryFriendlyName", eFormContentRepository);
	    }
	}
    }

    public IEvent.EventType getEventType()
    {
	return eventType;
    }

    public void setEventType(IEvent.EventType eventType)
    {
	IEvent.EventType oldValue = getEventType();
	this.eventType = eventType;
	// The event is named isStartStep because the event type is what isStartStep tests.
	firePropertyChange("isStartStep", oldValue, eventType);

    }

    protected Object clone() throws CloneNotSupportedException
    {
	return super.clone();
    }

    public InvokeReceiveStep clone(InvokeReceiveStep source, InvokeReceiveStep target)
    {
	// A null source means this step and a null target creates a fresh one, so clone(null, null)
	// returns a new copy of this step.
	if (source == null)
	{
	    source = this;
	}
	if (target == null)
	{
	    target = new InvokeReceiveStep();
	}

	// Base class state is copied before the fields declared here.
	super.clone(source, target);

	target.allowsSynchronousReply = source.allowsSynchronousReply;
	target.docType = source.docType;
	target.eFormContentRepositoryFriendlyName = source.eFormContentRepositoryFriendlyName;
	target.eFormTemplate = source.eFormTemplate;
	target.eventType = source.eventType;
	target.isEForm = source.isEForm;
	target.isStartStepServiceRequired = source.isStartStepServiceRequired;
	target.localEFormContentRepositoryFriendlyName = source.localEFormContentRepositoryFriendlyName;
	target.localEFormTemplate = source.localEFormTemplate;
	target.operation = source.operation;
	if (portType != null)
	{
	    target.portType = CloneUtil.clone(portType);
	}
	if (filterCondition != null)
	{
	    try
	    {
		target.filterCondition = ((Condition) filterCondition).clone();
	    }
	    catch (CloneNotSupportedException e)
	    {
		e.printStackTrace();
	    }
	}
	target.receiveType = source.receiveType;
	target.recProtocol = source.recProtocol;
	target.synchronousReplyDocType = source.synchronousReplyDocType;
	// Set through the setter so the target's docType is recomputed from the copied type.
	target.setOutputMessageType(CloneUtil.clone(outputMessageType));
	if (outputLogicalData != null)
	{
	    // The list is rebuilt as a ManagedDataItemList owned by the target around cloned items.
	    ManagedDataItemList managedOutputLogicalDataList = new ManagedDataItemList(target);
	    managedOutputLogicalDataList.setList(CloneUtil.clone(outputLogicalData.listDataItems()));
	    target.setOutputLogicalDataList(managedOutputLogicalDataList.listDataItems());
	}

	target.setRetryValue(getRetryValue());
	if (getOutputLoggedFields() != null)
	{
	    target.setOutputLoggedFields(CloneUtil.cloneDataItemWrappers(getOutputLoggedFields()));
	}
	target.extendedProperties = CloneUtil.clone(extendedProperties);

	if (outputLogicalData != null)
	{
	    ManagedDataItemList managedOutputLogicalDataList = new ManagedDataItemList(target);
	    managedOutputLogicalDataList.setList(CloneUtil.clone(outputLogicalData.listDataItems()));
	    target.setOutputLogicalDataList(managedOutputLogicalDataList.listDataItems());
	}
	target.jmsAliasConnection = jmsAliasConnection;
	target.jmsDestination = jmsDestination;
	target.jmsDestinationType = jmsDestinationType;
	target.edaEventName = edaEventName;
	return target;
    }

    public Dimension getSize()
    {
	// Apply the default size when none has been set
	if (super.getSize().equals(new Dimension(-1, -1)))
	{
	    this.setSize(new Dimension(93, 60));
	}

	return super.getSize();
    }

    public String getEDASubFilter()
    {
	return edaSubFilter;
    }

    public String getEDASubFilterLang()
    {
	return edaSubFilterLang;
    }

    public void setEDASubFilter(String filter)
    {
	String oldSubFilter = getEDASubFilter();
	edaSubFilter = filter;
	// Fires with the previous filter as the old value, null on the first call.
	firePropertyChange("edaSubFilter", oldSubFilter, edaSubFilter);
    }

    public void setEDASubFilterLang(String language)
    {
	String oldLanguage = getEDASubFilterLang();
	edaSubFilterLang = language;
	firePropertyChange("edaSubFilterLang", oldLanguage, edaSubFilterLang);
    }

    public void setEventFlavor(IEvent.EventFlavor eventFlavor)
    {
    }

    public IEvent.EventFlavor getEventFlavor()
    {
	return eventFlavor;
    }

    public String getServiceTransportService()
    {
	return null;
    }

    public void setServiceTransportService(String serviceTransportService)
    {
    }

    public void setEDAEventName(String eventName)
    {
	// Stored without a change event, unlike the other EDA setters.
	edaEventName = eventName;

    }

    public String getEDAEventName()
    {
	return edaEventName;
    }

    public String getJMSAliasConnection()
    {
	return jmsAliasConnection;
    }

    public void setJMSAliasConnection(String jmsAliasConnection)
    {
	String oldValue = this.jmsAliasConnection;
	this.jmsAliasConnection = jmsAliasConnection;
	firePropertyChange("jmsAliasConnection", oldValue, jmsAliasConnection);
    }

    public String getJMSDestination()
    {
	return jmsDestination;
    }

    public void setJMSDestination(String jmsDestination)
    {
	String oldValue = this.jmsDestination;
	this.jmsDestination = jmsDestination;
	firePropertyChange("jmsDestination", oldValue, jmsDestination);
    }

    public IReceiveStep.JMSDestinationType getJMSDestinationType()
    {
	return jmsDestinationType;
    }

    public void setJMSDestinationType(IReceiveStep.JMSDestinationType jmsDestinationType)
    {
	IReceiveStep.JMSDestinationType oldValue = this.jmsDestinationType;
	this.jmsDestinationType = jmsDestinationType;
	firePropertyChange("jmsDestinationType", oldValue, jmsDestinationType);

    }

    @Override
    public boolean isInterrupting()
    {
	return false;
    }

    @Override
    public void setInterrupting(boolean interrupting)
    {
    }
}
