/*
 * Models a named, typed data item of a business process diagram, and notifies registered
 * ILogicalDataItemListener objects when its type or dimension changes. Listeners are held through
 * weak references, so one that is no longer reachable elsewhere is dropped the next time the list
 * is walked. When removing a listener leaves none alive, the item asks its parent diagram to
 * delete it, unless it is the default ProcessData item. readXML and writeXML map its fields to the
 * attributes of one element.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ILogicalDataItemListener;
import com.talrero.process.model.IModelerConstants;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class LogicalDataItem implements ILogicalDataItem,IXmlTags,IModelerConstants
{
	/**
	 * Weak references let a registered listener still be garbage collected. Cleared entries are
	 * removed lazily by the fire methods, hasNoListener and removeLogicalDataItemListener.
	 */
	private List<WeakReference<ILogicalDataItemListener>> logicalDataItemListeners = new LinkedList<WeakReference<ILogicalDataItemListener>>();
	private String displayName;
	private QName name;
	private QName type;
	private IBusinessProcessDiagram parent;
	private String alias="";
	private String id = null;
	/**
	 * Fixed namespace used for names built by setLogicalDataItemName, and for the ProcessData name
	 * that is exempt from auto-deletion.
	 */
	private String HARDCODED_NAMESPACE_URI = "ProcessNamespace";
	private String description;
	private boolean isLogged;
	/**
	 * Stores the ordinal of a DimensionEnum constant as a short, starting at SINGLE.
	 */
	private short dimension = Integer.valueOf(DimensionEnum.SINGLE.ordinal()).shortValue();
	
	public LogicalDataItem()
	{
	}
	
	/**
	 * setType fires its type-changed event before the injected listener is added, so that listener
	 * never sees the initial type.
	 */
	public LogicalDataItem(IBusinessProcessDiagram parent, QName qName, QName type, String displayName, ILogicalDataItemListener injectedListener)
	{
		this.setQName(qName);
		this.setType(type);
		this.setDisplayName(displayName);
		this.addLogicalDataItemListener(injectedListener);
	}
	
	public void addLogicalDataItemListener(ILogicalDataItemListener listener)
	{
		// This is checked only when assertions are enabled. Otherwise a null listener is wrapped,
		// and later pruned like a cleared reference.
		assert listener != null;
		this.getLogicalDataItemListeners().add(new WeakReference<ILogicalDataItemListener>(listener));
	}
	
	private void fireLogicalDataItemDeleted()
	{
		// Walks with an explicit iterator, so cleared references can be removed during the loop
		// without a ConcurrentModificationException.
		for(Iterator<WeakReference<ILogicalDataItemListener>> iterator = getLogicalDataItemListeners().iterator(); iterator.hasNext();)
		{
			WeakReference<ILogicalDataItemListener> ref = iterator.next();
			if(ref.get() != null)
				ref.get().logicalDataItemDeleted(this);
			else 
				iterator.remove();
		}
		
	}
	
	private void fireDataItemTypeChanged(QName oldValue, QName newValue)
	{
		// Same walk as above: live listeners are notified and cleared references are removed.
		for(Iterator<WeakReference<ILogicalDataItemListener>> iterator = getLogicalDataItemListeners().iterator(); iterator.hasNext();)
		{
			WeakReference<ILogicalDataItemListener> ref = iterator.next();
			if(ref.get() != null)
				ref.get().logicalDataItemTypeChanged(this, oldValue, newValue);
			else 
				iterator.remove();
		}
	}	
	
	private void fireDataItemDimensionChanged(short oldValue, short newValue)
	{
		// Same walk again, here for dimension changes.
		for(Iterator<WeakReference<ILogicalDataItemListener>> iterator = getLogicalDataItemListeners().iterator(); iterator.hasNext();)
		{
			WeakReference<ILogicalDataItemListener> ref = iterator.next();
			if(ref.get() != null)
				ref.get().logicalDataItemDimensionChanged(this, oldValue, newValue);
			else 
				iterator.remove();
		}
	}
	
	protected List<WeakReference<ILogicalDataItemListener>> getLogicalDataItemListeners()
	{
		return this.logicalDataItemListeners;
	}
	
	public String getDisplayName()
	{
		return this.displayName;
	}
	
	public QName getQName()
	{
		return this.name;
	}
	
	public IBusinessProcessDiagram getParent()
	{
		return this.parent;
	}
	
	/**
	 * @return Returns the type.
	 */	
	public QName getType() 
	{
		return this.type;
	}
	
	/**
	 * Counts live listeners and prunes cleared ones as a side effect, so calling it can shrink the
	 * list.
	 */
	public boolean hasNoListener()
	{
		int size =0;
		for(Iterator<WeakReference<ILogicalDataItemListener>> iterator = getLogicalDataItemListeners().iterator(); iterator.hasNext();)
		{
			WeakReference<ILogicalDataItemListener> ref = iterator.next();
			if(ref.get() != null)
				size++;
			else 
				iterator.remove();
		}
		return size == 0;
	}
	
	/**
	 * DOM getAttribute returns an empty string for a missing attribute. So name and type stay
	 * unchanged when absent, while label, description and Id become empty strings.
	 */
	public void readXML(Element dataItemElement)
	{
		String nameAttr = dataItemElement.getAttribute("name");
		if(nameAttr != null && !"".equals(nameAttr))
			this.setQName(QName.valueOf(dataItemElement.getAttribute("name")));
		this.setDisplayName(dataItemElement.getAttribute("label"));
		String typeAttr = dataItemElement.getAttribute("type");
		if(typeAttr != null && !"".equals(typeAttr))
			this.setType(QName.valueOf(dataItemElement.getAttribute("type")));
		// The dimension attribute is an index into DimensionEnum.values(). A missing value gives
		// 0, and a value outside the enum range throws ArrayIndexOutOfBoundsException.
		this.setDimension(DimensionEnum.values()[Integer.valueOf(XmlUtils.getIntAttribute(dataItemElement, "dimension", 0))]);
		this.setDescription(dataItemElement.getAttribute("description"));
		this.setID(dataItemElement.getAttribute("Id"));
	}
	
	public void removeLogicalDataItemListener(ILogicalDataItemListener listenerToBeRemoved)
	{
		for(Iterator<WeakReference<ILogicalDataItemListener>> iterator = getLogicalDataItemListeners().iterator(); iterator.hasNext();)
		{
			WeakReference<ILogicalDataItemListener> ref = iterator.next();
			// Matches by identity, not equals, and removes cleared references in the same pass.
			if(ref.get() == listenerToBeRemoved || ref.get() == null)
				iterator.remove();
		}
		// Runs after the removal, so only the remaining live listeners are counted.
		this.tryAutoDeleteIfNoMoreListeners();
	}
	
	// the default ProcessData item is never deleted automatically
	private void tryAutoDeleteIfNoMoreListeners()
	{
		QName processDataSystemDefaultQname = new QName(HARDCODED_NAMESPACE_URI, "ProcessData");
		// The item must have a name here. It is deleted only when its name is not
		// {ProcessNamespace}ProcessData, no live listener remains, and a parent exists; without a
		// parent it simply stays.
		if(!this.getQName().equals(processDataSystemDefaultQname) && this.hasNoListener() && this.getParent() != null)
			this.getParent().deleteLogicalDataItem(this);
	}
	
	protected void setLogicalDataItemListeners(List<WeakReference<ILogicalDataItemListener>> logicalDataItemListeners)
	{	
		this.logicalDataItemListeners = logicalDataItemListeners;
	}
	
	public void setDisplayName(String logicalDataItemName)
	{
		this.displayName = logicalDataItemName;
	}

	/**
	 * @return the description of this data item
	 */
	public String getDescription() {
		// Null is replaced by an empty string and stored, so writeXML never writes a null
		// description.
		if (description == null) description = ""; //$NON-NLS-1$
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setQName(QName name)
	{
		this.name = name;
	}
	
	/**
	 * Example: setLogicalDataItemName("order") sets the display name to order and the name to
	 * {ProcessNamespace}order. A random UUID is assigned only when the ID is null or blank, so
	 * later renames keep the same ID.
	 */
	public void setLogicalDataItemName(String logicalDataItemName)
	{
		this.displayName = logicalDataItemName;
		this.name = new QName(HARDCODED_NAMESPACE_URI, logicalDataItemName);
		if(this.getID() == null || this.getID().trim().length() == 0)
			this.setID(UUID.randomUUID().toString());
	}
	
	public void setParent(IBusinessProcessDiagram parentOfLogicalData)
	{
		this.parent = parentOfLogicalData;
	}

	/**
	 * Sets the type of this data item.
	 */	
	public void setType(QName type) 
	{
		// Fires only on a real change. From a null type any call fires, including setType(null),
		// which reports null to null.
		QName oldType = this.getType();
		if(oldType == null 
		        || !oldType.equals(type))
		{
		    this.type = type;
		    this.fireDataItemTypeChanged(oldType, type);		    
		}
	}
	
	@Override
	public String toString()
	{
		return this.getDisplayName();
	}
	
	public void writeXML(Element logicalDataElement)
	{
		// Name and type are written only when set. Label, description and Id are always added;
		// dimension is written as the numeric ordinal that readXML reads back.
		if(this.getQName() != null)
			XmlUtils.addAttributeIfNonNullAndNonEmpty(logicalDataElement, "name", this.getQName().toString());
		XmlUtils.addAttribute(logicalDataElement, "label", this.getDisplayName());
		if(this.getType() != null)
			XmlUtils.addAttributeIfNonNullAndNonEmpty(logicalDataElement, "type", this.getType().toString());
		XmlUtils.addAttribute(logicalDataElement, "dimension", Short.toString(this.getDimension()));
		XmlUtils.addAttribute(logicalDataElement,"description", this.getDescription());
		XmlUtils.addAttribute(logicalDataElement, "Id", this.getID());
	}

	public void adoptParent(IBusinessProcessDiagram parent)
	{
		this.setParent(parent);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias=alias;
	}
	public boolean isLogged() {
		return isLogged;
	}

	public void setLogged(boolean isLogged) {
		this.isLogged = isLogged;
	}

	public short getDimension()
	{
		return dimension;
	}	

	public void setDimension(DimensionEnum dimension)
	{
		short oldValue = this.getDimension();
		// The event fires on every call, even when the dimension is unchanged.
		this.dimension = Integer.valueOf(dimension.ordinal()).shortValue();
		this.fireDataItemDimensionChanged(oldValue, this.dimension);
	}	

	/**
	 * Two items are equal when they are the same item, or when both name and type are non-null and
	 * equal. The display name, ID and dimension are ignored. hashCode is derived from name and type.
	 */
	public final boolean equals(Object obj) {
        if (obj == this)
        	return true;
        if (obj == null || !(obj instanceof ILogicalDataItem))
        	return false;

        ILogicalDataItem item = ((ILogicalDataItem)obj);
        QName objName = item.getQName();
        QName objType = item.getType();

        if (objName != null && objName.equals(this.name) && objType != null && objType.equals(this.type)) {
        	return true;
        }
        return false;
	}

	@Override
	public int hashCode() {
		// Uses only name and type, which equals(Object) requires to match, so equal items share a
		// hash. Items with null names get equal hashes but are never equal unless they are the
		// same object.
		int result = (this.name == null) ? 0 : this.name.hashCode();
		return 31 * result + ((this.type == null) ? 0 : this.type.hashCode());
	}

	// override clone() method
	public LogicalDataItem clone() throws CloneNotSupportedException {
		// The copy gets no listeners and no ID, so the setters' change events reach nobody. Name
		// and type are copied through CloneUtil, while the parent is shared.
		LogicalDataItem clonedItem = new LogicalDataItem();
		clonedItem.setAlias(this.alias);
		clonedItem.setDescription(this.description);
		clonedItem.setDimension(DimensionEnum.getDimension(this.dimension));
		clonedItem.setDisplayName(this.displayName);
		clonedItem.setLogged(this.isLogged());
		clonedItem.setParent(this.parent);
		clonedItem.setQName(CloneUtil.clone(this.name));
		clonedItem.setType(CloneUtil.clone(this.type));
		return clonedItem;
	}
	
	public String getID()
	{
		return this.id;
	}
	
	public void setID(String sId)
	{
		this.id = sId;
	}

	/**
	 * This is an overload, not an override: it is chosen when the argument's static type is
	 * ILogicalDataItem. It compares name and display name rather than name and type, so its result
	 * can differ from equals(Object). Both items need a non-null name and display name.
	 */
	public boolean equals(ILogicalDataItem item)
	{
		if(this.getQName().equals(item.getQName()) && this.getDisplayName().equals(item.getDisplayName()))
			return true;
		else
			return false;
	}

}
