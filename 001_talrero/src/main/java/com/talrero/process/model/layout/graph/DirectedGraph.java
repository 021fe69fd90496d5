package com.talrero.process.model.layout.graph;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Insets;

import org.eclipse.draw2d.graph.EdgeList;
import org.eclipse.draw2d.graph.NodeList;

/**
 * A graph of nodes and edges to lay out, held as a draw2d directed graph; its sizes and paddings
 * are given and answered in the model's geometry types.
 */
public class DirectedGraph {

	/**
	 * Package-visible so DirectedGraphLayout can hand this draw2d graph to draw2d's layout.
	 */
	final org.eclipse.draw2d.graph.DirectedGraph graph = new org.eclipse.draw2d.graph.DirectedGraph();

	/**
	 * These are the draw2d graph's own lists, so adding to them adds to the graph.
	 */
	public final NodeList nodes = graph.nodes;

	public final EdgeList edges = graph.edges;

	/**
	 * The direction the graph flows in, a draw2d PositionConstants value (SOUTH or EAST).
	 */
	public void setDirection(int direction) {
		graph.setDirection(direction);
	}

	public void setDefaultPadding(Insets padding) {
		// draw2d Insets take top, left, bottom, right, in this order.
		graph.setDefaultPadding(new org.eclipse.draw2d.geometry.Insets(padding.top, padding.left, padding.bottom, padding.right));
	}

	/**
	 * The size of the laid-out graph; valid after the layout.
	 */
	public Dimension getLayoutSize() {
		org.eclipse.draw2d.geometry.Dimension size = graph.getLayoutSize();
		return new Dimension(size.width, size.height);
	}
}
