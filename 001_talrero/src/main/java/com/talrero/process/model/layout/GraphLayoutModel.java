/*
 * Collects the nodes and edges of a graph to be laid out, with one map keyed by name and one keyed
 * by uid for lookups; the getters hand out these collections directly, so callers fill and read
 * them in place.
 */
package com.talrero.process.model.layout;

import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class GraphLayoutModel {
	Vector<IInternalGraphModelNode> nodes = new Vector<IInternalGraphModelNode>();
	Vector<InternalGraphModelEdge> edges = new Vector<InternalGraphModelEdge>();
	HashMap<String, IInternalGraphModelNode> nodeMap = new HashMap<String, IInternalGraphModelNode>();
	/**
	 * Starts at 100; setGridSpacing is the only method here that writes it.
	 */
	int grid = 100;
	HashMap<IUid, IInternalGraphModelNode> nodeHash = new HashMap<IUid, IInternalGraphModelNode>();
	 
	public synchronized void setGridSpacing(int size) {
		grid = size;
	}
	
	public Vector<InternalGraphModelEdge> getEdges() {
		return edges;
	}
	
	public void setEdges(Vector<InternalGraphModelEdge> inEdges) {
		this.edges = inEdges;
	}
	
	public Vector<IInternalGraphModelNode> getNodes() {
		return nodes;
	}
	
	public void setNodes(Vector<IInternalGraphModelNode> inNodes) {
		this.nodes = inNodes;
	}
	
	public HashMap<String, IInternalGraphModelNode> getNodeMap() {
		return this.nodeMap;
	}
	
	public HashMap<IUid, IInternalGraphModelNode> getNodeHash() {
		return this.nodeHash;
	}
	
	/**
	 * Prints the node count, then for each node its toString form and a second line with name and
	 * coordinates, then a blank line.
	 */
	public void printNodes() {
		Iterator<IInternalGraphModelNode> it = nodes.iterator();
		
		System.out.println("nodes.size(): " + nodes.size());
		while (it.hasNext()) {
			IInternalGraphModelNode node = it.next();
			System.out.println("node: " + node);
			System.out.println("node: " + node.getName() + " node x: " + node.getX()  + " node y: " + node.getY());
		}
		System.out.println();
	}
	
	/**
	 * Works like printNodes but for edges, printing each edge's source and target.
	 */
	public void printEdges() {
		Iterator<InternalGraphModelEdge> it = edges.iterator();
		
		System.out.println("edges.size(): " + edges.size());
		while (it.hasNext()) {
			InternalGraphModelEdge edge = it.next();
			System.out.println("edge source: " + edge.getSource() + " target: " + edge.getTarget());
		}
		System.out.println();
	}

}
