package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.INode;
import com.softwareag.process.common.model.Node;

/**
 * Class representing a relocatable node.
 */

public abstract class RelocatableNode extends Node implements INode, ILocatable{
        
// a point representing the location of the node
    private Point location;
        
// the size of the node
    private Dimension size;

// a default guide structure to support drawing guides when relocating a node 	
	private DefaultGuide horizontalGuide;
	private DefaultGuide verticalGuide;

	public RelocatableNode() {
		super();
		// New nodes start at (10,10) with size -1 by -1.
		setLocation(new Point(10,10));
		setSize(new Dimension(-1,-1));
	}
	
	/**
     * Obtains the location of the node
     * @return a point representing the location of the node.
     */
    public Point getLocation() {
        return location;
    }
    
    /**
     * Obtains the size of the node.
     * @return the size of the node.
     */
    public Dimension getSize() {
        return size;
}

	/**
	 * Provides the location of the node.
	 * @param location the location of the node.
	 */
    public void setLocation(Point location) {
       	Point old = this.location;
	   	// Stores a copy so later changes to the caller's point do not move the node, while the
	   	// event still reports the caller's own object.
	   	this.location = new Point(location);
		firePropertyChange("location", old, location);
    }

	/**
	* Provides the size of the node.
	* @param newSize the size of the node.
	*/
    public void setSize(Dimension newSize) {
    	Dimension old = this.size;
    	// Same copying rule as location; a null size fails in the copy before any event fires.
    	this.size = new Dimension(newSize);
		firePropertyChange("size", old, newSize);
    }
    
	/* (non-Javadoc)
	 * @see com.softwareag.process.common.model.INode#getHorizontalGuide()
	 */
	public DefaultGuide getHorizontalGuide() {
		return this.horizontalGuide;
	}

	/* (non-Javadoc)
	 * @see com.softwareag.process.common.model.INode#getVerticalGuide()
	 */
	public DefaultGuide getVerticalGuide() {
		return this.verticalGuide;
	}

	/**
	 * @param horizontalGuide The horizontalGuide to set.
	 */
	public void setHorizontalGuide(DefaultGuide horizontalGuide) {
		this.horizontalGuide = horizontalGuide;
	}
	/**
	 * @param verticalGuide The verticalGuide to set.
	 */
	public void setVerticalGuide(DefaultGuide verticalGuide) {
		this.verticalGuide = verticalGuide;
	}

}
