package com.talrero.process.model.layout.graph;

/**
 * Lays out a {@link DirectedGraph} with draw2d's directed graph layout: nodes are placed in ranks
 * along the graph's direction and get their x and y.
 */
public class DirectedGraphLayout {

	public void visit(DirectedGraph graph) {
		// A new draw2d layout on each call; it sets the nodes' positions in place.
		new org.eclipse.draw2d.graph.DirectedGraphLayout().visit(graph.graph);
	}
}
