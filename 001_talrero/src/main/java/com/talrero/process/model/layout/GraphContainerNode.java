/*
 * Holds a named node that is also a small graph of its own, keeping child nodes and the directed
 * edges among them so containers can nest inside other containers.
 */
package com.talrero.process.model.layout;

import java.util.Vector;

public class GraphContainerNode extends GraphNode implements IGraphNode {

	private Vector<IGraphNode> nodes = new Vector<IGraphNode>();
	private Vector<GraphEdge> edges = new Vector<GraphEdge>();

	public GraphContainerNode(String value) {
		super(value);
	}

	public GraphContainerNode(String value, int x, int y) {
		super(value, x, y);
	}

	/**
	 * Keeps the caller's vectors as they are, so later addNode or addEdge calls change those same
	 * vectors.
	 */
	public GraphContainerNode(String value, Vector<IGraphNode> nodes, Vector<GraphEdge> edges) {
		super(value);
		this.nodes = nodes;
		this.edges = edges;
	}

	public Vector<GraphEdge> getEdges() {
		return edges;
	}

	public void setEdges(Vector<GraphEdge> edges) {
		this.edges = edges;
	}

	public Vector<IGraphNode> getNodes() {
		return nodes;
	}

	public void setNodes(Vector<IGraphNode> nodes) {
		this.nodes = nodes;
	}

	/**
	 * appends node to the end of the list.
	 * 
	 * @param newNode
	 */
	public void addNode(IGraphNode newNode) {
		// Appends to whichever vector is current, including one passed to the constructor or to
		// setNodes.
		this.nodes.add(newNode);
	}

	/**
	 * appends the edge to the end of the list.
	 * 
	 * @param newEdge
	 */
	public void addEdge(GraphEdge newEdge) {
		this.edges.add(newEdge);
	}

	public String toString() {
		return "node name: " + getName() + " x: " + getX() + " y: " + getY() + " width: " + getWidth() + " height: " + getHeight();
	}
}
