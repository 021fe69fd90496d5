/*
 * Links a source node to a target node as one directed edge.
 */
package com.talrero.process.model.layout;

public class GraphEdge {

	private IGraphNode source;
	private IGraphNode target;

	public GraphEdge(IGraphNode source, IGraphNode target) {
		this.source = source;
		this.target = target;
	}

	public IGraphNode getSource() {
		return source;
	}

	public void setSource(IGraphNode source) {
		this.source = source;
	}

	public IGraphNode getTarget() {
		return target;
	}

	public void setTarget(IGraphNode target) {
		this.target = target;
	}

	/**
	 * Edges match only when source equals source and target equals target, so an edge from A to B
	 * does not match one from B to A.
	 */
	public boolean equals(GraphEdge compareTo) {
		if( (source.equals(compareTo.getSource())) && (target.equals(compareTo.getTarget())) )
			return true;
		else
			return false;
	}

	public String toString() {
		return "source: " + source + " target: " + target;
	}
}
