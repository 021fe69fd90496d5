package com.talrero.process.model.layout;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Insets;
import com.softwareag.process.common.geometry.Point;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.layout.graph.DirectedGraph;
import com.talrero.process.model.layout.graph.DirectedGraphLayout;
import com.talrero.process.model.layout.graph.Edge;
import com.talrero.process.model.layout.graph.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lays out a process container: each container is laid out as a directed graph, inner containers
 * first, and the resulting positions are written back onto the steps.
 */
public class AutoLayout {

	/**The default step dimension */
	public final static Dimension DEFAULT_STEP_DIMENSION = new Dimension(93, 61);
	/**The default container dimension */
	public final static Dimension DEFAULT_CONTAINER_DIMENSION = new Dimension(400, 150);
	/**The default collapsed container dimension */
	public final static Dimension DEFAULT_CONTAINER_COLLAPSED_DIMENSION = new Dimension(93, 61);
	/**The default annotation dimension */
	public final static Dimension DEFAULT_ANNOTATION_DIMENSION = new Dimension(100, 100);
	/**The default horizontal pool dimension */
	public final static Dimension DEFAULT_HORIZONTAL_POOL_DIMENSION = new Dimension(700, 100);
	/**The default vertical pool dimension */
	public final static Dimension DEFAULT_VERTICAL_POOL_DIMENSION = new Dimension(100, 700);
	/**The default vertical swimlane dimension */
	public final static Dimension DEFAULT_VERTICAL_SWIMLANE_DIMENSION = new Dimension(100, 200);
	/**The default horizontal swimlane dimension */
	public final static Dimension DEFAULT_HORIZONTAL_SWIMLANE_DIMENSION = new Dimension(200, 100);

	/**The default insets around the layout */
	public final static Insets DEFAULT_GRAPH_INSETS = new Insets(-8, 0, 0, 0);
	/**The default insets around each steps */
	public final static Insets DEFAULT_SPACING_INSETS = new Insets(15, 15, 15, 15);
	/**The default insets around inside container top */
	public final static Insets DEFAULT_CONTAINER_TOP_INSETS = new Insets(8, 0, 0, 0);

	
	/**
	 * These defaults are shared static instances, so changing their fields changes every
	 * AutoLayout that has not been given its own values.
	 */
	private Insets graphInsets = DEFAULT_GRAPH_INSETS;
	private Insets spacingInsets = DEFAULT_SPACING_INSETS;
	private Insets containerTopInsets = DEFAULT_CONTAINER_TOP_INSETS;

	private Dimension stepDimension = DEFAULT_STEP_DIMENSION;
	private Dimension containerDimension = DEFAULT_CONTAINER_DIMENSION;
	private Dimension containerCollapsedDimension = DEFAULT_CONTAINER_COLLAPSED_DIMENSION;
	private Dimension annotationDimension = DEFAULT_ANNOTATION_DIMENSION;
	private Dimension horizontalPoolDimension = DEFAULT_HORIZONTAL_POOL_DIMENSION;
	private Dimension verticalPoolDimension = DEFAULT_VERTICAL_POOL_DIMENSION;
	private Dimension verticalSwimlaneDimension = DEFAULT_VERTICAL_SWIMLANE_DIMENSION;
	private Dimension horizontalSwimlaneDimension = DEFAULT_HORIZONTAL_SWIMLANE_DIMENSION;

	private IContainer rootContainer;
	/**
	 * Holds nodes for steps at every nesting depth, keyed by uid; setCoordinatesOnModel reads from
	 * it, and it is never cleared, so running layout again adds to it.
	 */
	private HashMap<IUid, Node> nodeSet = new HashMap<IUid, Node>();
	
	private int layoutDirection = 16;

	public AutoLayout(IContainer rootContainer) {
		this.rootContainer = rootContainer;
	}

	/**
	 * Layout the process
	 */
	public void layout() {
		// The graph must be computed first, because it is what fills nodeSet for
		// setCoordinatesOnModel.
		this.computeAutoLayoutGraph();
		this.setCoordinatesOnModel();
	}

	// ----------------------------------------------------------------------
	// ---------------- Compute the layout graph ----------------------------
	// ----------------------------------------------------------------------
	public DirectedGraph computeAutoLayoutGraph() {
		DirectedGraph gShape = new DirectedGraph();
		gShape.setDirection(this.layoutDirection);
		gShape.setDefaultPadding(spacingInsets);
		
		//add an empty root node carrying the graph insets
		Node rootNode = new Node(null);
		// A zero-size first node carries the graph insets as its padding, so the outer margin
		// comes from padding instead of a real step.
		gShape.nodes.add(rootNode);
		rootNode.height = 0;
		rootNode.width = 0;
		rootNode.setPadding(graphInsets);

		// - Compute the size of all contained steps and insert nodes
		for (IStep child : (List<IStep>) (List) rootContainer.getChildren()) {

			Dimension dim = new Dimension(child.getSize().width,child.getSize().height);
						
			Node gNode = new Node(child);
			if ((dim != null) && (dim.width > 0) && (dim.height > 0)) {
				gNode.setSize(dim);
				
			} else {					
				if (child instanceof IPoolStep) {
					gNode.setSize(new Dimension(
							((IPoolStep)child).getParentPool().getSwimlanesSize().width, 
							((IPoolStep)child).getParentPool().getSwimlanesSize().height));
				} else {
					// A copy is used so that the node cannot change the shared step dimension.
					gNode.setSize(new Dimension(stepDimension));
				}
			}

			// sub containers need some exceptional treatment
			// (may recurse)
			if (child instanceof IContainerStep) {
				// Inner containers are laid out first, since their layout size becomes the size of
				// the node in this graph.
				DirectedGraph child_gShape = computeAutoLayoutGraph((IContainerStep)child);
				// The node built above is replaced here, so a container's stored size never
				// affects its layout size.
				gNode = new Node(child_gShape);
				// the container node gets the layout size of its child graph,
				// raised to the default size when smaller
				Dimension d = child_gShape.getLayoutSize();
				if (((IContainerStep)child).isCollapsed()) 
				{
					// If either side is too small, both sides are reset to the default, not just
					// the short one. For example, a 500 x 120 layout becomes 400 x 150.
					if (d.width<containerCollapsedDimension.width || d.height<containerCollapsedDimension.height)
						d.setSize(containerCollapsedDimension);
				}
				else 
				{
					if (d.width<containerDimension.width || d.height<containerDimension.height)
						d.setSize(new Dimension(Math.max(d.width, containerDimension.width), Math.max(d.height, containerDimension.height)));
				}
				
				gNode.setSize(d);
			}
			
			// The current x position is used as the sort value, which keeps the existing
			// left-to-right order among steps.
			gNode.sortValue = child.getLocation().x;
			gShape.nodes.add(gNode);
			nodeSet.put(child.getUid(),gNode);
		}
		// add edges
		List<ITransition> oldEdges = rootContainer.listTransitions();
		for (ITransition tar : oldEdges) 
		{
			// Only transitions owned by this container are kept; the root container must be both
			// an IStep and an IContainerStep for these casts to work.
			if (((IContainerStep)tar.getParentContainer()).getUid().equals(((IStep) rootContainer).getUid())) 
			{ 
				Node source = nodeSet.get(tar.getSource().getUid());
				Node target = nodeSet.get(tar.getTarget().getUid());	
				// An edge is skipped when either end has no node, for example when it links to a
				// step outside the laid-out children.
				if ((source!=null) && (target!=null))
					gShape.edges.add(new Edge(source, target));
			}
		}
		//add anotations
		List<IAnnotationFlow> annotationFlows = rootContainer.listAnnotationFlows();
		for (IAnnotationFlow taa : annotationFlows) 
		{
			if (((IContainerStep)taa.getParentContainer()).getUid().equals(((IStep) rootContainer).getUid()))
			{
				Node source = nodeSet.get(taa.getSource().getUid());
				Node target = nodeSet.get(taa.getTarget().getUid());
				if ((source!=null) && (target!=null))
					gShape.edges.add(new Edge(source, target));
			}
		}

		DirectedGraphLayout dglb = new DirectedGraphLayout();

		dglb.visit(gShape);
		return gShape;
	}

	// ----------------------------------------------------------------------
	// ---------------- Compute the layout CONTAINER graph ------------------
	// ----------------------------------------------------------------------
	private DirectedGraph computeAutoLayoutGraph(IContainerStep containerStep) {
		DirectedGraph gShape = new DirectedGraph();
		gShape.setDirection(this.layoutDirection);
		gShape.setDefaultPadding(spacingInsets);
		
		//add an empty root node carrying the container top insets
		Node rootNode = new Node(null);
		gShape.nodes.add(rootNode);
		rootNode.height = 0;
		rootNode.width = 0;
		rootNode.setPadding(containerTopInsets);
		
		// - Compute the size of all contained steps and insert nodes
		for (IStep child : (List<IStep>) (List) containerStep.getChildren()) {
			Dimension dim = new Dimension(child.getSize().width, child.getSize().height);
			Node gNode = new Node(child);
			if ((dim != null) && (dim.width > 0) && (dim.height > 0)) {
				gNode.setSize(dim);
				
			} else {
				if (child instanceof IPoolStep) {
					gNode.setSize(new Dimension(
							((IPoolStep)child).getParentPool().getSwimlanesSize().width, 
							((IPoolStep)child).getParentPool().getSwimlanesSize().height));
				} else {
					gNode.setSize(new Dimension(stepDimension));
				}
			}

			// sub containers need some exceptional treatment
			// (may recurse)
			if (child instanceof IContainerStep) {
				DirectedGraph child_gShape = computeAutoLayoutGraph((IContainerStep)child);
				gNode = new Node(child_gShape);
				// the container node gets the layout size of its child graph,
				// raised to the default size when smaller
				Dimension d = child_gShape.getLayoutSize();

				if (((IContainerStep)child).isCollapsed()) 
				{
					if (d.width<containerCollapsedDimension.width || d.height<containerCollapsedDimension.height)
						d.setSize(containerCollapsedDimension);
				}
				else 
				{
					if (d.width<containerDimension.width || d.height<containerDimension.height)
						d.setSize(new Dimension(Math.max(d.width, containerDimension.width), Math.max(d.height, containerDimension.height)));
				}
				gNode.setSize(d);
			}
			gNode.sortValue = child.getLocation().x;
			gShape.nodes.add(gNode);
			nodeSet.put(child.getUid(),gNode);
		}
		// add edges
		List<ITransition> transitions = containerStep.listTransitions();
		for (int i = 0; i < transitions.size(); i++) {
            ITransition tar = transitions.get(i);
			Node source = nodeSet.get(tar.getSource().getUid());
			Node target = nodeSet.get(tar.getTarget().getUid());
			if ((source!=null) && (target!=null))
				gShape.edges.add(new Edge(source, target));
		}
		
		//add annotations
		List<IAnnotationFlow> flows = containerStep.listAnnotationFlows();
		for (int i=0; i< flows.size(); i++)
		{
			IAnnotationFlow tar = flows.get(i);
			Node source = nodeSet.get(tar.getSource().getUid());
			Node target = nodeSet.get(tar.getTarget().getUid());
			if ((source!=null) && (target!=null))
				gShape.edges.add(new Edge(source, target));
		}

		DirectedGraphLayout dglb = new DirectedGraphLayout();
		dglb.visit(gShape);
		return gShape;
	}

	// ----------------------------------------------------------------------
	// ---------------- Set coordinate to Modeler Model ---------------------
	// ----------------------------------------------------------------------	
	protected void setCoordinatesOnModel() {
		// Steps are looked up by uid in the master map; if a uid is missing, the entity is null
		// and its location is never set.
		Map masterStepsMap = rootContainer.getMasterStepsMap();
		Iterator<IUid> iter = nodeSet.keySet().iterator();
		while (iter.hasNext()) {
			IUid key = iter.next();

			Node node = nodeSet.get(key);
			IStep entity = (IStep) masterStepsMap.get(key);
			
			// timer and error event steps keep their location
			if (!(entity instanceof ITimerEventStep) && !(entity instanceof IErrorEventStep)) {
				entity.setLocation(new Point(node.x, node.y));
				// Only containers are resized, because their size comes from their inner layout;
				// ordinary steps keep their own size.
				if (entity instanceof IContainerStep) {
					entity.setSize(new Dimension(node.width, node.height));
				}
			}
		}
	}

	// --------------------------------------------------------------------------
	// ------------------ Debug methods -----------------------------------------
	// --------------------------------------------------------------------------
	public void printModelerNodes(Map<IUid, IStep> masterStepsMap) {
		Iterator<IUid> iter = masterStepsMap.keySet().iterator();
		while (iter.hasNext()) {
			IUid key = iter.next();
			IStep s = masterStepsMap.get(key);
			System.out.println("s.name: " + s.getName() + " s.x "
					+ s.getLocation().x + " s.y: " + s.getLocation().y);
		}
	}

	public int getLayoutDirection() {
		return layoutDirection;
	}

	/**
	 * The value is passed unchanged to DirectedGraph.setDirection for every graph built after this
	 * call.
	 */
	public void setLayoutDirection(int layoutDirection) {
		this.layoutDirection = layoutDirection;
	}

	/**
	 * Returns the steps dimension
	 * @return the Dimension
	 */
	public Dimension getStepDimension() {
		return stepDimension;
	}

	/**
	 * Sets the steps dimension
	 * @param stepDimension the Dimension to set
	 */
	public void setStepDimension(Dimension stepDimension) {
		this.stepDimension = stepDimension;
	}

	/**
	 * Returns the containers dimension
	 * @return the Dimension
	 */
	public Dimension getContainerDimension() {
		return containerDimension;
	}

	/**
	 * Sets the containers dimension
	 * @param containerDimension the Dimension to set
	 */
	public void setContainerDimension(Dimension containerDimension) {
		this.containerDimension = containerDimension;
	}

	/**
	 * Returns the annotation dimension
	 * @return the Dimension
	 */
	public Dimension getAnnotationDimension() {
		return annotationDimension;
	}

	/**
	 * Sets the annotation dimension
	 * @param annotationDimension the Dimension to set
	 */
	public void setAnnotationDimension(Dimension annotationDimension) {
		this.annotationDimension = annotationDimension;
	}

	/**
	 * Returns the horizontal pool dimension
	 * @return the Dimension
	 */
	public Dimension getHorizontalPoolDimension() {
		return horizontalPoolDimension;
	}

	/**
	 * Sets the horizontal pool dimension
	 * @param horizontalPoolDimension the Dimension to set
	 */
	public void setHorizontalPoolDimension(Dimension horizontalPoolDimension) {
		this.horizontalPoolDimension = horizontalPoolDimension;
	}

	/**
	 * Returns the vertical pool dimension
	 * @return the Dimension
	 */
	public Dimension getVerticalPoolDimension() {
		return verticalPoolDimension;
	}

	/**
	 * Sets the vertical pool dimension
	 * @param verticalPoolDimension the Dimension to set
	 */
	public void setVerticalPoolDimension(Dimension verticalPoolDimension) {
		this.verticalPoolDimension = verticalPoolDimension;
	}

	/**
	 * Returns the vertical swimlane dimension
	 * @return the Dimension
	 */
	public Dimension getVerticalSwimlaneDimension() {
		return verticalSwimlaneDimension;
	}

	/**
	 * Sets the vertical swimlane dimension
	 * @param verticalSwimlaneDimension the Dimension to set
	 */
	public void setVerticalSwimlaneDimension(Dimension verticalSwimlaneDimension) {
		this.verticalSwimlaneDimension = verticalSwimlaneDimension;
	}

	/**
	 * Returns the horizontal swimlane dimension
	 * @return the Dimension
	 */
	public Dimension getHorizontalSwimlaneDimension() {
		return horizontalSwimlaneDimension;
	}

	/**
	 * Sets the horizontal swimlane dimension
	 * @param horizontalSwimlaneDimension the Dimension to set
	 */
	public void setHorizontalSwimlaneDimension(
			Dimension horizontalSwimlaneDimension) {
		this.horizontalSwimlaneDimension = horizontalSwimlaneDimension;
	}

	/**
	 * Returns the graph insets
	 * @return the Insets
	 */
	public Insets getGraphInsets() {
		return graphInsets;
	}

	/**
	 * Sets to the graph the insets
	 * @param graphInsets the Insets to set
	 */
	public void setGraphInsets(Insets graphInsets) {
		this.graphInsets = graphInsets;
	}

	/**
	 * Returns the spacing insets
	 * This value is the insets around each steps
	 * @return the Insets
	 */
	public Insets getSpacingInsets() {
		return spacingInsets;
	}

	/**
	 * Sets the spacing insets
	 * This value is the insets around each steps
	 * @param spacingInsets the Insets to set
	 */
	public void setSpacingInsets(Insets spacingInsets) {
		this.spacingInsets = spacingInsets;
	}

	/**
	 * Returns the container top insets
	 * This value is the insets inside container top
	 * @return the Insets
	 */
	public Insets getContainerTopInsets() {
		return containerTopInsets;
	}

	/**
	 * Sets the container top insets
	 * This value is the insets inside container top
	 * @param containerTopInsets the Insets to set
	 */
	public void setContainerTopInsets(Insets containerTopInsets) {
		this.containerTopInsets = containerTopInsets;
	}
	
}
