package com.talrero.process.model.layout.graph;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Insets;

/**
 * A node of a {@link DirectedGraph}: draw2d's graph node, taking the model's geometry types.
 */
public class Node extends org.eclipse.draw2d.graph.Node {

	public Node(Object data) {
		super(data);
	}

	public void setPadding(Insets padding) {
		// Converted to draw2d Insets, which take top, left, bottom, right.
		setPadding(new org.eclipse.draw2d.geometry.Insets(padding.top, padding.left, padding.bottom, padding.right));
	}

	/**
	 * Writes draw2d's public width and height fields directly.
	 */
	public void setSize(Dimension size) {
		width = size.width;
		height = size.height;
	}
}
