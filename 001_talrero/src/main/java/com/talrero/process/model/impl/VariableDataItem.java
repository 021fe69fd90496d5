/*
 * Represents a typed process variable owned by a container, identified by a UID drawn from that
 * container's generator and named after it. Listeners are held through weak references and told of
 * type changes, and cleared references are pruned whenever the list is walked. When the last
 * listener is removed, or when the garbage collector finalizes the object, the item removes itself
 * from its parent container. The type and UID round-trip through XML attributes.
 */
package com.talrero.process.model.impl;

import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemListener;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class VariableDataItem implements IDataItem, IXmlTags, IModelerConstants
{

	private String displayName;

	private IUid uid;

	private QName type;

	private List<WeakReference<IDataItemListener>> dataItemListeners = new LinkedList<WeakReference<IDataItemListener>>();
	private IContainer parentContainer;
	private String toolSpecificID = null; // eventual additional information

	public VariableDataItem(IContainer parent, QName xsdtype, IDataItemListener listener)
	{
		super();
		// adoptParent uses the parent's UID generator before the type is set, and the listener is
		// added last, so it does not receive the initial type event.
		this.adoptParent(parent);
		this.setType(xsdtype);
		this.addDataItemListener(listener);
	}

	public VariableDataItem()
	{
	}

	public void adoptParent(IContainer parent)
	{
		// Draws the next UID with the variable prefix; setting it also sets the display name to
		// that UID's string.
		this.setUid(parent.getUidGenerator());
		setParentContainer(parent);
	}

	private void removeSelfFromParent()
	{
		if (getParentContainer() != null)
		{
			getParentContainer().removeVariable(this);
			setParentContainer(null);
		}
	}

	public void setType(QName qname)
	{
		QName oldType = getType();
		// An event fires only on a real change, or whenever the old type is null, even if the new
		// one is null too.
		if (oldType == null || !(oldType.equals(qname)))
		{
			type = qname;
			fireDataItemTypeChanged(oldType, type);
		}
	}

	public QName getType()
	{
		return type;
	}

	public IUid getUid()
	{
		return uid;
	}

	public void setUid(IUidGenerator generator)
	{
		this.setUid(generator.getNextUid(IUidGenerator.PrefixType.VARAIBLE_DATA_ITEM));
	}

	public void setToolSpecificID(String id)
	{
		this.toolSpecificID = id;
	}

	public String getToolSpecificID()
	{
		return this.toolSpecificID;
	}

	/* begin implementation of observable */
	public void addDataItemListener(IDataItemListener listener)
	{
		getDataItemListeners().add(new WeakReference<IDataItemListener>(listener));
	}

	public void removeDataItemListener(IDataItemListener listener)
	{
		for (Iterator<WeakReference<IDataItemListener>> itListeners = getDataItemListeners().iterator(); itListeners.hasNext();)
		{
			WeakReference<IDataItemListener> currentRef = itListeners.next();
			
			// remove the reference if is the listener the caller is trying to remove
			// or remove this (void) reference if the referent is gone. (has been GC'ed)
			if (currentRef.get() == listener || currentRef.get() == null) {
				// Each pass removes every reference to the given listener, plus any references
				// that have been cleared.
				itListeners.remove();
			}			
		}

		// if no other listeners, explicitly remove this item from its parent container
		if (getDataItemListeners().isEmpty())
			finalize();

	}

	/**
	 * call dataItemDeleted on each listener.
	 */
	private void fireDataItemDeleted()
	{
		for (Iterator<WeakReference<IDataItemListener>> itListeners = getDataItemListeners().iterator();
					itListeners.hasNext();)
		{
			WeakReference<IDataItemListener> currentRef = itListeners.next();
			if (currentRef.get() != null)
			{
				currentRef.get().dataItemDeleted(this);
			}
			else
			{
				itListeners.remove();
			}
		}
	}

	private void fireDataItemTypeChanged(QName oldType, QName newType)
	{
		for (Iterator<WeakReference<IDataItemListener>> itListeners = getDataItemListeners().iterator();
					itListeners.hasNext();)
		{
			WeakReference<IDataItemListener> currentRef = itListeners.next();
			if (currentRef.get() != null)
			{
				currentRef.get().dataItemTypeChanged(this, oldType, newType);
			}
			else
			{
				itListeners.remove();
			}
		}
	}

	/* end implementation of observable */

	public void finalize()
	{
		// This overrides Object.finalize, so the garbage collector may also run it besides
		// explicit calls; removal from the parent happens at most once, because the parent is
		// cleared afterwards.
		removeSelfFromParent();
	}

	/**
	 * @return Returns the dataItemListeners.
	 */
	protected List<WeakReference<IDataItemListener>> getDataItemListeners()
	{
		return dataItemListeners;
	}

	/**
	 * @param dataItemListeners The dataItemListeners to set.
	 */
	protected void setDataItemListeners(List<WeakReference<IDataItemListener>> dataItemListeners)
	{
		this.dataItemListeners = dataItemListeners;
	}

	public void setUid(IUid uid)
	{
		this.uid = uid;
		// Requires a non-null UID; the display name mirrors it, so a name set earlier with
		// setDisplayName is overwritten by the next setUid.
		this.setDisplayName(uid.toString());
	}

	public void readXML(Element source, IXMLSerializerInfo msginfo)
	{
		setUid(Uid.readXmlAttribute(source, "uid"));
		String type = source.getAttribute("type");
		if (StringUtils.neitherNullNorEmpty(type))
		{
			setType(QName.valueOf(type));
		}
	}

	public void writeXML(Element destination, IXMLSerializerInfo msginfo)
	{
		// Both attributes are written only when a type is set; otherwise the element gets neither.
		if (getType() != null && !getType().equals(""))
		{
			XmlUtils.addAttribute(destination, "uid", getUid());
			XmlUtils.addAttribute(destination, "type", getType());
		}
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String toString()
	{
		return getDisplayName();
	}

	public void setDisplayName(String name)
	{
		this.displayName = name;
	}

	/**
	 * @return Returns the parentContainer.
	 */
	public IContainer getParentContainer()
	{
		return parentContainer;
	}

	/**
	 * @param parentContainer The parentContainer to set.
	 */
	public void setParentContainer(IContainer parentContainer)
	{
		this.parentContainer = parentContainer;
	}

	public boolean hasMoreThanOneListener()
	{
		// Counts live listeners while pruning cleared ones; e.g. three references with one cleared
		// give a count of 2, so it returns true.
		int count = 0;
		for (Iterator<WeakReference<IDataItemListener>> itListeners = getDataItemListeners().iterator();
				itListeners.hasNext();)
		{
			WeakReference<IDataItemListener> currentRef = itListeners.next();
			if (currentRef.get() != null)
				++count;
			else
				itListeners.remove();
		}
		return count > 1;
	}

	@Override
	public VariableDataItem clone() throws CloneNotSupportedException
	{
		// The copy shares the parent container, gets a cloned type and UID, and starts with no
		// listeners.
		VariableDataItem newItem = new VariableDataItem();
		newItem.displayName = this.displayName;
		if (this.type != null) {
			newItem.type = CloneUtil.clone(this.type);
		} else {
			newItem.type = null;
		}
		newItem.parentContainer = this.parentContainer;
		newItem.uid = ((Uid)this.uid).clone();
		return newItem;
	}


}
