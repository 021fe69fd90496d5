/*
 * Builds a container's layout graph from a process model or from graph nodes. addContainerNode
 * creates an internal node for each child, recurses into nested containers, and then turns
 * transitions, annotation flows or graph edges into InternalGraphModelEdge objects. Nodes built
 * from an IUid are indexed in nodeHash and nodes built from a name in nodeMap. addEdge looks up
 * its ends in the matching map, so children have to be added before the edges that name them. The
 * starts, level, descriptor and adjacency collections start empty and are reached through getters
 * and setters, while setMaxDepth and setMaxWidth only ever raise the stored maxima.
 */
package com.talrero.process.model.layout;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The graph model node representation that is used for laying out a container
 * node.
 * 
 */
public class InternalGraphModelContainerNode extends InternalGraphModelNode
		implements IInternalGraphModelNode {

	/**
	 * Holds only this container's direct children, in the order they were added; a nested
	 * container keeps its own children in its own vector.
	 */
	private Vector<IInternalGraphModelNode> nodes = new Vector<IInternalGraphModelNode>();
	private Vector<InternalGraphModelEdge> edges = new Vector<InternalGraphModelEdge>();

	private int maxWidth;
	private int maxDepth;

	private boolean collapsed = false;

	Vector<IInternalGraphModelNode> starts = new Vector<IInternalGraphModelNode>();
	/**
	 * Maps a level number to the nodes on that level; addToLevelList keeps each node at most once
	 * per level.
	 */
	HashMap<Integer, Vector<IInternalGraphModelNode>> levelList = new HashMap<Integer, Vector<IInternalGraphModelNode>>();
	HashMap<IInternalGraphModelNode, DepthFirstLayout.NodeDesc> nodeDesc = new HashMap<IInternalGraphModelNode, DepthFirstLayout.NodeDesc>();
	HashMap<IInternalGraphModelNode, Vector<IInternalGraphModelNode>> adList = new HashMap<IInternalGraphModelNode, Vector<IInternalGraphModelNode>>();

	/**
	 * Filled only by the name-based methods. If two children share a name, the later one replaces
	 * the earlier here while both stay in nodes, so edges that go by name resolve to the later
	 * one.
	 */
	HashMap<String, IInternalGraphModelNode> nodeMap = new HashMap<String, IInternalGraphModelNode>();
	/**
	 * Filled only by the IUid-based methods, and read by addEdge(IUid, IUid).
	 */
	HashMap<IUid, IInternalGraphModelNode> nodeHash = new HashMap<IUid, IInternalGraphModelNode>();

	public InternalGraphModelContainerNode(String name) {
		super(name);
	}

	public InternalGraphModelContainerNode(IUid uid) {
		super(uid);
	}

	public Vector<InternalGraphModelEdge> getEdges() {
		return edges;
	}

	public void setEdges(Vector<InternalGraphModelEdge> edges) {
		this.edges = edges;
	}

	public Vector<IInternalGraphModelNode> getNodes() {
		return nodes;
	}

	public void setNodes(Vector<IInternalGraphModelNode> nodes) {
		this.nodes = nodes;
	}

	public HashMap<IUid, IInternalGraphModelNode> getNodeHash() {
		return nodeHash;
	}

	public HashMap<String, IInternalGraphModelNode> getNodeMap() {
		return nodeMap;
	}

	/**
	 * The new node gets only a name and no uid, and it is registered in nodeMap but not in
	 * nodeHash.
	 */
	public IInternalGraphModelNode addNode(IGraphNode node) {
		InternalGraphModelNode internalNode = new InternalGraphModelNode(
				node.getName());
		nodes.add(internalNode);
		nodeMap.put(node.getName(), internalNode);
		return internalNode;
	}

	public IInternalGraphModelNode addContainerNode(String name,
			Vector<IGraphNode> nodes, Vector<GraphEdge> edgeList) {

		InternalGraphModelContainerNode containerNode = new InternalGraphModelContainerNode(
				name);
		this.nodes.add(containerNode);
		nodeMap.put(name, containerNode);

		// Children go into the new containerNode rather than this one, so that containerNode's own
		// nodeMap is the one searched when its edges are resolved below.
		for (int i = 0; i < nodes.size(); i++) {

			if (nodes.get(i) instanceof GraphContainerNode) {
				GraphContainerNode rootContainerNode = (GraphContainerNode) nodes
						.get(i);
				// Nested containers are added to containerNode, just as in the
				// IContainerStep overload.
				containerNode.addContainerNode(rootContainerNode.getName(),
						rootContainerNode.getNodes(),
						rootContainerNode.getEdges());

			} else {
				containerNode.addNode((GraphNode) nodes.get(i));
			}
		}

		// Edges are added only after every child exists, otherwise the name lookups in addEdge
		// would find nothing.
		for (int j = 0; j < edgeList.size(); j++) {
			containerNode.addEdge(edgeList.get(j));
		}

		return containerNode;
	}

	public IInternalGraphModelNode addContainerNode(IContainerStep flowCtn) {

		InternalGraphModelContainerNode containerNode = new InternalGraphModelContainerNode(
				flowCtn.getUid());
		containerNode.setName(flowCtn.getName());
		this.nodes.add(containerNode);
		this.nodeHash.put(flowCtn.getUid(), containerNode);

		// A collapsed container gets no children or edges at all; it is only flagged, so it stays
		// a single box in the layout.
		if (!flowCtn.isCollapsed()) {
			// A raw cast, because the children are read as IStep without a type check.
			List<IStep> flowChildren = (List) flowCtn.getChildren();
			List<ITransition> flowTransitions = flowCtn.listTransitions();
			List<IAnnotationFlow> flowAnnotationFlows = flowCtn
					.listAnnotationFlows();

			for (int i = 0; i < flowChildren.size(); i++) {
				IStep node_i = flowChildren.get(i);
				Dimension dim = new Dimension(node_i.getSize().width,
						node_i.getSize().height);
				IInternalGraphModelNode n_i = null;

				if (node_i instanceof IContainerStep) {
					// Nested containers are added to containerNode's lists and maps. So a
					// transition inside containerNode whose end is a nested container finds its
					// entry in containerNode's nodeHash.
					n_i = containerNode.addContainerNode(((IContainerStep) node_i));
				} else {
					n_i = containerNode.addNode(node_i.getUid(),
							node_i.getName());
				}
				// A width or height of -1 counts as "no size", and the node then gets 40 by 40;
				// for example, a 120 by -1 step becomes 40 by 40.
				if (dim.width != -1 && dim.height != -1) {
					n_i.setHeight(dim.height);
					n_i.setWidth(dim.width);
				} else {
					n_i.setHeight(40);
					n_i.setWidth(40);
				}
			}

			// Transitions and annotation flows both become plain edges. Their ends are looked up
			// in containerNode's nodeHash, so an end that is not a child of this container gives a
			// null end on the edge.
			for (int j = 0; j < flowTransitions.size(); j++) {
				containerNode.addEdge(flowTransitions.get(j).getSource().getUid(),
						flowTransitions.get(j).getTarget().getUid());
			}

			for (int j = 0; j < flowAnnotationFlows.size(); j++) {
				containerNode.addEdge(flowAnnotationFlows.get(j).getSource().getUid(),
						flowAnnotationFlows.get(j).getTarget().getUid());
			}

		}
		else
		{
			containerNode.setIsCollapsed(true);
		}

		return containerNode;
	}

	public IInternalGraphModelNode addNode(IUid uid, String name) {
		InternalGraphModelNode internalNode = new InternalGraphModelNode(uid);
		internalNode.setName(name);
		this.nodes.add(internalNode);
		nodeHash.put(uid, internalNode);
		return internalNode;
	}

	/**
	 * An unknown name gives a null source or target, and the edge is still added.
	 */
	public InternalGraphModelEdge addEdge(GraphEdge edge) {
		IInternalGraphModelNode sourceNode = nodeMap.get(edge.getSource()
				.getName());
		IInternalGraphModelNode targetNode = nodeMap.get(edge.getTarget()
				.getName());

		InternalGraphModelEdge internalEdge = new InternalGraphModelEdge(
				sourceNode, targetNode);
		edges.add(internalEdge);

		return internalEdge;
	}

	public InternalGraphModelEdge addEdge(IUid source, IUid target) {

		IInternalGraphModelNode sourceNode = nodeHash.get(source);
		IInternalGraphModelNode targetNode = nodeHash.get(target);

		InternalGraphModelEdge internalEdge = new InternalGraphModelEdge(
				sourceNode, targetNode);
		edges.add(internalEdge);

		return internalEdge;
	}

	/**
	 * A null node is skipped, so starts never holds null.
	 */
	public void addToStarts(IInternalGraphModelNode node) {
		if (node != null) {
			starts.add(node);
		}
	}

	/**
	 * A null level is ignored, and the vector for a level is created the first time that level is
	 * used. The same node can still appear on several different levels.
	 */
	public void addToLevelList(Integer level, IInternalGraphModelNode node) {
		if (level != null) {
			Vector<IInternalGraphModelNode> l = null;
			l = levelList.get(level);
			if (l == null) {
				l = new Vector<IInternalGraphModelNode>();
			}
			if (!l.contains(node)) {
				l.add(node);
			}
			levelList.put(level, l);
		}
	}

	public void printNodes() {
		Iterator<IInternalGraphModelNode> iter = nodes.iterator();

		while (iter.hasNext()) {
			IInternalGraphModelNode nextNode = iter
					.next();

			// Nested containers are printed depth-first, with their children and edges before the
			// container's own line.
			if (nextNode instanceof InternalGraphModelContainerNode) {

			((InternalGraphModelContainerNode)nextNode).printNodes();
			((InternalGraphModelContainerNode)nextNode).printEdges();

			}

			System.out.println("node: " + nextNode);
			System.out.println("node: " + nextNode.getName() + " node uid: "
					+ nextNode.getUid() + " node x: " + nextNode.getX()
					+ " node y: " + nextNode.getY());
		}
		System.out.println();
	}

	public void printEdges() {
		Iterator<InternalGraphModelEdge> iter = edges.iterator();
		
		System.out.println("edges.size(): " + edges.size());
		
		while (iter.hasNext()) {
			InternalGraphModelEdge nextEdge = iter
					.next();
			System.out.println("edge source: " + nextEdge.getSource()
					+ " target: " + nextEdge.getTarget());
		}
		System.out.println();
	}

	public Vector<IInternalGraphModelNode> getStarts() {
		return starts;
	}

	public HashMap<Integer, Vector<IInternalGraphModelNode>> getLevelList() {
		return levelList;
	}

	/**
	 * Keeps a running maximum that starts at 0, so smaller values, including negative ones, never
	 * change it.
	 */
	protected void setMaxDepth(int depth) {
		if (depth > maxDepth) {
			maxDepth = depth;
		}

	}

	/**
	 * Same rule as setMaxDepth: only a width above the current maximum is stored.
	 */
	protected void setMaxWidth(int width) {
		if (width > maxWidth) {
			maxWidth = width;
		}
	}

	/* Getters and setters */
	public int getMaxDepth() {
		return maxDepth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public HashMap<IInternalGraphModelNode, Vector<IInternalGraphModelNode>> getAdList() {
		return adList;
	}

	public void setAdList(
			HashMap<IInternalGraphModelNode, Vector<IInternalGraphModelNode>> adList) {
		this.adList = adList;
	}

	public HashMap<IInternalGraphModelNode, DepthFirstLayout.NodeDesc> getNodeDesc() {
		return nodeDesc;
	}

	public void setNodeDesc(
			HashMap<IInternalGraphModelNode, DepthFirstLayout.NodeDesc> nodeDesc) {
		this.nodeDesc = nodeDesc;
	}

	@Override
	public void setIsCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	@Override
	public boolean isCollapsed() {
		return this.collapsed;
	}

}
