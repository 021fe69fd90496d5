/*
 * Callback for when a logical data item is deleted or its type or dimension changes;
 * getLogicalDataItemInterests returns the items this listener follows.
 */
package com.talrero.process.model;

import java.util.Set;

import javax.xml.namespace.QName;

public interface ILogicalDataItemListener {
    public void logicalDataItemDeleted(ILogicalDataItem logicalDataItem);

    public void logicalDataItemTypeChanged(ILogicalDataItem logicalDataItem, QName oldQName, QName newQName);
  
    public void logicalDataItemDimensionChanged(ILogicalDataItem logicalDataItem, short oldDimension, short newDimension);
    
    public Set<ILogicalDataItem> getLogicalDataItemInterests();
}
