/*
 * Keeps the input side of a process step: a message type, a list of logical data items read from
 * the diagram, and logged fields that wrap those items. When the step is placed in a container,
 * adoptParent resolves each input item against the diagram and renames it if the type clashes.
 * readXML and writeAsProcess write and read the same attribute and child elements, so the two must
 * change together. Removing an input item also drops the logged fields that point at it, and most
 * changes fire property events for listeners.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemListener;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ILogicalDataItemListener;
import com.talrero.process.model.IModelerConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class MappingInputStep extends TransitioningStep implements IInputProvider,  
		IModelerConstants, IDataItemListener, ILogicalDataItemListener {
	
	/**
	 * Wrappers for logged fields; removeInputLogicalData keeps them in step with the input list,
	 * and setInputLoggedFields replaces the whole list.
	 */
	private ArrayList<IDataItemWrapper> inputLoggedFields = new ArrayList<IDataItemWrapper>();
	/**
	 * Input items in a list tied to this step, which is passed as owner.
	 */
	private ManagedDataItemList inputLogicalData = new ManagedDataItemList(this);
	
	protected QName inputMessageType = null;	

	/** 
	 * Registers the input logical data items with the diagram of the new parent. If the diagram
	 * already holds a data item with the same name but a different type, the item is renamed
	 * with an incremented name.
	 */
	public void adoptParent(IContainer parent) {
		super.adoptParent(parent);
		
		if (null != parent) {
			IBpdFactory factory = parent.getBpdFactory();
			IBusinessProcessDiagram bpd = parent.getBusinessProcessDiagram();

			// Each input is looked up in the diagram by its display name under the
			// "ProcessNamespace" namespace URI, not by its own QName.
			for (ILogicalDataItem localDataInputItem : this.listInputLogicalData()) {
				QName n = new QName("ProcessNamespace", localDataInputItem
						.getDisplayName());
				ILogicalDataItem idi = null;
				idi = bpd.getLogicalDataItem(n);
				if (null == idi) {
					bpd.addLogicalDataItem(localDataInputItem);
				} else {
					String name = localDataInputItem.getDisplayName();
					// Same name but another type: try the next name from BpdUtil.incrementName
					// until a slot with a matching type is found or a free one is filled. Both
					// branches swap the matching item into this step's list, so the loop ends; a
					// taken name with a different type just moves on to the next name.
					while (!localDataInputItem.getType().equals(
							idi.getType())) {
						name = BpdUtil.incrementName(name);
						n = new QName("ProcessNamespace", name);
						idi = bpd.getLogicalDataItem(n);
						if (null == idi) {
							// Free name: create a copy of the local item under the new name,
							// keeping its type, dimension and ID, and register it with the
							// diagram.
							idi = factory.newLogicalDataItem();
							idi.setDisplayName(name);
							idi.setQName(new QName("ProcessNamespace", name));
							idi.setType(localDataInputItem.getType());
							idi.setDimension(ILogicalDataItem.DimensionEnum.getDimension(localDataInputItem
									.getDimension()));
							idi.setID(localDataInputItem.getID());
							bpd.addLogicalDataItem(idi);
							this.removeInputLogicalData(localDataInputItem);
							this.addInputLogicalData(idi);
						}
						else 
						if (localDataInputItem.getType().equals(idi.getType())) {
							this.removeInputLogicalData(localDataInputItem);
							this.addInputLogicalData(idi);
						}
					}
				}
			}
		}
	}	

	public QName getInputMessageType() {
		return this.inputMessageType;
	}

	/**
	 * Sets the message type which defines the input of this step.
	 */
	public void setInputMessageType(QName messageTypeQName) {
		QName oldType = this.getInputMessageType();
		this.inputMessageType = messageTypeQName;
		firePropertyChange("inputMessageType", oldType, this.inputMessageType);
	}

	public boolean isInputMessageTypeEditable() {
		return true;
	}
	
	public void readXML(Element context, IXMLSerializerInfo info){
		super.readXML(context, info);
		
		// Inputs and logged fields are only read when the whole model is read, not when a single
		// step is.
		if (!info.serializeStepOnly()) {
			// An empty attribute counts as missing, so the type is then taken from the input
			// variable.
			if (context.hasAttribute("inputMessageType") && !context.getAttribute("inputMessageType").equals("")) {
					//Parse the input message type
					inputMessageType = QName.valueOf(context
							.getAttribute("inputMessageType"));
			} else {
				//there is no inputMessageType yet so lets use this step's parent scope and deduce
				//which data item to use as our input
				if (context.getAttribute("inputVariable") != null) {
					
					// Fallback: the input variable's Uid is looked up in the parent's master
					// variables map, and that item's type becomes the message type; if the Uid is
					// not in the map the type stays unset.
					Uid uid = Uid.readXmlAttribute(context, "inputVariable");
					IDataItem idi = null;

					if (getParentContainer().getMasterVariablesMap().get(uid) != null) {
						idi = getParentContainer().getMasterVariablesMap().get(uid);
						this.inputMessageType = idi.getType();
					}					
				}				
			}
		
			NodeList nl = context.getChildNodes();
			ArrayList<Element> loggedFields = new ArrayList<Element>();
			
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Child "input" elements in the process namespace are resolved by name against
					// the diagram; names the diagram does not know are reported on stdout and
					// skipped.
					if ("http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI()) && "input".equals(node.getLocalName())) {
						QName name = QName.valueOf(((Element)node).getAttribute("name"));
						ILogicalDataItem idi = getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(name);
						if (idi != null) {
							this.inputLogicalData.add(idi);
						}					
						else {
							System.out.println("Can't find DataItem named " + name);
						}								
					}
					else
					if ("http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI()) && "loggedField".equals(node.getLocalName())) {
						loggedFields.add((Element)node);
					}
				}
			}
			
			// The logged field list is only replaced if the XML holds at least one loggedField
			// element; otherwise the current list is kept.
			if (loggedFields.size() > 0) {
				this.setInputLoggedFields(loggedFieldsPostLoad(loggedFields));
			}
		} 
	}
	
	/** 
	 * Postload helper method turning the loggedField elements read from XML into DataItemWrappers.
	 * Duplicate fields are skipped.
	 */
	private ArrayList<IDataItemWrapper> loggedFieldsPostLoad(ArrayList<Element> loggedFieldElements) {
		ArrayList<IDataItemWrapper> retVal = new ArrayList<IDataItemWrapper>();
		
		// Keys are the item's QName string followed by the field path, so the same item with two
		// different paths gives two separate fields.
		List<String> handledNames = new LinkedList<String>();
		
		for (Iterator<Element> iterator = loggedFieldElements.listIterator(); iterator.hasNext();) {
			Element loggedField = iterator.next();
			DataItemWrapper tmpWrapper = new DataItemWrapper();
			
			QName diStringQName = QName.valueOf(loggedField.getAttribute("logicalDataItem"));
			ILogicalDataItem dataItem = this.getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(diStringQName);
			
			/* only populate the input fields with data items present in the diagram */
			
			if (null == dataItem) {
				continue;
			}
			
			tmpWrapper.setDataItem(dataItem);		
			tmpWrapper.setAlias(loggedField.getAttribute("fieldAlias"));
			tmpWrapper.setFieldPath(loggedField.getAttribute("fieldPath"));
			
			// The duplicate check runs before the mode check, but a key is only recorded once a
			// field is kept, so a rejected non-INPUT field never blocks a later INPUT one.
			if (handledNames.contains(dataItem.getQName() + tmpWrapper.getFieldPath())) {
				/* duplicate field, skip it */
				continue;
			}

			// Compared case-insensitively with Mode.INPUT's string form; every other mode is
			// dropped.
			if (loggedField.getAttribute("mode").equalsIgnoreCase(IDataItemWrapper.Mode.INPUT.toString())) {
				tmpWrapper.setMode(IDataItemWrapper.Mode.INPUT);
			} else {
				/* only input fields are kept */
				continue;
			}
			
			// Empty alias: use the field path, or the field name if the path is also empty.
			// Example: alias "" and path "order/id" give alias "order/id".
			if (tmpWrapper.getAlias() == null || tmpWrapper.getAlias().equals("")) {
				tmpWrapper.setAlias(tmpWrapper.getFieldPath() != null && !tmpWrapper.getFieldPath().equals("") ? tmpWrapper.getFieldPath() : tmpWrapper.getFieldName());
			}

			retVal.add(tmpWrapper);
			handledNames.add(tmpWrapper.getDataItem().getQName() + tmpWrapper.getFieldPath());
		}
		
		return retVal;
	}
	
	/**
	 * @see IXMLSerializable#writeXML(Element, IXMLSerializerInfo)
	 */
	public void writeXML(Element context, IXMLSerializerInfo info) {
		// Any exception while checking the type or writing BPMN, even one thrown partway through
		// writeAsBPMN, lands in the process format write.
		try {
			if (info.getSerializationType().equals(IXMLSerializerInfo.XMLSchema.BPMN)) {
				writeAsBPMN(context,info);
				return;
			}
		} catch (Exception e) {
			//fall back to the process format
		}
		writeAsProcess(context,info);
	}
	
	private void writeAsBPMN(Element context, IXMLSerializerInfo info) {
		super.writeXML(context, info);
	}
	
	/**
	 * writes input data items and logged fields
	 */
	private void writeAsProcess(Element context, IXMLSerializerInfo info) {
		// Writes what readXML reads: the inputMessageType attribute, one "input" element per input
		// item, and one "loggedField" element per wrapper with its item QName, alias, mode and
		// path.
		super.writeXML(context, info);
		if (getInputMessageType() != null) {
			context.setAttribute("inputMessageType", getInputMessageType().toString());
		}		
		Iterator<ILogicalDataItem> i = this.listInputLogicalData().iterator();
		while (i.hasNext()) {
			ILogicalDataItem idi = i.next();
			Element e = context.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "input");
			XmlUtils.addAttribute(e, "name", idi.getQName());
			context.appendChild(e);
		}
		List<IDataItemWrapper> loggedFields = getInputLoggedFields();
		if (loggedFields != null && loggedFields.size() != 0) {
			for (IDataItemWrapper wrapper : loggedFields) {
				Element e = context.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "loggedField");
				XmlUtils.addAttribute(e, "logicalDataItem", wrapper.getDataItem().getQName().toString());
				XmlUtils.addAttribute(e, "fieldAlias", wrapper.getAlias());
				XmlUtils.addAttribute(e, "mode", wrapper.getMode().toString());
				XmlUtils.addAttribute(e, "fieldPath", wrapper.getFieldPath());
				context.appendChild(e);
			}
		}	}

	/**
	 * Sets the input message type without firing a property change.
	 */
	public void preconfigure(QName inputType) {
		// Sets the field directly, so no listeners are told.
		this.inputMessageType = inputType;
	}

	public Set<ILogicalDataItem> getLogicalDataItemInterests() {	
		// Adds the input items to the set the superclass returns and hands that same set back.
		Set<ILogicalDataItem> interests = super.getLogicalDataItemInterests();
		interests.addAll(listInputLogicalData());
		return interests;
	}
	
	
	public List<QName> getDataDefinitionInterests() {	
		// Always a one-element list; the element is null while no message type is set.
		List<QName> interests = new LinkedList<QName>();
		interests.add(getInputMessageType());
		return interests;
	}
	
	public void addInputLogicalData(ILogicalDataItem idi) {
		this.inputLogicalData.add(idi);
		// A null old value marks this event as an addition.
		firePropertyChange("logicalDataItem", null, idi);		
	}
	
	public boolean removeInputLogicalData(ILogicalDataItem idi) {
		// Matching wrappers are gathered first and removed after the loop, so the list is not
		// changed while it is being iterated.
		List<IDataItemWrapper> matched = new LinkedList<IDataItemWrapper>();
		for (IDataItemWrapper existing : this.getInputLoggedFields()) {
			if (existing.getDataItem().equals(idi)) {
				matched.add(existing);
			}
		}
		for (IDataItemWrapper match : matched) {
			this.getInputLoggedFields().remove(match);
		}
		// The event fires even when idi was not in the list; the return value says whether it was.
		boolean retVal = this.inputLogicalData.remove(idi);
		firePropertyChange("logicalDataItem", idi, null);
		return retVal;
	}
	
	public List<ILogicalDataItem> listInputLogicalData() {
		return this.inputLogicalData.listDataItems();
	}
	
	public void setInputLogicalDataList(List<ILogicalDataItem> data) {
		// The old list is read before setList so the event can carry both states.
		List<ILogicalDataItem> oldValue = this.inputLogicalData.listDataItems();
		this.inputLogicalData.setList(data);
		firePropertyChange("logicalDataItem", oldValue, data);		
	}
	
	public void logicalDataItemDeleted(ILogicalDataItem idi) {
		// Only the input list changes here; logged fields that wrap idi stay.
		this.inputLogicalData.remove(idi);
		firePropertyChange("logicalDataItem", idi, null);
	}

	/**
	 * Forwards type and dimension changes of a watched item as this step's own property events.
	 */
	public void logicalDataItemTypeChanged(ILogicalDataItem source,
			QName oldType, QName newType) {
		firePropertyChange("logicalDataItemType", oldType, newType);		
	}

	public void logicalDataItemDimensionChanged(ILogicalDataItem source,
			short oldValue, short newValue) {
		firePropertyChange("logicalDataItemDimension", oldValue, newValue);		
	}	
	
	public List<IDataItemWrapper> getInputLoggedFields() {
		return this.inputLoggedFields;		
	}	

	public void setInputLoggedFields(List<IDataItemWrapper> fld) {
		// fld must be an ArrayList or null; any other List type fails this cast with a
		// ClassCastException.
		this.inputLoggedFields = (ArrayList<IDataItemWrapper>) fld;
	}


	public ManagedDataItemList getInputLogicalData() {
		return inputLogicalData;
	}
	public void setInputLogicalData(ManagedDataItemList inputLogicalData) {
		this.inputLogicalData = inputLogicalData;
	}
	
	/**
	 * The input message type is taken from src, like the other copied values.
	 */
	public void clone(MappingInputStep src, MappingInputStep tgt) {
		super.clone(src, tgt);

		// The superclass copy runs even when src or tgt is null; only this class's fields are
		// skipped then.
		if (src == null || tgt == null)
			return;

		if (src.getInputLoggedFields() != null) {
			// Wrappers and input items are copied through CloneUtil, and the target's lists are
			// replaced instead of merged.
			tgt.setInputLoggedFields(CloneUtil.cloneDataItemWrappers(src.getInputLoggedFields()));
		}
		
		if (src.listInputLogicalData() != null) {
			tgt.setInputLogicalDataList(CloneUtil.clone(src.listInputLogicalData()));
		}
		
		// Uses the setter, so the target's listeners get a property event for the type.
		tgt.setInputMessageType(src.getInputMessageType());
	}

	
}
