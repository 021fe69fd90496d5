package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.process.model.visitor.ModelNodeVisitee;

import java.util.List;
import java.util.Map;

/**
 * Performance indicator computed from a field of a logical data item and broken down by
 * dimensions. Dimension changes reach it through IKPIDimensionListener.
 */
public interface IBusinessKPI extends IXMLSerializable, IKPIDimensionListener, IPropertyChanger, ModelNodeVisitee {

	enum AggregationType
	{
		/**
		 * Display names come from localized messages, so they vary by locale and should not be
		 * persisted or compared as keys.
		 */
		SUM, AVERAGE, LAST_VALUE;
		
		@Override
		public String toString()
		{
			switch (this)
			{
				case SUM:
					return Messages.getString("IBusinessKPI.aggregateType.sum"); 
				case AVERAGE:
					return Messages.getString("IBusinessKPI.aggregateType.average"); 
				case LAST_VALUE:
					return Messages.getString("IBusinessKPI.aggregateType.lastValue"); 
				default:
					return ""; 
			}
		}
	}
    
	boolean isSystemLevel();
	
	void setIsSystemLevel(Boolean systemLevel);

    AggregationType getAggregationType();

    void setAggregationType(AggregationType aggregationType);

    ILogicalDataItem getAssociatedDataItem();

    void setAssociatedDataItem(ILogicalDataItem associatedDataItem);

    String getAssociatedFieldPath();

    void setAssociatedFieldPath(String field);

    String getDescription();

    void setDescription(String description);

    String getName();

    void setName(String name);

    String getId();

    void setId(String id);

    String getUnitOfMeasure();

    void setUnitOfMeasure(String unitOfMeasure);
    
    /**
     * Pool used to resolve references while the KPI is being read back from XML.
     */
    void setDeserializationPool(IPool pool);
    
    /**
     * Maps each dimension to the field paths that feed it. The raw List holds those paths.
     */
    Map<IKPIDimension, List> getDimensionMap();
    
    /**
     * if the dimension is not currently in the dimension map, it is added with
     * the set of associated field paths
     * 
     * @param dim 
     * @param associatedFieldPaths
     */    
    void addOrUpdateDimension(IKPIDimension dim, List associatedFieldPaths);
    
    void removeDimension(IKPIDimension dim);
    /**
     * sets the specified associated attribute record to the value specified
     * @param dim
     * @param isInUse
     */
    boolean setKPIDimensionInUseFlag(IKPIDimension dim, boolean isInUse);
}
