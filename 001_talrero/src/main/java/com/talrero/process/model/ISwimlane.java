package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.IXmlColor;

import java.util.List;

/**
 * A lane inside a pool, with its own location, size, label colour and documentation properties.
 */
public interface ISwimlane extends ILayout, INode, IUidAble, IGuidAble {

	/**
	 * Set the location of this swim lane.
	 * 
	 * @param location
	 *            Point
	 */
	public void setLocation(Point location);

	/**
	 * Get the location of this swim lane.
	 * 
	 * @return Point
	 */
	public Point getLocation();
	
	/**
	 * Get the size of this swim lane.
	 * 
	 * @return Dimension
	 */
	public Dimension getSize();	
	/**
	 * Set the size of this swim lane.
	 * 
	 * @param dimension
	 *            Dimension
	 */
	public void setSize(Dimension dimension);
	
	/**
	 * Set the description of this swim lane.
	 * 
	 * @param description
	 *            String
	 */
	public void setDescription(String description);
	
	/**
	 * Get the description of this swim lane.
	 * 
	 * @return String
	 */
	public String getDescription();
	
	/**
	 * The label colour is set independently of the lane's size and location.
	 */
	public IXmlColor getLabelColor();
	
	public void setLabelColor(IXmlColor labelColor);

	/**
	 * Get the name of this Swim lane.
	 * 
	 * @return String
	 */
	public String getName();

	/**
	 * Set the name of this Swim lane.
	 * 
	 * @param name
	 *            String
	 */
	public void setName(String name);

	/**
	 * Set the parent pool.
	 * 
	 * @param pool
	 *            pool
	 */
	public void setParent(IPool pool);

	/**
	 * Get the parent pool.
	 * 
	 * @return Parent pool
	 */
	public IPool getParent();
	
	public List<IDocumentationProperty> getDocumentationProperties();
	
	public void setDocumentationProperties(List<IDocumentationProperty> docProperties);
	
	public void addDocumentationProperty(IDocumentationProperty docProperty);
	
	/**
	 * The argument identifies the caller. It is not a property value.
	 */
	public void addDefaultDocumentationProperty(Object whoCalledThis);
	
	public void removeDocumentationProperty(IDocumentationProperty docProperty);

	public IDocumentationProperty getDocumentationPropertyByName(String propName);
	
}
