package com.talrero.process.model.layout;

/**
 * A named node of a graph given for layout, with its position and size.
 */
public class GraphNode implements IGraphNode {

	private String name;
	private int x;
	private int y;
	private int width;
	private int height;

	/**
	 * Position and size start at 0; nothing in this class sets width or height.
	 */
	public GraphNode(String name) {
		this.name = name;
	}

	public GraphNode(String name, int x, int y) {
		this(name);
		this.x = x;
		this.y = y;
	}

	public String getName() {
		return name;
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
}
