/*
 * Models a KPI: its name, description, unit of measure, an optional logical data item with a field
 * path, an aggregation type, and a map from dimensions to three-element lists. Every setter sends
 * an event through one shared PropertyChangeSupport. readXML looks up data items and dimensions
 * through the diagram of the deserialization pool, so setDeserializationPool has to come first, or
 * those children are skipped with a printed error. writeXML emits the shape that readXML reads.
 * The KPI registers itself as a listener on dimensions marked in use.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IKPIDimension;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.visitor.ModelNodeVisitor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BusinessKPI implements IBusinessKPI, IXmlTags
{
  @Override
public boolean isSystemLevel() {
		return isSystemLevel;
	}

	@Override
	public void setIsSystemLevel(Boolean isSystemLevel) {
		// Unboxing here throws NullPointerException when a null Boolean is passed.
		this.isSystemLevel = isSystemLevel;
	}

private static final int IKPIDimension = 0;
  private String name = "";
  private String description = "";
  private String unitOfMeasure= "";
  private ILogicalDataItem associatedDataItem;
  private AggregationType aggregationType;
  private String fieldPath;
  private IPool deserializationPool;
  /**
   * Each value list holds index 0 the logical data item (possibly null), index 1 the field path
   * and index 2 a Boolean in-use flag; writeXML, clone and setKPIDimensionInUseFlag all read these
   * positions.
   */
  private Map<IKPIDimension, List> dimensionMap = new HashMap<IKPIDimension, List>();
  private boolean isSystemLevel = false;
  
  /**
   * No listeners are registered by default; clone gives the copy a fresh support with none.
   */
  protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);
  
  /**
   * Stays null until readXML or setId assigns it.
   */
  private String id = null;
  
  public AggregationType getAggregationType() {
    return aggregationType;
  }

  public void setAggregationType( AggregationType aggregationType) {
	  AggregationType old = this.aggregationType;
    this.aggregationType = aggregationType;
    // PropertyChangeSupport sends no event when old and new values are equal and non-null, so
    // setting the same value again notifies nobody.
    firePropertyChange("kpiAggregationType",  old, this.aggregationType);
  }

@Override
	public ILogicalDataItem getAssociatedDataItem() {
		return associatedDataItem;
	}


	public void setAssociatedDataItem(ILogicalDataItem associatedDataItem) {
		ILogicalDataItem old = this.associatedDataItem;
		this.associatedDataItem = associatedDataItem;
	    firePropertyChange("kpiAssociatedDataItem", old, this.associatedDataItem);
	}


	public String getAssociatedFieldPath() {
		return fieldPath;
	}


	public void setAssociatedFieldPath(String fieldPath) {
		String old = this.fieldPath;
		this.fieldPath = fieldPath;
		// Listeners must subscribe to this exact property name string.
		firePropertyChange("kpiAssociatedFiedPath", old, this.fieldPath);
	}


	public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
	  String old = this.description;
    this.description = description;
    firePropertyChange("kpiDescription", old, this.description);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
	String old = this.name;
    this.name = name;
    firePropertyChange("kpiName", old, this.name);
  }

  public String getUnitOfMeasure()
  {
    return unitOfMeasure;
  }

  public void setUnitOfMeasure(String unitOfMeasure)
  {
    String old = this.unitOfMeasure;
	this.unitOfMeasure = unitOfMeasure;
    firePropertyChange("unitOfMeasure", old, this.unitOfMeasure);
  }
 

  public Map<IKPIDimension, List> getDimensionMap() {
	return dimensionMap;
}


/**
 * The given list is stored as is, not copied, so later changes the caller makes to it show up in
 * the map.
 */
public void addOrUpdateDimension(IKPIDimension dimension, List dataPair) {
	if(dimension != null){
		// A null or empty list becomes the default triple [null, "", false]; writeXML skips such
		// an entry because index 0 is not a data item.
		if (dataPair == null || dataPair.size() == 0){
			dataPair = new LinkedList();
			dataPair.add(0, null);
			dataPair.add(1, "");
			dataPair.add(2,false);
		}
		
		getDimensionMap().put(dimension, dataPair);
		// The old value is null, so this event fires even when an existing dimension is only
		// updated.
		firePropertyChange("kpiDimension", null, dimension);
	}
}

public void removeDimension(IKPIDimension dimension) {
	if(dimension != null){
		getDimensionMap().remove(dimension);
		// Fires even if the dimension was not in the map.
		firePropertyChange("kpiDimension", dimension, null);
	}
}

public void setDeserializationPool(IPool deserializationPool) {
	this.deserializationPool = deserializationPool;
}
/**
 * Returns the name, so a KPI whose name was set to null prints as "null".
 */
public String toString() {
	return this.getName();
}

public void readXML(Element e, IXMLSerializerInfo serializerInfo) throws WmException {
		setName(e.getAttribute("name"));
		setDescription(e.getAttribute("description"));
		setUnitOfMeasure(e.getAttribute("unitOfMeasure"));
		// DOM getAttribute returns "" for a missing attribute, so a KPI saved without an id gets a
		// new random UUID on each load.
		if(e.getAttribute("Id") == null || e.getAttribute("Id").equals("")){
			setId(UUID.randomUUID().toString());
		}
		else setId(e.getAttribute("Id"));
		NodeList children = e.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; ++i) {
		    Node child = children.item(i);
		    if (child.getNodeType() == Node.ELEMENT_NODE) {
		      String namespaceURI = child.getNamespaceURI();
		      // Elements outside this namespace are ignored, as the dimension loop below also
		      // does.
		      if (!("http://www.bpm.example/2006/".equals(namespaceURI)))
		        continue;
		      String localName = child.getLocalName();
		      if ("associatedField".equals(localName)) {
		    	  Element asociatedField = (Element) child;
		        	// QName.valueOf parses the "{namespace}local" form that writeXML produces with
		        	// QName.toString.
		        	QName lid = QName.valueOf(asociatedField.getAttribute("logicalDataItem"));

		        try {
		        	ILogicalDataItem dataItem = deserializationPool.getBusinessProcessDiagram().getLogicalDataItem(lid);
		        	// If the diagram has no such item, the current association and field path stay
		        	// unchanged.
		        	if (dataItem!=null){
		        		setAssociatedDataItem(dataItem);
		        		setAssociatedFieldPath(asociatedField.getAttribute("fieldPath"));
		        	}
			      }
			      catch (Exception err) {
			        System.out.println("Load error. Can't find DataItem named " + lid);
			        err.printStackTrace();
			      }
		      }
		      else if ("dimensions".equals(localName)){
		    	  NodeList dimensionChildren = child.getChildNodes();
		    	  for (int j = 0; j < dimensionChildren.getLength(); j++){
		    		  Node dchild = dimensionChildren.item(j);
		    		  if(dchild.getNodeType()==Node.ELEMENT_NODE){
		    			  String namspace = dchild.getNamespaceURI();
		    			  if(!("http://www.bpm.example/2006/".equals(namspace)))
		    				  continue;
		    			  String dLocalName = dchild.getLocalName();
		    			  if("dimension".equals(dLocalName)){
		    				  String name = ((Element)dchild).getAttribute("name");
						        try {
						        	boolean dimensionFound = false;
						        	// Linear search by name where the first match wins; after a
						        	// miss the variable holds the last dimension, but
						        	// dimensionFound keeps it from being used.
						        	ListIterator li = deserializationPool.getBusinessProcessDiagram().getKPIDimensions().listIterator();
						        	IKPIDimension dimension = null;
						        	while(li.hasNext()){
						        		dimension = (IKPIDimension)li.next();

						        		if(dimension.getName().equals(name)){
						        			dimensionFound = true;
						        			break;
						        		}
						        	}
						        	if(dimensionFound){    
							        	QName multipilcityQName = QName.valueOf(((Element)dchild).getAttribute("logicalDataItem"));
							        	// This item may be null; the triple is stored anyway, and
							        	// writeXML will then leave the entry out.
							        	ILogicalDataItem multiplicityItem = deserializationPool.getBusinessProcessDiagram().getLogicalDataItem(multipilcityQName);
							        	String fieldPath = ((Element)dchild).getAttribute("fieldPath");
							        	
							        	List pair = new LinkedList();
							        	pair.add(0,multiplicityItem);
							        	pair.add(1,fieldPath);
							        	boolean inUse = XmlUtils.getBooleanAttribute((Element)dchild, "inUse", true); 
							        	pair.add(2,inUse);
							        	
							        	// Written straight into the map, so unlike
							        	// addOrUpdateDimension no kpiDimension event fires during
							        	// loading.
							        	getDimensionMap().put(dimension, pair);
							        	// Only dimensions flagged in use get this KPI as a
							        	// listener.
							        	if(inUse)
							        		dimension.addKPIDimensionListener(this);
						        	}
									}
						        
						      catch (Exception err) {
						        System.out.println("Load error. Can't find KPI Dimension named " + name);
						        err.printStackTrace();
						      }
		    			  }
		    		  }
		    	  }
		      }
		    }
		  }
		// Handled after the children. Enum valueOf throws IllegalArgumentException for an unknown
		// name, and since this is outside any try block the exception leaves readXML.
		if(e.getAttribute("aggregationType") != null && !e.getAttribute("aggregationType").equals("")){
			setAggregationType(AggregationType.valueOf(e.getAttribute("aggregationType")));
		}
	}


public void writeXML(Element e, IXMLSerializerInfo serializerInfo) throws WmException {
	XmlUtils.addAttribute(e, "name", getName());
	XmlUtils.addAttribute(e, "description", getDescription());
	XmlUtils.addAttribute(e, "unitOfMeasure", getUnitOfMeasure());
	XmlUtils.addAttribute(e, "Id", getId());
  
	if(getAssociatedDataItem() != null){
		Element associatedFieldElement = e.getOwnerDocument().createElementNS("http://www.bpm.example/2006/", "associatedField");
		// QName.toString yields "{namespace}local" or just the local part, which readXML parses
		// back.
		XmlUtils.addAttribute(associatedFieldElement, "logicalDataItem", getAssociatedDataItem().getQName().toString());
		XmlUtils.addAttribute(associatedFieldElement, "fieldPath", getAssociatedFieldPath());
		e.appendChild(associatedFieldElement);
	}
	
	if(getAggregationType() != null){
		XmlUtils.addAttribute(e, "aggregationType", getAggregationType().name());
	}
	
	// The dimensions element is appended whenever the map is non-empty, even if every entry is
	// skipped below and it ends up with no children.
	if(getDimensionMap().size() > 0){
		Element dimensionElement =  e.getOwnerDocument().createElementNS("http://www.bpm.example/2006/", "dimensions");
		Set ns = getDimensionMap().entrySet();
		Iterator i = ns.iterator();
		while(i.hasNext()){
			Map.Entry me = (Map.Entry)i.next();
			String name = ((IKPIDimension)me.getKey()).getName();
			String multiplicityItem = "";
			String fieldPath = "";
			List dataPair = (List)me.getValue();
			if(dataPair.size() > 0){
				// Entries without a data item at index 0 are not written, so they are lost when
				// the model is saved and reloaded.
				if(dataPair.get(0) != null && dataPair.get(0) instanceof ILogicalDataItem){
					multiplicityItem = ((ILogicalDataItem)dataPair.get(0)).getQName().toString();
					if(dataPair.get(1) != null){
						fieldPath = dataPair.get(1).toString();
					}
				
					Element dimension = dimensionElement.getOwnerDocument().createElementNS("http://www.bpm.example/2006/", "dimension");
					XmlUtils.addAttribute(dimension, "name", name);
					XmlUtils.addAttribute(dimension, "logicalDataItem", multiplicityItem);
					XmlUtils.addAttribute(dimension, "fieldPath", fieldPath);
					// Requires a Boolean at index 2; a shorter list or another type throws here.
					XmlUtils.addAttribute(dimension, "inUse", ((Boolean)dataPair.get(2)).toString());
					dimensionElement.appendChild(dimension);
				}
			}
		}
		e.appendChild(dimensionElement);
	}
}


/**
 * Returns false when the dimension is null or not in the map, true once the flag is stored and the
 * listener is updated.
 */
public boolean setKPIDimensionInUseFlag(IKPIDimension dimension, boolean value) {
	if(dimension != null){
		List dataPair = getDimensionMap().get(dimension);
		if(dataPair != null){
			boolean oldValue = false;
			if(dataPair.size() >= 3){
				if(dataPair.get(2) != null && dataPair.get(2) instanceof Boolean){
					oldValue = (Boolean)dataPair.get(2);
				}
			}
			// LinkedList.add inserts and shifts the old flag to index 3, which is then removed;
			// for example [item, "a/b", true] becomes [item, "a/b", false, true] and then [item,
			// "a/b", false]. A two-element list just gains index 2, and a list with fewer than two
			// elements makes add throw IndexOutOfBoundsException.
			dataPair.add(2, value);
			if(dataPair.size() > 3){
				dataPair.remove(3);
			}
			if(value){
				dimension.addKPIDimensionListener(this);
			}
			else{
				dimension.removeKPIDimensionListener(this);
			}
			// The flags are autoboxed, so an unchanged flag sends no event.
			firePropertyChange("inUseFlag", oldValue, value);
			return true;	
		}
		else{
			return false;
		}
	}
	else{
		return false;
	}
}

public void addPropertyChangeListener(PropertyChangeListener l) {
	 listeners.addPropertyChangeListener(l);
}


public void removePropertyChangeListener(PropertyChangeListener l) {
	listeners.removePropertyChangeListener(l);
}


protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	listeners.firePropertyChange(propertyName, oldValue, newValue);
	   
}

/**
 * The data item is copied through LogicalDataItem.clone and must be that class or the cast fails.
 * Dimensions are shared, while their lists are copied one level deep. The id is not copied, so the
 * copy's id is null.
 */
protected BusinessKPI clone() throws CloneNotSupportedException {
    BusinessKPI result = new BusinessKPI();
    result.name = name;
    result.description = description;
    result.unitOfMeasure = unitOfMeasure;
    if (associatedDataItem != null){
	    result.associatedDataItem = ((LogicalDataItem)associatedDataItem).clone();
    }
    result.aggregationType = aggregationType;
    result.fieldPath = fieldPath;
    result.deserializationPool = deserializationPool;
    result.isSystemLevel =  isSystemLevel;

    if (dimensionMap != null) {
        Map.Entry entry;
        IKPIDimension dimension;
        List pair, newPair;
        Iterator i = dimensionMap.entrySet().iterator();
        while (i.hasNext()) {
            entry = (Map.Entry)i.next();
			dimension = (IKPIDimension)entry.getKey();
	    	pair = (List)entry.getValue();
	    	newPair = new LinkedList();
        	newPair.add(0,pair.get(0));
        	newPair.add(1,pair.get(1));
        	newPair.add(2,pair.get(2));
	    	result.dimensionMap.put(dimension, newPair);
	    	// The copy listens on every dimension, whatever its in-use flag.
	    	dimension.addKPIDimensionListener(result);
        }
    }

    return result;
  }


@Override
public String getId() {
	return id;
}


public void setId(String id) {
	this.id = id;
}

@Override
public void accept(ModelNodeVisitor visitor) {
	// Double dispatch: the visitor receives this node as a BusinessKPI.
	visitor.visit(this);

}
}
