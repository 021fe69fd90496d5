package com.talrero.process.model.layout;

import com.talrero.process.model.IUid;

/**
 * internal model node representation.
 * 
 *
 */
public interface IInternalGraphModelNode {
	/**
	 * node name for what it is representing
	 * 
	 * @return
	 */
	public String getName();
	
	//coordinates
	
	/**
	 * node x coord.
	 * 
	 * @param x
	 */
	public void setX(int x);
	
	/**
	 * node y coord.
	 * 
	 * @param y
	 */
	public void setY(int y);
	
	/**
	 * width of the node
	 * 
	 * @param width
	 */
	public void setWidth(int width);
	
	/**
	 * height of the node.
	 * 
	 * @param height
	 */
	public void setHeight(int height);
	/**
	 * uid of this node. allows easier id'ing.
	 * 
	 * @param uid
	 */
	public void setUid(IUid uid);
	
	/**
	 * Coordinates and sizes are in pixels, with the layout starting at an offset of 50.
	 */
	public int getX();
	public int getY();
	public int getWidth();
	public int getHeight();
	public IUid getUid();
	
	/**
	 * <p> since this is used for modeler steps can have hierarchy.
	 * this states if the node container is collapsed or not
	 * 
	 * @return isCollapsed
	 */
	public boolean isCollapsed();
	
	/**
	 * sets the node to collapsed
	 * 
	 * @param b
	 */
	public void setIsCollapsed(boolean b);
}
