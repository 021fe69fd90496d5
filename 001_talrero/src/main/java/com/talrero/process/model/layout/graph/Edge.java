package com.talrero.process.model.layout.graph;

/**
 * A directed edge between two nodes of a {@link DirectedGraph}: draw2d's graph edge.
 */
public class Edge extends org.eclipse.draw2d.graph.Edge {

	public Edge(Node source, Node target) {
		// Both ends must be nodes of this package.
		super(source, target);
	}
}
