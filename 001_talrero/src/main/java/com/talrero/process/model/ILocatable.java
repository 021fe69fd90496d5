package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;

/**
 * Provides needed Methods for a location and size on the Model
 * 
 */
public interface ILocatable {

	/**
	 * Provides the location of this layout
	 * 
	 * @return location
	 */
	public abstract Point getLocation();

	/**
	 * Provides the dimension of this layout
	 * 
	 * @return dimension
	 */
	public abstract Dimension getSize();

	/**
	 * Sets the location of this layout
	 * 
	 * @param location
	 *            of this Model
	 */
	public abstract void setLocation(Point location);

	/**
	 * Sets the dimension of this layout
	 * 
	 * @param size
	 *            of this Model
	 */
	public abstract void setSize(Dimension size);

}
