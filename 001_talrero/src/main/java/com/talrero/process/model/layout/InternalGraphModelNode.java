/*
 * Mutable position, size and collapse state of one step while a container is laid out; each
 * constructor sets only the name or only the uid and leaves the other null, and the setters fill
 * in the rest.
 */
package com.talrero.process.model.layout;

import com.talrero.process.model.IUid;

/**
 * The graph model node representation of a single step, used for laying out a container node.
 */
public class InternalGraphModelNode implements IInternalGraphModelNode {

	private String name;
	private IUid uid;
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * False until setIsCollapsed is called; x, y, width and height likewise start at zero until
	 * they are set.
	 */
	private boolean collapsed;

	public InternalGraphModelNode(String name) {
		this.name = name;
	}

	public InternalGraphModelNode(IUid uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setUid(IUid uid) {
		this.uid = uid;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public IUid getUid() {
		return uid;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setIsCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}
}
