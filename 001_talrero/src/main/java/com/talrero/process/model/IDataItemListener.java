/*
 * A callback contract for data item deletion and type changes, plus the set of items the listener
 * watches.
 */
package com.talrero.process.model;

import java.util.Set;

import javax.xml.namespace.QName;

public interface IDataItemListener {
	public void dataItemDeleted(IDataItem source);

	public void dataItemTypeChanged(IDataItem source, QName oldType,
			QName newType);

	public Set<IDataItem> getDataItemInterests();
}
