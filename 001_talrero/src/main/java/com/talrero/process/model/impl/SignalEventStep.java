/*
 * Models a signal-flavoured receive step that also declares an input message type, a list of input
 * logical data items and the logged fields drawn from them. readXML runs only when the serializer
 * info does not ask for the step alone, and it needs a parent container. It takes the message type
 * from the inputMessageType attribute, or else from the type of the variable named by
 * inputVariable. It resolves input children to logical data items through the business process
 * diagram and hands loggedField children to loggedFieldsPostLoad. writeXML emits these attributes
 * and children before delegating to the superclass. The mutators fire "logicalDataItem" or
 * "inputMessageType" property changes.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ISignalEventStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignalEventStep extends ReceiveStep implements ISignalEventStep {

	
	@Override
	public IEvent.EventFlavor getEventFlavor() {
		return IEvent.EventFlavor.SIGNAL;
	}

	/**
	 * Each wrapper refers to one logical data item. removeInputLogicalData drops the wrappers for
	 * an item together with the item.
	 */
	private ArrayList<IDataItemWrapper> inputLoggedFields = new ArrayList<IDataItemWrapper>();
	private ManagedDataItemList inputLogicalData = new ManagedDataItemList(this);

	/**
	 * A QName with local part "Unconfigured" and no namespace marks a step whose input type is not
	 * yet set.
	 */
	protected QName inputMessageType = new QName("Unconfigured");

	@Override
	public boolean isInputMessageTypeEditable() {
		return true;
	}


	public void addInputLogicalData(ILogicalDataItem dataItem) {
		inputLogicalData.add(dataItem);
		firePropertyChange("logicalDataItem", null, dataItem);
	}

	/**
	 * Matching wrappers are gathered first and removed in a second loop, because removing during
	 * the for-each would throw ConcurrentModificationException. The event fires even when the item
	 * was absent, and the return value tells whether it was removed.
	 */
	public boolean removeInputLogicalData(ILogicalDataItem dataItem) {
		List<IDataItemWrapper> list = new LinkedList<IDataItemWrapper>();
		for (IDataItemWrapper item : getInputLoggedFields()) {
			if (item.getDataItem().equals(dataItem)) {
				list.add(item);
			}
		}
		for (IDataItemWrapper item : list) {
			getInputLoggedFields().remove(item);
		}

		boolean ret = inputLogicalData.remove(dataItem);
		firePropertyChange("logicalDataItem", dataItem, null);
		return ret;
	}


	public List<ILogicalDataItem> listInputLogicalData() {
		return inputLogicalData.listDataItems();
	}



	/**
	 * The old contents are fetched before setList so the event can report them as the previous
	 * value.
	 */
	public void setInputLogicalDataList(List<ILogicalDataItem> list) {

		List<ILogicalDataItem> oldInputLogicalData = inputLogicalData.listDataItems();
		inputLogicalData.setList(list);
		firePropertyChange("logicalDataItem", oldInputLogicalData, list);
	}



	public QName getInputMessageType() {
		return inputMessageType;
	}


	public void setInputMessageType(QName inputMessageType) {
		QName old = getInputMessageType();
		this.inputMessageType = inputMessageType;
		firePropertyChange("inputMessageType", old, this.inputMessageType);
	}

	public List<IDataItemWrapper> getInputLoggedFields() {
		return inputLoggedFields;
	}


	/**
	 * The argument must be an ArrayList. Any other List implementation throws ClassCastException.
	 */
	public void setInputLoggedFields(List<IDataItemWrapper> list) {
		this.inputLoggedFields = (ArrayList<IDataItemWrapper>) list;
	}

	/**
	 * The superclass set is extended in place, so the input items are added to whatever set it
	 * returned.
	 */
	@Override
	public Set<ILogicalDataItem> getLogicalDataItemInterests() {
		Set<ILogicalDataItem> itemList = super.getLogicalDataItemInterests();
		itemList.addAll(this.listInputLogicalData());
		return itemList;
	}

	/**
	 * Holds exactly one entry, the input message type, and that entry is null if the type was set
	 * to null.
	 */
	@Override
	public List<QName> getDataDefinitionInterests() {
		List<QName> retVal = new LinkedList<QName>();
		retVal.add(this.getInputMessageType());
		return retVal;
	}


	@Override
	public void readXML(Element element, IXMLSerializerInfo info) {
		super.readXML(element, info);

		if (!info.serializeStepOnly()) {
			
			// An absent or empty attribute falls through to the inputVariable lookup. If that
			// variable is not in the parent container's master variables map, the current type, by
			// default "Unconfigured", is kept.
			if (element.hasAttribute("inputMessageType") && !element.getAttribute("inputMessageType").equals("")) {
				inputMessageType = QName.valueOf(element.getAttribute("inputMessageType"));
			} else if (element.getAttribute("inputVariable") != null) {
				Uid inputVarUid = Uid.readXmlAttribute(element, "inputVariable");
				if (this.getParentContainer().getMasterVariablesMap().get(inputVarUid) != null) {
					inputMessageType = this.getParentContainer()
					.getMasterVariablesMap().get(inputVarUid).getType();
				}
			}
			
			NodeList list = element.getChildNodes();
			ArrayList<Element> loggedFields = new ArrayList<Element>();

			int nodeCount = list.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node node = list.item(i);
				if ((node.getNodeType() == Node.ELEMENT_NODE)
						&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
						&& "input".equals(node.getLocalName())) {
					Element inputElement = (Element) node;
					// An input name that the diagram cannot resolve is reported on standard output
					// and skipped. Resolved items are added directly, without firing events.
					QName logicalDataItemQName = QName.valueOf(inputElement.getAttribute("name"));
					ILogicalDataItem dataItem = 
					this.getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(logicalDataItemQName);

					if (dataItem != null) {
						inputLogicalData.add(dataItem);
					} else {
						System.out.println("Can't find DataItem named " + logicalDataItemQName);
					}

				} else if ((node.getNodeType() == Node.ELEMENT_NODE)
						&& "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())
						&& "loggedField".equals(node.getLocalName())) {
					loggedFields.add((Element) node);
				}
			}

			// With no loggedField children, the step keeps its existing logged fields instead of
			// clearing them.
			if (loggedFields.size() > 0) {
				this.setInputLoggedFields(loggedFieldsPostLoad(loggedFields));
			}
		}
	}


	@Override
	public void writeXML(Element element, IXMLSerializerInfo info) {

		// This step's attributes and children are written before super.writeXML, so they come
		// ahead of the superclass's children in the element.
		XmlUtils.addAttribute(element, "receiveType", this.getReceiveType().name());

		// QName.toString gives "{urn:a}Order" for namespace "urn:a" and local part "Order", which
		// QName.valueOf in readXML parses back.
		if (this.getInputMessageType() != null) {
			element.setAttribute("inputMessageType", this.getInputMessageType().toString());

		}

		Iterator<ILogicalDataItem> dataItemIterator = listInputLogicalData().iterator();
		while (dataItemIterator.hasNext()) {
			ILogicalDataItem item = dataItemIterator.next();
			Element inputElement = element.getOwnerDocument().createElementNS(
					"http://www.talrero.com/bpm/2006/", "input");
			
			XmlUtils.addAttribute(inputElement,"name", item.getQName());
			element.appendChild(inputElement);
		}
		List<IDataItemWrapper> loggedFields = getInputLoggedFields();

		if (loggedFields != null && loggedFields.size() != 0) {
			Iterator<IDataItemWrapper> loggedIterator = loggedFields.iterator();
			while (loggedIterator.hasNext()) {
				IDataItemWrapper loggedField = loggedIterator.next();
					{
						Element member = element.getOwnerDocument().createElementNS(
								"http://www.talrero.com/bpm/2006/", "loggedField");
						XmlUtils.addAttribute(member, "logicalDataItem",loggedField.getDataItem().getQName().toString() );

						XmlUtils.addAttribute(member,"fieldAlias", loggedField.getAlias());
						XmlUtils.addAttribute(member,"mode", loggedField.getMode().toString());
						XmlUtils.addAttribute(member,"fieldPath", loggedField.getFieldPath());
						element.appendChild(member);

					}
				}
			}
		super.writeXML(element, info);
		}

	@Override
	public INCName getPreferredXmlElementName() {
		return new NCName("signalEventStep");
	}

	/**
	 * Turns loggedField elements into wrappers. It keeps only elements whose item resolves, whose
	 * mode is INPUT and whose item-plus-path key has not been seen, and it gives a default alias
	 * to any kept field that has none.
	 */
	private ArrayList<IDataItemWrapper> loggedFieldsPostLoad(ArrayList<Element> elements) {
		
		ArrayList<IDataItemWrapper> refinedFields = new ArrayList<IDataItemWrapper>();
		List<String> loggedFields = new LinkedList<String>();
		
		ListIterator<Element> loggedFieldsIterator = elements.listIterator();
		while (loggedFieldsIterator.hasNext()) {
			Element element = loggedFieldsIterator.next();
			IDataItemWrapper loggedField = new DataItemWrapper();
			QName itemName = QName.valueOf(element.getAttribute("logicalDataItem"));
			ILogicalDataItem logicalDataItem = 
				this.getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(itemName);

			if (logicalDataItem == null) {
				continue;
			}
			loggedField.setDataItem(logicalDataItem);
			loggedField.setAlias(element.getAttribute("fieldAlias"));
			loggedField.setFieldPath(element.getAttribute("fieldPath"));

			
			// The key is the item QName followed by the field path. A repeated key skips only
			// that duplicate element; the scan goes on with the elements after it.
			if (loggedFields.contains(logicalDataItem.getQName()+loggedField.getFieldPath())) {
                            continue;
                        }
        
			// The mode comparison ignores case, so "input" matches, and elements with any other
			// mode are dropped.
			if (element.getAttribute("mode").equalsIgnoreCase(IDataItemWrapper.Mode.INPUT.toString())) {
				loggedField.setMode(IDataItemWrapper.Mode.INPUT);				
				// With alias "" and field path "order/id", the alias becomes "order/id". With an
				// empty path too, the field name is used instead.
				if (loggedField.getAlias() == null || loggedField.getAlias().equals("")) {
					String fp = loggedField.getFieldPath();
					if (fp == null || fp.equals("")) {
						fp = loggedField.getFieldName();
					}
					loggedField.setAlias(fp);
				}
				refinedFields.add(loggedField);
				// The key is recorded only for kept fields, so a non-INPUT element does not block
				// a later INPUT element with the same item and path.
				loggedFields.add(loggedField.getDataItem().getQName()+loggedField.getFieldPath());
			}
			
			
		}
		return refinedFields;
	}

	/**
	 * Logged fields and input items are copied through CloneUtil. The message type is shared,
	 * which is sound because QName is immutable. The setters used here fire property changes on
	 * the clone.
	 */
	@Override
	protected SignalEventStep clone() throws CloneNotSupportedException {

		SignalEventStep cloned = new SignalEventStep();
		super.clone(cloned);
		cloned.extendedProperties = CloneUtil.clone(this.extendedProperties);
		cloned.setEventType(this.getEventType());
		if (getInputLoggedFields() != null)
			cloned.setInputLoggedFields(CloneUtil.cloneDataItemWrappers(this.getInputLoggedFields()));
		if (this.listInputLogicalData() != null) cloned.setInputLogicalDataList(CloneUtil.clone(this.listInputLogicalData()));
		cloned.setInputMessageType(inputMessageType);
		return cloned;

	}


}
