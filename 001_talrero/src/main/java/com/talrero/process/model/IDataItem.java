package com.talrero.process.model;

import javax.xml.namespace.QName;

/**
 * Typed data item with a uid and listeners.
 */
public interface IDataItem
extends IUidAble {

	void setType(QName type);

	QName getType();

	void addDataItemListener(IDataItemListener listener);

	void removeDataItemListener(IDataItemListener listener);

	/**
	 * @return the display name of this data item.
	 */
	String getDisplayName();

	/**
	 * Sets the display name of this data item.
	 * @param displayName the String object that represents the display name for this data item.
	 */
	void setDisplayName(String displayName);

	void adoptParent(IContainer parent);

	IContainer getParentContainer();

	/**
	 * True when more than one listener is registered, for example before deleting an item that
	 * others still use.
	 */
	boolean hasMoreThanOneListener();

}
