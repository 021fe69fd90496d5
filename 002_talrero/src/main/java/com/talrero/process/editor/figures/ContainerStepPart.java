/*
 * Draws a container step of a process diagram and keeps it in step with its model, in one of two
 * forms. Expanded, it shows a container figure whose layered contents pane holds the child steps,
 * connections and labels. Collapsed, it shows an image figure with marker overlays. createFigure
 * builds a stack-layout composite and picks the form from the model's collapsed flag.
 * propertyChange handles model events: it swaps forms through setCollapsed, enforces a minimum
 * size, moves boundary events and rescales connection endpoints. The private collapsed field
 * records which form is currently built, so the swap runs only when the model flag differs from
 * it.
 */
package com.talrero.process.editor.figures;

import com.softwareag.process.common.model.ILink;
import com.softwareag.process.common.model.IParent;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.actions.ContainerCollapseAction;
import com.talrero.process.editor.commands.EfficientConnectionPathCommand;
import com.talrero.process.editor.policies.ContainerHighlightEditPolicy;
import com.talrero.process.editor.policies.ContainerLayoutEditPolicy;
import com.talrero.process.editor.policies.ContainerResizableEditPolicy;
import com.talrero.process.editor.policies.ContainerStepEditPolicy;
import com.talrero.process.editor.properties.ContainerStepPropertySource;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.ILabelLayout;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;
import com.talrero.sc.eclipse.graph.parts.FreeformLayoutPart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.CompoundSnapToHelper;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToGuides;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.SnapFeedbackPolicy;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.IPropertySource;

public class ContainerStepPart extends AbstractStepPart {

	/**
	 * Expanded figure, created in createBaseFigure and kept while collapsed, because
	 * getContentPane, disposeColor and several property handlers read it in both states.
	 */
	ContainerStepFigure containerFigure;
	/**
	 * Collapsed image figure; addCollapsedContents replaces it with a new image figure each time,
	 * carrying over the previous bounds.
	 */
	Figure imageFigure;

	/**
	 * Created lazily by getMouseListener as a single instance, so the remove-then-add calls in
	 * addCollapsedContents and configureExpandedFigure find the same object and never register it
	 * twice.
	 */
	private MouseListener mouseListener;
	protected int mouseLocation = 0;
	/**
	 * Form currently built into the figure; set in createFigure and compared with the model flag
	 * in setCollapsed to skip a rebuild when nothing changed.
	 */
	private boolean collapsed = false;
	/**
	 * Disposed in deactivate through disposeFont when non-null.
	 */
	private Font font;
	/**
	 * Pixels taken off the container width in truncateName before the name is fitted; truncateName
	 * subtracts a further 10 on top of this.
	 */
	private int rightCornerEasement = 30;
	/**
	 * Set by canCollapse to the name of a swimlane that holds the container's top-left corner, and
	 * inserted into the confirmation dialog in collapseOrExpand.
	 */
	private String collapseSwimlaneActorName;

	/**
	 * the tooltip figure
	 */
	protected IFigure _toolTip;

	/** tooltip's font */
	protected static Font tooltipFont;


	/**
	 * Sets the border on the tooltip
	 */
	protected static Border TOOLTIP_BORDER = new MarginBorder(0, 2, 1, 0);
	/**
	 * The container figure's border, captured in configureExpandedFigure; used while expanded for
	 * collapse-image hit tests and for name, loop and compensation markers.
	 */
	private CollapsableLeafBorder collapseBorder;


	   /**
	    * Constructor
	    * @param bpdFactory
	    */
	public ContainerStepPart(IBpdFactory bpdFactory)
	{
		// The factory is kept by the superclass and later handed to the layout and container edit
		// policies in createEditPolicies.
		super(bpdFactory);
	}

	public ContainerStepPart getEditPart()
	{
		// Returns this part; used where an explicit reference is needed, such as constructing
		// ContainerCollapseAction.
		return this;
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#deactivate()
	 */
	@Override
	public void deactivate()
	{
		// The isActive guard makes a second deactivate call do nothing, so the font and colours
		// are disposed only once; the superclass deactivation runs before the resources are
		// released.
		if (isActive())
		{
			super.deactivate();
			disposeFont();
			disposeColor();
		}
	}

	@Override
	/**
	 * Configures the created figure for Expanded or Collapsed ContainerStepPart according to it's state.
	 */
	protected IFigure createFigure()
	{
		// Assigns the inherited figure field; the stack layout overlays the base figure and, when
		// collapsed, the label container in the same bounds.
		figure = new CompositeFigure();
		figure.setLayoutManager(new StackLayout());
		// Must run before getBaseFigure, which returns containerFigure when expanded; when
		// collapsed, addCollapsedContents replaces the base figure with the image figure
		// afterwards.
		createBaseFigure();
		((CompositeFigure)figure).setBaseFigure((Figure)getBaseFigure());
		
		// Synchronising the private flag here makes a later setCollapsed call with the same value
		// return early instead of rebuilding.
		if (isCollapsed())
		{
			collapsed = true;
			addCollapsedContents(figure);
		}
		else
		{
			collapsed = false;
			configureExpandedFigure(figure);
		}
		// Runs after the base figure exists because addFigureListeners attaches its listeners to
		// containerFigure.
		addFigureListeners();
		return figure;
	}

	@Override
	public IFigure createBaseFigure()
	{
		// A new container figure per call; its border gets the full, untruncated name, whereas
		// later label events store a name truncated to the width.
		containerFigure = new ContainerStepFigure(getIContainerStep());
		containerFigure.getBorder().setTruncatedName(getIContainerStep().getName());
		return containerFigure;
	}

	@Override
	public IFigure getBaseFigure()
	{
		// Decides by the model flag, not the private field, so during a swap it can already report
		// the new form before setCollapsed has rebuilt the figure.
		if (isCollapsed())
		{
			return imageFigure;
		}
		else
		{
			return containerFigure;
		}
	}


	/**
	 * Checks whether the container can be collapsed. An expanded container inside a pool can only
	 * be collapsed without asking when its bounds lie entirely within one swimlane, that is when
	 * all four corners are inside that swimlane. Otherwise the name of the swimlane containing its
	 * top left corner is remembered for the confirmation message.
	 * 
	 * @return true if the container fits into a swimlane, is not in a pool or is collapsed
	 */
	private boolean canCollapse()
	{
	
		// Stays true unless the container is expanded and its parent is a pool; only that case is
		// checked against the swimlanes.
		boolean canCollapse = true;
		
		if (!isCollapsed() && getEditPart().getParent() instanceof PoolEditPart)
		{
			canCollapse = false;
			
			PoolEditPart poolPart = (PoolEditPart) getEditPart().getParent();
			SwimlaneFigures swimlaneFigures = poolPart.getSwimlanesFigure();
			
			Rectangle containerRect = containerFigure.getClientArea().getCopy();
			// Rectangle built from the model location and size, which are relative to the pool.
			containerRect = new Rectangle(new Point(getIContainerStep().getLocation().x, getIContainerStep().getLocation().y),
					 					  new Dimension(getIContainerStep().getSize().width, getIContainerStep().getSize().height));
			
			
			if (isCollapsed())
			{
				containerRect.setSize(imageFigure.getClientArea().getCopy().getSize());
			}
			
			// Moves the top-left corner out by 2 and shrinks the size by 4. Example: location
			// (100,50), size 200x80 becomes (98,48) 196x76, with corners (98,48) and (294,124)
			// instead of (300,130).
			containerRect = new Rectangle(containerRect.x -2, containerRect.y -2, containerRect.width -4, containerRect.height -4);
			// Translate to reconstruct part's global location
			Rectangle poolFigRect = poolPart.getPoolFigure().getBounds().getCopy();
			containerRect.translate(poolFigRect.getTopLeft());

			
			// Stops at the first swimlane that holds all four corners; with no such lane the
			// result stays false.
			List<SwimlaneFigure> swimlanes = swimlaneFigures.getChildren();
			for (int i=0; i<swimlanes.size(); i++)
			{
				SwimlaneFigure sl = swimlanes.get(i);
			
				Rectangle swimlaneRect = sl.getClientArea().getCopy();
				// Draw2d's contains includes the left and top edges and excludes the right and
				// bottom ones, so a corner lying exactly on a lane's right or bottom edge counts
				// as outside.
				if (swimlaneRect.contains(containerRect.getTopLeft())	&& 
						swimlaneRect.contains(containerRect.getTopRight()) 	&&
						swimlaneRect.contains(containerRect.getBottomLeft())&&
						swimlaneRect.contains(containerRect.getBottomRight()))
				{
					canCollapse = true;
					break;
				}
				// Runs only for lanes that did not fully contain the container, and a later
				// matching lane overwrites an earlier one; with no matching lane the field keeps
				// its previous value.
				if (swimlaneRect.contains(containerRect.getTopLeft()))
				{
					collapseSwimlaneActorName = sl.getModel().getName();
				}
			}
		}
	
		return canCollapse;
	}


	/**
	 * Returns the listener that collapses or expands the container when the collapse image of
	 * the border (expanded) or the marker of the image figure (collapsed) is pressed.
	 * 
	 * @return the mouseListener
	 */
	protected MouseListener getMouseListener()
	{
		// Built on first use and reused afterwards.
		if (mouseListener == null)
			{
	        	mouseListener = new MouseListener()
	    	    {
	    	    	/* (non-Javadoc)
	    	    	 * Does not do anything in terms of mouse click but is required to by MouseListener
	    	    	 * @see org.eclipse.draw2d.MouseListener#mouseDoubleClicked(org.eclipse.draw2d.MouseEvent)
	    	    	 */
	    	        public void mouseDoubleClicked(MouseEvent me) { }

	    	        /* (non-Javadoc)
	    	         * Does not do anything in terms of mouseRelease but is required to by MouseListener
	    	         * @see org.eclipse.draw2d.MouseListener#mouseReleased(org.eclipse.draw2d.MouseEvent)
	    	         */
	    	        public void mouseReleased( MouseEvent me) { }
	    	       
	    	        /* (non-Javadoc)
	    	         * Collapses or expands the container when the collapse marker is hit.
	    	         * @see org.eclipse.draw2d.MouseListener#mousePressed(org.eclipse.draw2d.MouseEvent)
	    	         */
	    	        public void mousePressed(MouseEvent me) 
	    	        {
	    	     		// Location of the press as delivered by draw2d, passed unchanged to the
	    	     		// hit tests below.
	    	     		Point mouseLoc = me.getLocation();
	    	    	
	    	    		// Collapsed, only a press on the image figure's marker toggles; expanded,
	    	    		// only a press on the border's collapse image toggles. Presses elsewhere
	    	    		// are ignored here.
	    	    		if(isCollapsed())
	    	    		{
	    		    		if(((InvokeStepImageFigure)imageFigure).isPointOnMarker(mouseLoc))
	    		    		{
	    		    			collapseOrExpand();
	    		    		}
	    	    		}
	    				else if(collapseBorder.isPointInCollapseImage(mouseLoc.x,mouseLoc.y))
	    				{
	    					collapseOrExpand();
	    				}
	    			}
	    	    };
			}
		return mouseListener;
	}
	
	
    protected DrawerBorder getDrawerBorder()
	{
		// Same border object that configureExpandedFigure stores in collapseBorder.
		return containerFigure.getBorder();
	}

	
    public ContainerStepFigure getContainerFigure()
	{
		return containerFigure;
	}
	
	/**
	 * Return the IContainerStep model for this container.
	 * @return
	 */
	private IContainerStep getIContainerStep()
	{
		// The model of this part must be an IContainerStep; every helper that reads container data
		// goes through this cast.
		return  (IContainerStep)getModel();  
	}

	/**
	 * Recursively collect all the outputs from this Container or any contained Containers. Outputs
	 * from all contained steps are collected.
	 * 
	 * @param editPart the EditPart to collect outputs from
	 * @param dataItemList the list the outputs are added to
	 * @return List of ILogicalDataItem's
	 */
	public List<ILogicalDataItem> collectContainerOutputs(EditPart editPart, List<ILogicalDataItem> dataItemList){
		// Depth-first walk over child edit parts. Container parts are tested first because they
		// are also AbstractStepParts, so nested containers are recursed into rather than asked for
		// outputs themselves.
		List children = editPart.getChildren();
		for (int i=0; i<children.size(); i++) {
			Object o = children.get(i);
			if (o instanceof ContainerStepPart) {
				collectContainerOutputs((EditPart)o, dataItemList);
			}
			else if (o instanceof AbstractStepPart) {
				IStep stepModel = (IStep)((AbstractStepPart)o).getModel();
				if (stepModel instanceof IOutputProvider) {
					List<ILogicalDataItem> outputs = ((IOutputProvider)stepModel).listOutputLogicalData();
					for(int j = 0; j < outputs.size(); j++){
						ILogicalDataItem output = outputs.get(j);
						// Equality test keeps each output once, in first-seen order, even when
						// several steps share it.
						if (!dataItemList.contains(output))
							dataItemList.add(output);
					}
				}
			}
		}
		// Returns the same list the caller passed in, now extended.
		return dataItemList;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies()
	{
		// An exception from any installation is printed, and the policies after the failing one
		// are not installed.
		try{
			super.createEditPolicies();
			// The layout policy is built around the content pane's layout manager, which must be
			// an XYLayout; otherwise the cast fails and falls into the catch below.
			installEditPolicy(EditPolicy.LAYOUT_ROLE, new ContainerLayoutEditPolicy((XYLayout) getContentPane().getLayoutManager(), bpdFactory));
			// Give feedback for selection
			installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new ContainerHighlightEditPolicy());
			installEditPolicy(EditPolicy.CONTAINER_ROLE, new ContainerStepEditPolicy(bpdFactory));
			installEditPolicy("Snap Feedback", new SnapFeedbackPolicy()); //$NON-NLS-1$
			installEditPolicy("resizePolicy", new ContainerResizableEditPolicy());
		}
		catch(Exception e){
			e.printStackTrace(System.out);
		}
	}

	/* (non-Javadoc)
	 * Return a list of IStep and StepLabelModel objects, followed by the inputs/outputs,
	 * step uids, annotations and transition labels that are shown.
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
	 */
	public List getModelChildren()
	{
		// With no model children while collapsed, a refresh removes every child edit part.
		if (isCollapsed())
			return Collections.EMPTY_LIST;
		else {
		    List<Object> children = new ArrayList<Object>();
		    List<IStep> timers = new LinkedList<IStep>(); 
		    List<IStep> others = new LinkedList<IStep>(); 
		    List<StepLabelModel> labels = new LinkedList<StepLabelModel>(); 
		    for (Object o: ((IParent) getModel()).getChildren()) {
		        // Boundary events (interrupting or not) are held apart so they are added after the
		        // ordinary steps and are drawn above them.
		        if (o instanceof IEvent && (((IEvent)o).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
		        		 || ((IEvent)o).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
		            timers.add((IStep)o);
		        else {
		            others.add((IStep)o);
			        // A label model is added for a non-container step when the diagram does not
			        // use BPMN style, for any event that is not an invoke-receive step, for any
			        // gateway, and for a collapsed nested container in non-BPMN style.
			        if ((!getIContainerStep().getBusinessProcessDiagram().useBPMNStyle() && !(o instanceof IContainerStep)) ||
			            (o instanceof IEvent && !(o instanceof IInvokeReceiveStep)) ||
			            (o instanceof IGatewayStep) ||
			            (!getIContainerStep().getBusinessProcessDiagram().useBPMNStyle() && 
			                    (o instanceof IContainerStep && ((IContainerStep)o).isCollapsed())))
			        	labels.add(new StepLabelModel((IStep)o));
		        }
		    }
	
		    // Construct the work list with Correct Drawing Order - steps then Timers, and labels on the top.		    
		    children.addAll(others);
		    // Order of this list is the child index order and so the drawing order: other steps,
		    // then boundary events, then labels on top.
		    children.addAll(timers);
		    children.addAll(labels);
		    
			// The root edit part must be a DesignerScalableFreeformRootEditPart; its flags decide
			// which optional children are listed.
			if (((DesignerScalableFreeformRootEditPart)this.getRoot()).isShowInputsOutputs()){
				// Inputs and outputs are flattened from every list in the map, in the map's
				// iteration order.
				Collection<List<IInputOutput>> ios = getIContainerStep().getInputOutputMap().values();
				for (Iterator<List<IInputOutput>> iter = ios.iterator(); iter.hasNext();) {
					List<IInputOutput> list = iter.next();
					for (Iterator<IInputOutput> iter2 = list.iterator(); iter2.hasNext();) {
						IInputOutput io = iter2.next();
						children.add(io);
					}
				}
			}
			if (((DesignerScalableFreeformRootEditPart)this.getRoot()).isShowStepUid()){
				// One uid model per step of this container, built new on each call.
				for (IStep step : getIContainerStep().listSteps()) {
					children.add(new StepUidModel(step));					
				}
			}
			
			if (((DesignerScalableFreeformRootEditPart) this.getRoot()).isShowAnnotations()) {
				children.addAll(((IContainer) this.getModel()).listAnnotations());
			}
			// Annotation nodes are always listed, unlike annotations, which depend on the
			// show-annotations flag.
			children.addAll(((IContainer)this.getModel()).listAnnotationNodes());
			for (ITransition transition : ((IContainer)this.getModel()).listTransitions()) {
			    // Each transition contributes its label layout, which addChildVisual places using
			    // the layout's location and size.
			    children.add(transition.getLabelLayout());
			}
			
			return children;
		}
	}
	
	protected void refreshVisuals()
	{
		// Delegates unchanged to the superclass.
		super.refreshVisuals();
	}
	
	public void performRequest(Request req)
	{
		// Direct edit goes to the superclass; an open request runs the collapse action only when
		// collapsed; any other request type is ignored.
		if(req.getType() == REQ_DIRECT_EDIT)
			super.performRequest(req);
		else if (req.getType() == REQ_OPEN) {
			if (isCollapsed()) {
				ContainerCollapseAction action = new ContainerCollapseAction(this.getEditPart());
				action.run();
			}
		}

	}
    
    public void propertyChange(PropertyChangeEvent evt)
    {
		// Collapse toggle: the old bounds are captured before the swap so the connection handling
		// below can choose between rerouting and rescaling.
		if (evt.getPropertyName().equals("isCollapsed")) {
			Point oldStepLoc = figure.getBounds().getLocation().getCopy();
			Dimension oldStepSize = figure.getBounds().getSize().getCopy();
			Rectangle oldStepRect = new Rectangle(oldStepLoc, oldStepSize);

			// Rebuilds the figure contents only if the model flag differs from the form currently
			// built.
			setCollapsed(isCollapsed());
			refreshVisuals();

			Point loc = figure.getBounds().getLocation().getCopy();
			// New size comes from the model node rather than the figure, which has not been laid
			// out yet.
			Dimension stepSize = new Dimension(getNode().getSize().width, getNode().getSize().height);

			// a collapsed container may have a model size of -1,-1; use the image figure's size then.
			figure.setSize(stepSize);
			// A collapsed container whose model size is -1,-1 takes the image figure's client size
			// instead.
			if (stepSize.equals(new Dimension(-1, -1)) && isCollapsed())
				stepSize = imageFigure.getClientArea().getSize().getCopy();

			// new Collapse Default
			if (stepSize.equals(new Dimension(0, 0)))
			{
				// A zero size falls back to the default collapsed dimension, whichever form is now
				// shown.
				stepSize = new Dimension(IModelerConstants.DEFAULT_CONTAINER_COLLAPSED_DIMENSION.width,
						IModelerConstants.DEFAULT_CONTAINER_COLLAPSED_DIMENSION.height);
			}

			// remember the collapsed size in the model
			if (isCollapsed()) {
				((IContainerStep)this.getStepModel()).setCollapsedSize(
						new com.softwareag.process.common.geometry.Dimension(stepSize.width, stepSize.height));
			}

			Rectangle rect = new Rectangle(loc, stepSize);
			// Asks the update manager to process the region now, so the rebuilt figure is laid out
			// and painted before the connections are adjusted.
			figure.getUpdateManager().performUpdate(rect);
			// making sure the Boundary Steps follow the parent step
			ProcessEditorUtils.resetBoundaryEventPosition(rect, this.getStepModel());

			// if the old figure had no size recompute the connection paths, otherwise scale the endpoints.
			if (oldStepSize.equals(new Dimension(0, 0))) {
				// An old size of 0,0 gives no geometry to scale from, so every attached connection
				// path is recomputed; otherwise endpoints are rescaled proportionally from the old
				// size to the new one.
				runTransitionResetCommand(this);
			}
			else{
				recalculateTransitionEndpoints(oldStepSize, stepSize);
			}
			// Listeners are attached again after the swap.
			addFigureListeners();
			// Bring the container figure and its boundary events to the front.
			if (getParent() instanceof FreeformLayoutPart)
				((FreeformLayoutPart) getParent()).bringToFront(this);
			else if (getParent() instanceof ContainerStepPart) {
				((ContainerStepPart) getParent()).bringToFront(this);
			}
                        // Boundary event parts are looked up in the viewer's registry and brought
                        // to the front after the container, so they stay drawn above it.
                        Map registry = getViewer().getEditPartRegistry();
            		for (IStep boundaryEvent : getIContainerStep().getBoundaryEvents().values())
            		{
            			EditPart bePart = (EditPart) registry.get(boundaryEvent);

            			if (getParent() instanceof FreeformLayoutPart) {
            				((FreeformLayoutPart) getParent()).bringToFront(bePart);
            			} else if (getParent() instanceof ContainerStepPart) {
            				((ContainerStepPart) getParent()).bringToFront(bePart);
            			}
            		}
        }
		else if (evt.getPropertyName().equals("label") || evt.getPropertyName().contains("font")
				|| evt.getPropertyName().contains("Font")) {
			// Only the expanded border shows a name, so a collapsed container just refreshes; the
			// name is truncated to fit the current width.
			if (!isCollapsed()) {
				collapseBorder.setTruncatedName(truncateName(getIContainerStep().getName()));
			}
			refreshVisuals();
			figure.repaint();
    }
                else if (evt.getPropertyName().equals("location")) {
                        // Location change: the rectangle is built from the model location and node
                        // size, and boundary events are repositioned to follow it.
                        Point loc = new Point(getStepModel().getLocation().x, getStepModel().getLocation().y);
                        Dimension stepSize = new Dimension(getNode().getSize().width, getNode().getSize().height);
                        // Same -1,-1 rule as the collapse branch: a collapsed container uses the
                        // image figure's size.
                        if (stepSize.equals(new Dimension(-1, -1)) && isCollapsed())
                                stepSize = imageFigure.getClientArea().getSize().getCopy();
                        Rectangle rect = new Rectangle(loc, stepSize);
                        // making sure the Boundary Steps follow the parent step
                        ProcessEditorUtils.resetBoundaryEventPosition(rect, this.getStepModel());
                        refreshVisuals();
        }
		else if (evt.getPropertyName().equals("inputs")) {
			// Inputs map to target connections and outputs to source connections, so only the
			// matching side is refreshed.
			refreshTargetConnections();
        }
		else if (evt.getPropertyName().equals("outputs")) {
			refreshSourceConnections();
        }
		else if (evt.getPropertyName().equals("size"))
		{
			// Size change: only an expanded container is held to a minimum; a collapsed one goes
			// straight to the refresh and boundary update.
			if (!isCollapsed()) {
			// Preferred size of the contents pane, raised on each axis to at least the default
			// minimum container dimension.
			Dimension contentPaneSize = getContentPane()
					.getPreferredSize(
							IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.width,
							IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.height)
					.getCopy();
			contentPaneSize = new Dimension(
					Math
							.max(contentPaneSize.width,
									IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.width),
					Math
							.max(contentPaneSize.height,
									IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.height));

			Dimension containerSize = new Dimension(
					getIContainerStep().getSize().width, getIContainerStep()
							.getSize().height);
			Dimension paneSize = new Dimension(containerSize.width,
					containerSize.height);
			// Each axis of the model size is grown independently to the content size when smaller.
			// Example: model 300x150 with content 320x120 becomes 320x150.
			if (containerSize != null
					&& (containerSize.height < contentPaneSize.height || containerSize.width < contentPaneSize.width))
			{
				if (containerSize.height < contentPaneSize.height)
					paneSize.height = contentPaneSize.height;
				if (containerSize.width < contentPaneSize.width)
					paneSize.width = contentPaneSize.width;
				getIContainerStep().setSize(
						new com.softwareag.process.common.geometry.Dimension(
								paneSize.width, paneSize.height));
			}
			}
			// After any growth, boundary events are placed against the node size now held by the
			// model.
			refreshVisuals();
			Point loc = new Point(getStepModel().getLocation().x, getStepModel().getLocation().y);
			Dimension stepSize = new Dimension(getNode().getSize().width, getNode().getSize().height);
			Rectangle rect = new Rectangle(loc, stepSize);
			// making sure the Boundary Steps follow the parent step
			ProcessEditorUtils.resetBoundaryEventPosition(rect, this.getStepModel());
		} else if (evt.getPropertyName().equals("containerColor")) {
			// Colour change repaints the expanded figure before the refresh.
			containerFigure.repaint();
			refreshVisuals();
		}
		else if (evt.getPropertyName().equals("tableRow")) {
			if (!isCollapsed()) {
				// Expanded, the border shows the loop marker when the loop condition is non-null
				// with a non-empty string form; collapsed, the marker image is rebuilt instead.
				if (getIContainerStep().getLoopCondition() != null && !"".equals(getIContainerStep().getLoopCondition().toString()))
					collapseBorder.setShowLoopCondition(true);
				else
					collapseBorder.setShowLoopCondition(false);
			}
			else
				setMarkersOverlay();
			
			refreshVisuals();
			figure.repaint();
		}
		else if (evt.getPropertyName().equals("timeout")) {
			// Timeout marker on the container border is shown only for a timeout value above zero;
			// this branch updates the border in both forms.
			if (getIContainerStep().getTimeout().getTimeoutValue() > 0)
				containerFigure.getBorder().setShowTimeout(true);
			else
				containerFigure.getBorder().setShowTimeout(false);
			refreshVisuals();
		}
		else if (evt.getPropertyName().equals("stepLock")) {
			// Lock image follows the model's step lock state.
			containerFigure.getBorder().setShowStepLockImage(((IStep)this.getModel()).getStepLock());
			refreshVisuals();
			figure.repaint();
		}
		else if (evt.getPropertyName().equals("isCompensating")) {
			// Expanded, the new value must be a Boolean and drives the compensation marker;
			// collapsed, the marker image is rebuilt from the model.
			if (!isCollapsed())
				collapseBorder.setShowCompensationMarker((Boolean)evt.getNewValue());
			else
				setMarkersOverlay();
			
			refreshVisuals();
			figure.repaint();
		}
		else if (evt.getPropertyName().endsWith("HandlerStep")) {
			// Handler flags are true only when the event's new value equals this step, so when
			// another step becomes the handler, this container's flag is cleared.
			boolean handlerStep=false;
			if (evt.getNewValue() != null && evt.getNewValue().equals(getStepModel()))
				handlerStep=true;
			if (evt.getPropertyName().equals("cancelHandlerStep")) {
				containerFigure.getBorder().setCancelHandler(handlerStep);
			}
			else if (evt.getPropertyName().equals("errorHandlerStep")) {
				containerFigure.getBorder().setErrorHandler(handlerStep);
			}
			else if (evt.getPropertyName().equals("timeoutHandlerStep")) {
				containerFigure.getBorder().setTimeoutHandler(handlerStep);
			}
			// Rebuilds the collapsed handler overlay; it returns at once while expanded.
			setProcessHandlerOverlay();
			
			refreshVisuals();
			figure.repaint();
		}
		
		// Tested apart from the chain above, so a child change is handled whatever other branch
		// ran.
		if ("Children".equals(evt.getPropertyName())) {
			// if there are breakpoints set on a removed step, remove them
			if (evt.getNewValue() == null && evt.getOldValue() instanceof IStep) {
				// A child removal is an event with a null new value and the removed IStep as the
				// old value; breakpoints set on that step are deleted.
				IStep step = (IStep)evt.getOldValue();
				String stepID = step.getUid().toString();
				String modelID = step.getParentContainer().getBusinessProcessDiagram().getProcessId();
				IBreakpointManager bpmgr = DebugPlugin.getDefault().getBreakpointManager();
				// Only breakpoints of this editor's debug model are examined.
				IBreakpoint[] breakpoints = bpmgr.getBreakpoints("com.talrero.process.editor.debug.breakpoints"); //$NON-NLS-1$
				try {
					for (int i = 0; i < breakpoints.length;  i++) {
						IMarker marker = breakpoints[i].getMarker();
						String bpStepID = (String)marker.getAttribute("stepID"); //$NON-NLS-1$
						String bpModelID = (String)marker.getAttribute("modelID"); //$NON-NLS-1$
						// A breakpoint is removed only when both its step id and model id match;
						// removal also deletes its marker.
						if (stepID.equals(bpStepID) && modelID.equals(bpModelID)) {
								bpmgr.removeBreakpoint(breakpoints[i], true);
						}	
					}
				}
				catch (CoreException e) {
					// A failure reading any marker ends the loop at that breakpoint and is logged.
					ProcessEditorPlugin.log(e);
				}
			}

			// Rebuilds child edit parts from getModelChildren, dropping the removed step's part.
			refreshChildren();
	}
}

	private void resetTransitionsOnMove(PropertyChangeEvent evt)
	{
		// The event values must be the model's geometry Points. The move delta is added to both
		// endpoints of every transition of this container. Example: a move from (10,20) to (40,25)
		// gives delta (30,5), so an endpoint at (100,100) becomes (130,105).
		com.softwareag.process.common.geometry.Point oldPt = (com.softwareag.process.common.geometry.Point)evt.getOldValue();
		com.softwareag.process.common.geometry.Point newPt = (com.softwareag.process.common.geometry.Point)evt.getNewValue();

		Point ptDiff = new Point((newPt.x - oldPt.x), (newPt.y - oldPt.y));
		List<String> processedContainers = new LinkedList<String>();

		IConnectionLine t = null;
		// Move the transitions of this container
		for (Iterator iter = ((IContainerStep)this.getStepModel()).listTransitions().iterator(); iter.hasNext();) {
			t = (IConnectionLine)iter.next();

		    // Adjust the source locations
			Point oldLoc = new Point(t.getSourceLocation().x, t.getSourceLocation().y);
			int x = oldLoc.x + ptDiff.x;
			int y = oldLoc.y + ptDiff.y;
			t.setSourceLocation(x, y);
			// Adjust the target locations
			oldLoc = new Point(t.getTargetLocation().x, t.getTargetLocation().y);
			x = oldLoc.x + ptDiff.x;
			y = oldLoc.y + ptDiff.y;
			t.setTargetLocation(x, y);
		}
		// Nested containers get the same delta through the overload, recursively to any depth.
		for (IStep child : ((IContainerStep)this.getStepModel()).listSteps()) {
			if (child instanceof IContainerStep) {
				 resetTransitionsOnMove(evt, (IContainerStep)child);
				 processedContainers.add(child.getUid().getValue());
			}
		}
	}

	private void resetTransitionsOnMove(PropertyChangeEvent evt, IContainerStep step)
	{
		// Same shift applied to a nested container, except that endpoints equal to (-1,-1) are
		// left as they are.
		com.softwareag.process.common.geometry.Point oldPt = (com.softwareag.process.common.geometry.Point)evt.getOldValue();
		com.softwareag.process.common.geometry.Point newPt = (com.softwareag.process.common.geometry.Point)evt.getNewValue();

		Point ptDiff = new Point((newPt.x - oldPt.x), (newPt.y - oldPt.y));
		List<String> processedContainers = new LinkedList<String>();

		IConnectionLine t = null;
		// Move the transitions of the given container
		for (Iterator iter = step.listTransitions().iterator(); iter.hasNext();) {
			t = (IConnectionLine)iter.next();

		    // Adjust the source locations
			Point oldLoc = new Point(t.getSourceLocation().x, t.getSourceLocation().y);
			if (!oldLoc.equals(new Point(-1,-1))) {
				int x = oldLoc.x + ptDiff.x;
				int y = oldLoc.y + ptDiff.y;
				t.setSourceLocation(x, y);
			}
			// Adjust the target locations
			oldLoc = new Point(t.getTargetLocation().x, t.getTargetLocation().y);
			if (!oldLoc.equals(new Point(-1,-1))) {
				int x = oldLoc.x + ptDiff.x;
				int y = oldLoc.y + ptDiff.y;
				t.setTargetLocation(x, y);
			}
		}
		// Recurses into further nested containers with the same event delta.
		for (IStep child : step.listSteps()) {
			if (child instanceof IContainerStep) {
				 resetTransitionsOnMove(evt, (IContainerStep)child);
				 processedContainers.add(child.getUid().getValue());
			}
		}
	}


	/**
	 * @param part
	 */
	private void runTransitionResetCommand(ContainerStepPart part)
	{
		// Each source and target connection must be a TransitionEditPart; its command is executed
		// directly to recompute the path.
		List sourceConnections = part.getSourceConnections();
		Iterator iter = sourceConnections.iterator();
		while (iter.hasNext())
		{
			TransitionEditPart tp = (TransitionEditPart)iter.next();
			EfficientConnectionPathCommand command = new EfficientConnectionPathCommand(tp);
			command.execute();
		}
		List targetConnections = part.getTargetConnections();
		iter = targetConnections.iterator();
		while (iter.hasNext())
		{
			TransitionEditPart tp = (TransitionEditPart)iter.next();
			EfficientConnectionPathCommand command = new EfficientConnectionPathCommand(tp);
			command.execute();
		}
	}

	/**
	 * @param oldDim
	 * @param newDim
	 */
	private void recalculateTransitionEndpoints(Dimension oldDim, Dimension newDim)
	{
		// Inbound transitions and flows are adjusted at their target end, outbound ones at their
		// source end; the step model must implement all four source and target interfaces.
		List inboundConns = ((ITransitionTarget)this.getStepModel()).getInboundTransitions();
		adjustEndpoint(inboundConns, false, newDim, oldDim);
		List outboundConns = ((ITransitionSource)this.getStepModel()).getOutboundTransitions();
		adjustEndpoint(outboundConns, true, newDim, oldDim);
		List inboundFlows = ((IAnnotationFlowTarget)this.getStepModel()).listIncomingAnnotationFlows();
		adjustEndpoint(inboundFlows, false, newDim, oldDim);
		List outboundFlows = ((IAnnotationFlowSource)this.getStepModel()).listOutgoingAnnotationFlows();
		adjustEndpoint(outboundFlows, true, newDim, oldDim);
	}

	/**
	 * @param connections
	 * @param isSource
	 * @param newDim
	 * @param oldDim
	 */
	private void adjustEndpoint(List<IConnectionLine> connections, boolean isSource, Dimension newDim, Dimension oldDim)
	{
		// Growth of the step, used to shift endpoints on the bottom and right sides, whose edges
		// move when the step is resized.
		Dimension ptDiff = new Dimension((newDim.width-oldDim.width), (newDim.height-oldDim.height));
		Iterator<IConnectionLine> iter = connections.iterator();
		while (iter.hasNext())
		{
			IConnectionLine tp = iter.next();
			Point oldLoc = new Point(tp.getTargetLocation().x, tp.getTargetLocation().y);
			if (isSource)
				oldLoc = new Point(tp.getSourceLocation().x, tp.getSourceLocation().y);
			// Endpoints at (-1,-1) are skipped and left unchanged.
			if (oldLoc.equals(new Point(-1,-1)))
				continue;

			// Side of this step that the endpoint is attached to, read from the end being
			// adjusted.
			ILink.Terminal term = (ILink.Terminal)tp.getTargetTerminal();
			if (isSource)
				term = (ILink.Terminal)tp.getSourceTerminal();
			// get the figure for the old terminal and check where it was originally located and it's percentage and adjust
			// the endpoints to be appropriate for the new dimensions.
			Point stepPt=null;
			double dist=0,percent = 0.0;
			// The position along the side becomes a fraction of the old length, rounded to one
			// decimal, then is applied to the new length. Example: TOP with step x=100, old width
			// 200 and endpoint x=166 gives 0.33, rounded to 0.3; with new width 300 the endpoint
			// moves to x=190.
			switch (term){
				case TOP:
					stepPt = new Point(getStepModel().getLocation().x, getStepModel().getLocation().y);
					dist = (oldLoc.x-stepPt.x);
					percent = round(dist/oldDim.width,1); // figure out if connection was at 33%, 50%, etc..
					oldLoc.x = new Double((percent*newDim.width)+stepPt.x).intValue();
					break;
				case LEFT:
					stepPt = new Point(getStepModel().getLocation().x, getStepModel().getLocation().y);
					dist = (oldLoc.y-stepPt.y);
					percent = round(dist/oldDim.height,1);
					oldLoc.y = new Double((percent*newDim.height)+stepPt.y).intValue();
					break;
				case BOTTOM:
					stepPt = new Point(getStepModel().getLocation().x, getStepModel().getLocation().y+oldDim.height);
					dist = (oldLoc.x-stepPt.x);
					percent = round(dist/oldDim.width,1);
					oldLoc.x = new Double((percent*newDim.width)+stepPt.x).intValue();
					// The bottom edge moves with the height change. Example: height 80 grown to
					// 120 lowers the endpoint by 40.
					oldLoc.y+=ptDiff.height;
					break;
				case RIGHT:
					stepPt = new Point(getStepModel().getLocation().x+oldDim.width, getStepModel().getLocation().y);
					dist = (oldLoc.y-stepPt.y);
					percent = round(dist/oldDim.height,1);
					oldLoc.y = new Double((percent*newDim.height)+stepPt.y).intValue();
					// The right edge moves with the width change, so x is shifted by the width
					// delta.
					oldLoc.x+=ptDiff.width;
					break;
			}
			if (isSource)
				tp.setSourceLocation(oldLoc.x, oldLoc.y);
			else
				tp.setTargetLocation(oldLoc.x, oldLoc.y);
		}
	}

	/**
	 * @param value
	 * @param precision
	 * @return
	 */
	private static double round(double value, int precision)
	{
		// Rounds half up at the given number of decimals. Example: precision 1 gives scale 10, so
		// 0.66 becomes 6.6, then 7, then 0.7.
		int scale = (int) Math.pow(10, precision);
		return (double) Math.round(value * scale) / scale;
	}


	public IFigure getContentPane() {
		// The contents pane is a layer of the container figure's layered pane.
		return ((LayeredPane)getContainerFigure().getContentsPane()).getLayer("CONTAINER_LAYER");						
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Snap helpers are chosen from viewer properties in the order guides, geometry, grid. Null
		// is returned when none are enabled, the helper itself when one is, and a compound helper
		// otherwise.
		if (adapter == SnapToHelper.class) {
			List snapStrategies = new ArrayList();
			Boolean val = (Boolean)getViewer().getProperty
				(RulerProvider.PROPERTY_RULER_VISIBILITY);
			if (val != null && val.booleanValue())
				snapStrategies.add(new SnapToGuides(this));
			val = (Boolean)getViewer().getProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED);
			if (val != null && val.booleanValue())
				snapStrategies.add(new SnapToGeometry(this));
			val = (Boolean)getViewer().getProperty(SnapToGrid.PROPERTY_GRID_ENABLED);
			if (val != null && val.booleanValue())
				snapStrategies.add(new SnapToGrid(this));
			if (snapStrategies.size() == 0)
				return null;
			if (snapStrategies.size() == 1)
				return (SnapToHelper)snapStrategies.get(0);

			SnapToHelper ss[] = new SnapToHelper[snapStrategies.size()];
			for (int i = 0; i < snapStrategies.size(); i++)
				ss[i] = (SnapToHelper)snapStrategies.get(i);
			return new CompoundSnapToHelper(ss);
		}
		if (adapter == IPropertySource.class)
			return new ContainerStepPropertySource(getStepModel());
		return super.getAdapter(adapter);
	}
	
	public Image getStepTypeIcon()
	{
		// Icon fetched from the plugin's image registry by file name.
		return ProcessEditorPlugin.getDefault().getImage("palette_subprocess_transparent_26x16.png");
	}
	
	public boolean isCollapsed()
	{
		// The model flag is the reference state; the private field only records which form has
		// been built.
		return getIContainerStep().isCollapsed(); 
	}
	
	public void setCollapsed(boolean collapsed) {
		// Returns at once when the requested form is already built, which avoids rebuilding on
		// repeated events.
		if (this.collapsed == collapsed)
			return; // Nothing to do
		this.collapsed = collapsed;
		
		IFigure figure = this.getFigure();
		if (isCollapsed()) {
			// Remove all existing contents
			try {
				// Collapsed getModelChildren is empty, so this refresh removes the child parts
				// before their figures are cleared.
				this.refreshChildren();
				// Children are copied to an array first so removal does not change the list being
				// iterated.
				IFigure[] children = (IFigure[]) figure.getChildren().toArray(new IFigure[0]);
				for (int i=0; i<children.length; i++) {
					figure.remove(children[i]);
				}
				
				addCollapsedContents(figure);
			}
			catch (Exception e) {
				
			}
		}
		else {
			try {
				// Remove the image
				IFigure[] children = (IFigure[]) figure.getChildren().toArray(new IFigure[0]);
				for (int i=0; i<children.length; i++) {
					figure.remove(children[i]);
				}
				
				// After the expanded contents are rebuilt, the figures of the existing child parts
				// are re-added at their indices, then children are synced with the model.
				configureExpandedFigure(figure);
				List<EditPart> parts = getChildren();
				for (int i=0; i<parts.size(); i++) {
					EditPart child = parts.get(i);
					addChildVisual(child, i);
				}
				this.refreshChildren();
			}
			catch (Exception e) {
				
			}			
		}
		figure.repaint();
		// Connections are refreshed because their anchors now sit on a different base figure.
		refreshSourceConnections();
		refreshTargetConnections();
		getFigure().repaint();
		
		// The edit domain must be a DefaultEditDomain whose editor is a ProcessEditor with a
		// ContainerPart as contents.
		IEditorPart part = ((DefaultEditDomain)this.getViewer().getEditDomain()).getEditorPart();
		
		((ContainerPart)((ProcessEditor)part).getViewer().getContents()).useBPMNStyle(this.getParent());
	}

	protected void addChildVisual(EditPart childEditPart, int index)
	{
		// Each child kind is placed in the contents layer with a constraint built from its model's
		// location and size, at the given index, except connections, which go to the connection
		// layer.
		IFigure child = ((GraphicalEditPart) childEditPart).getFigure();
		//The contents pane for the container is a layer
		if (childEditPart.getModel() instanceof IAnnotation) {
			Rectangle childConstraint = new Rectangle(
							new Point(((IAnnotation)childEditPart.getModel()).getLocation().x,
							((IAnnotation)childEditPart.getModel()).getLocation().y),
							new Dimension(((IAnnotation)childEditPart.getModel()).getSize().width,
							((IAnnotation)childEditPart.getModel()).getSize().height));
			getContentPane().add(child, childConstraint, index);
		}
		else if (childEditPart.getModel() instanceof IAnnotationNode) {
			Rectangle childConstraint = new Rectangle(
							new Point(((IAnnotationNode)childEditPart.getModel()).getLocation().x,
							((IAnnotationNode)childEditPart.getModel()).getLocation().y),
							new Dimension(((IAnnotationNode)childEditPart.getModel()).getSize().width,
							((IAnnotationNode)childEditPart.getModel()).getSize().height));
			getContentPane().add(child, childConstraint, index);
					}
		else if (childEditPart.getModel() instanceof IInputOutput) {
			// Inputs/outputs use the superclass placement and then lay themselves out.
			super.addChildVisual(childEditPart, index);
			((InputOutputPart)childEditPart).refreshVisuals();
		}
		else if (childEditPart instanceof ConnectionEditPart) {
			((LayeredPane)containerFigure.getContentsPane()).getLayer("CONTAINER_CONNECTION_LAYER").add(child);
		}
		else if (childEditPart instanceof ConnectionLabelEditPart) {
			Rectangle childConstraint = new Rectangle(
					new Point(((ILabelLayout)childEditPart.getModel()).getLocation().x,
							((ILabelLayout)childEditPart.getModel()).getLocation().y),
							new Dimension(((ILabelLayout)childEditPart.getModel()).getSize().width,
									((ILabelLayout)childEditPart.getModel()).getSize().height));
			getContentPane().add(child, childConstraint, index);
		}
		else if (childEditPart instanceof StepLabelEditPart) {
			// A step label is placed directly under its step. Example: a step at (40,60) with
			// height 50 gives a label at (40,110).
			Rectangle childConstraint = new Rectangle(
					new Point(((StepLabelEditPart)childEditPart).getStepModel().getLocation().x,
							((StepLabelEditPart)childEditPart).getStepModel().getLocation().y +
							((StepLabelEditPart)childEditPart).getStepModel().getSize().height), 
							new Dimension(((StepLabelModel)((StepLabelEditPart)childEditPart).getModel()).getSize().width,
									((StepLabelModel)((StepLabelEditPart)childEditPart).getModel()).getSize().height));
			getContentPane().add(child, childConstraint, index);
		}
		else if (childEditPart instanceof StepUidPart){
			// Step uid figures use the superclass placement, then refresh their own visuals.
			super.addChildVisual(childEditPart, index);
			((StepUidPart)childEditPart).refreshVisuals();
		}
		else {
			// Any other child must have an IStep model.
			Rectangle childConstraint = new Rectangle(new Point(((IStep)childEditPart.getModel()).getLocation().x,
					((IStep)childEditPart.getModel()).getLocation().y),
					new Dimension(((IStep)childEditPart.getModel()).getSize().width,
							((IStep)childEditPart.getModel()).getSize().height));
			getContentPane().add(child, childConstraint, index);
		}
	}
	
    protected void removeChildVisual(EditPart childEditPart) {
        // Only remove the child figure if it is actually a child of the contents pane.
        if (containsFigure(getContentPane(), ((AbstractGraphicalEditPart)childEditPart).getFigure())) {
    	    super.removeChildVisual(childEditPart);
        }
    }
    
    protected boolean containsFigure(IFigure parentFigure, IFigure child) {
        // Linear scan over direct children only, compared with equals.
        List children = parentFigure.getChildren();
        for(int i=0;i<children.size();i++) {
            IFigure f = (IFigure)children.get(i);
            if (f.equals(child))
                return true;
        }
        return false;
    }

	/**
	 * dispose any resources associated with the font.
	 */
	private void disposeFont()
	{
		// Null check, because the font is disposed only if one was set.
		if(font != null)
			font.dispose();
	}
    
	/**
	 * dispose any resources associated with this instances bgColor.
	 */
	private void disposeColor()
	{
		if (containerFigure != null) {
			containerFigure.getBackgroundColor();
			// The figure's new background colour is disposed unless already disposed, then the
			// figure releases its own resources.
			Color c2 = containerFigure.getNewBgColor();
			if(c2 != null && ! c2.isDisposed())
				c2.dispose();
			try {
				containerFigure.cleanup();
			}
			catch(Throwable t) { }
		}
	}
	
	/**
	 * @param figure
	 */
	protected void addCollapsedContents(IFigure figure)
	{
		// The mouse listener is removed before being added again below, so repeated collapses
		// never attach it twice.
		figure.setLayoutManager(new StackLayout());
		figure.removeMouseListener(getMouseListener());
		InvokeStepImageFigure imageBase = new InvokeStepImageFigure("Subprocess_200x125.svg");
		// A new image figure takes over the old one's bounds, so a repeated collapse keeps its
		// place.
		if (imageFigure != null) {
			imageBase.setBounds(imageFigure.getBounds().getCopy());
		}
		imageFigure = imageBase;
		((CompositeFigure) figure).setBaseFigure(imageFigure);
		// Overlays need imageFigure already replaced, because both cast it to
		// InvokeStepImageFigure.
		setMarkersOverlay();
		setProcessHandlerOverlay();

		figure.addMouseListener(getMouseListener());
		figure.add(imageBase);
		// The label container is added after the image, so the stack layout draws it on top.
		figure.add(getLabelContainer());
	}

	/**
	 * Check whether the container can be collapsed before collapsing the container.
	 */
	private void collapseOrExpand() {
		// Checks for eligibility in collapsing
		if (canCollapse())
		{
			ContainerCollapseAction action = new ContainerCollapseAction(this.getEditPart());
			action.run();
		}
		else
		{
			boolean yes = MessageDialog.openQuestion(new Shell(), Messages.getString("ContainerStepPart.0"), //$NON-NLS-1$
						Messages.getString("ContainerStepPart.1") + //$NON-NLS-1$
						Messages.getString("ContainerStepPart.2", new String[] {collapseSwimlaneActorName}) + //$NON-NLS-1$
						Messages.getString("ContainerStepPart.3") + //$NON-NLS-1$
						Messages.getString("ContainerStepPart.4") + //$NON-NLS-1$
						Messages.getString("ContainerStepPart.5")); //$NON-NLS-1$

			// Perform the collapse only when user says yes.
			if (yes)
			{
				ContainerCollapseAction action = new ContainerCollapseAction(this.getEditPart());
				action.run();
			}
		}
	}

	/**
	 * @param figure
	 */
	protected void configureExpandedFigure(IFigure figure)
	{
	    // Rebuilds the expanded form: the container becomes the base figure and its border is
	    // configured from the model's name, loop condition, compensation flag and handler roles.
	    StackLayout layout = new StackLayout();
	    figure.setLayoutManager(layout);
		// Removed first so the add below leaves exactly one registration.
		containerFigure.removeMouseListener(getMouseListener());
		((CompositeFigure) figure).setBaseFigure(containerFigure);
        collapseBorder = containerFigure.getBorder();
        collapseBorder.setDrawBorder(true);
        collapseBorder.setEditPart(this);
        collapseBorder.setTruncatedName(getIContainerStep().getName());
        if (getIContainerStep().getLoopCondition() != null && !"".equals(getIContainerStep().getLoopCondition().toString()))
            collapseBorder.setShowLoopCondition(true);
        else
            collapseBorder.setShowLoopCondition(false);
        collapseBorder.setShowCompensationMarker(getIContainerStep().isCompensating());
        collapseBorder.setErrorHandler(isErrorHandeler());
        collapseBorder.setCancelHandler(isCancelHandeler());
        collapseBorder.setTimeoutHandler(isTimeoutHandeler());
    	containerFigure.addMouseListener(getMouseListener());
		figure.add(containerFigure);
		// Lays out at once so the container figure fills the composite before the next paint.
		layout.layout(figure);
	}

	private boolean isErrorHandeler() {
		// True only when the diagram exists, names an error handler step and that step equals this
		// one; the step must have a parent container.
		IBusinessProcessDiagram bpd = getStepModel().getParentContainer().getBusinessProcessDiagram();
		if (bpd != null && bpd.getErrorHandlerStep()!= null && bpd.getErrorHandlerStep().equals(getStepModel()))
			return true;
		
		return false;
	}

	private boolean isCancelHandeler() {
		// Same test against the diagram's cancel handler step.
		IBusinessProcessDiagram bpd = getStepModel().getParentContainer().getBusinessProcessDiagram();
		if (bpd != null && bpd.getCancelHandlerStep()!= null && bpd.getCancelHandlerStep().equals(getStepModel()))
			return true;
		
		return false;
	}

	private boolean isTimeoutHandeler() {
		// Same test against the diagram's timeout handler step.
		IBusinessProcessDiagram bpd = getStepModel().getParentContainer().getBusinessProcessDiagram();
		if (bpd != null && bpd.getTimeoutHandlerStep()!= null && bpd.getTimeoutHandlerStep().equals(getStepModel()))
			return true;
		
		return false;
	}

    /**
     * Image built by setProcessHandlerOverlay; the previous one is disposed before a new one is
     * created.
     */
    private Image processHandelerMarkerImage = null;
	private void setProcessHandlerOverlay() {
		// Only the collapsed image figure shows handler markers; expanded, the border flags set
		// elsewhere cover them.
		if (!isCollapsed())
			return;
		
    	if (processHandelerMarkerImage != null && !processHandelerMarkerImage.isDisposed())
    		processHandelerMarkerImage.dispose();

		// Markers are combined into one image in the order timeout, error, cancel.
		LinkedList<ImageDescriptor> markers = new LinkedList<ImageDescriptor>();
		if (isTimeoutHandeler())
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor("ProcWide_Decoration_Timeout_6x10.png"));
		if (isErrorHandeler())
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor("ProcWide_Decoration_Error_7x10.png"));
		if (isCancelHandeler())
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor("ProcWide_Decoration_TimeOut_9x9.png"));
		
  		// No handler role clears the handler image on the image figure.
  		if (markers.size() > 0) {
			ImageDescriptor[] desc = new ImageDescriptor[markers.size()];
			MarkerImageDescriptor markersDescriptor = new MarkerImageDescriptor(markers.toArray(desc));
			processHandelerMarkerImage = markersDescriptor.createImage();
			((InvokeStepImageFigure) imageFigure).setProcessHandlerImage(processHandelerMarkerImage);
        }
        else {
			((InvokeStepImageFigure) imageFigure).setProcessHandlerImage(null);
        }
	}

    /**
     * Marker strip built by setMarkersOverlay; the previous image is disposed before replacement.
     */
    private Image markerImage = null;
	private void setMarkersOverlay() {
		if (!isCollapsed())
			return;
		
    	if (markerImage != null && !markerImage.isDisposed())
    		markerImage.dispose();

		// Markers are combined in the order compensation, loop, then expand; the expand marker is
		// added every time.
		LinkedList<ImageDescriptor> markers = new LinkedList<ImageDescriptor>();
		if (getIContainerStep().isCompensating())
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor("Compensation_9x8.png"));
		if (getIContainerStep().getLoopCondition() != null && !"".equals(getIContainerStep().getLoopCondition().toString()))
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor("Loop_10x11.png"));
		markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor("Expand_9x9.png"));
		
  		if (markers.size() > 0) {
			ImageDescriptor[] desc = new ImageDescriptor[markers.size()];
			MarkerImageDescriptor markersDescriptor = new MarkerImageDescriptor(markers.toArray(desc));
			markerImage = markersDescriptor.createImage();
			((InvokeStepImageFigure) imageFigure).setMarkers(markerImage);
				 }
        else {
			((InvokeStepImageFigure) imageFigure).setMarkers(null);
		}
	}

	public void refreshTransitionLabels()
	{
		// Walks child parts, recursing into nested containers and pools and refreshing each
		// connection label part.
		List children = this.getChildren();
		for (int i=0; i<children.size(); i++) {
			EditPart part = (EditPart)children.get(i);
			if (part instanceof ContainerStepPart)
				((ContainerStepPart)part).refreshTransitionLabels();
			else if (part instanceof PoolEditPart)
				((PoolEditPart)part).refreshTransitionLabels();
			else if (part instanceof ConnectionLabelEditPart)
				part.refresh();
		}
	}

	public void removeAnnotations()
	{
		// Recurses into nested containers first, then refreshes this part; whether annotations
		// remain depends on the root's show-annotations flag read in getModelChildren.
		List children = this.getChildren();
		for (int i=0; i<children.size(); i++) {
			EditPart part = (EditPart)children.get(i);
			if (part instanceof ContainerStepPart)
				((ContainerStepPart)part).removeAnnotations();
		}
		this.refresh();
	}

	public void addAnnotations()
	{
		// Same walk as removeAnnotations; the refresh re-lists annotations when the root's
		// show-annotations flag is set.
		List children = this.getChildren();
		for (int i=0; i<children.size(); i++) {
			EditPart part = (EditPart)children.get(i);
			if (part instanceof ContainerStepPart)
				((ContainerStepPart)part).addAnnotations();
		}
		this.refresh();
	}

    private String truncateName(String name) {
        String truncated = name;
        // Available width is the model width minus 30, and the name is fitted to 10 less. Example:
        // width 200 gives 170, fitted to 160 pixels. Arial 8 is used when the figure has no font.
        int width = getIContainerStep().getSize().width - rightCornerEasement;
        Font f = containerFigure.getFont();
        if (f == null) {
            FontData fd = new FontData("Arial", 8, SWT.NORMAL);
            f = new Font(null, fd);
        }
        int substringDelim = getLargestSubstringConfinedTo(name, f, width - 10);
        truncated = truncated.substring(0, substringDelim);
        // An ellipsis is appended only when characters were dropped, so the result can run past
        // the fitted width by the ellipsis.
        if(!truncated.equals(name))
                truncated = truncated.concat("...");
        return truncated;
    }
    
    private int getLargestSubstringConfinedTo(String s, Font f, int w)
    {
        // Searches for the longest prefix narrower than w, guessing from the average character
        // width and narrowing the range until max-min is 1. Example: w=160, avg 5: guess 32
        // measures 170, so max=32; next guess 30 measures 158, so min=30; guess 31 measures 163,
        // so max=31; the result is 30.
        float avg = FigureUtilities.getFontMetrics(f).getAverageCharWidth();

        int min = 0;
        // max starts one past the length so the whole string can fit; an empty string skips the
        // loop and returns 0.
        int max = s.length() + 1;

        int guess = 0;
        int guessSize = 0;

        while (max - min > 1)
        {
                guess += (int) ((w - guessSize) / avg);

                // Each guess is kept strictly between min and max, so the range shrinks on every
                // pass and the loop ends.
                if (guess >= max)
                        guess = max - 1;
                if (guess <= min)
                        guess = min + 1;

                guessSize = getTextExtents(s.substring(0, guess), f).width;

                if (guessSize < w)
                        min = guess;
                else
                        max = guess;
        }

        return min;
    }

    private Dimension getTextExtents(String s, Font f)
    {
        Dimension d = FigureUtilities.getTextExtents(s, f);
        // Height is replaced by the font's line height; only the width is used by the search.
        d.height = FigureUtilities.getFontMetrics(f).getHeight();
        return new Dimension(d.width, d.height);
    }

	
	

	/* (non-Javadoc)
	 * @see com.talrero.process.editor.parts.AbstractStepPart#getStepTypeTooltipString()
	 */
	public String getStepTypeTooltipString()
	{
		// Tooltip text chosen by container type: the BPMN message for BPMN subprocesses, the other
		// message for every other type.
		if (getIContainerStep().getContainerType().equals(IContainerStep.ContainerType.BPMN_SUBPROCESS))
			return Messages.getString("ContainerStepPart.bpmnSubprocess");
		else
			return Messages.getString("ContainerStepPart.webmSubprocess");
	}

	/**
	 * @see com.talrero.process.editor.parts.AbstractStepPart#getOrnamentFigure()
	 */
	public ImageFigure getOrnamentFigure()
	{
		// No ornament figure is shown for a container.
		return null;
	}

    public void bringToFront(EditPart childPart) {
        try {
            // Moves the child to the last index, so its figure is painted after its siblings.
            reorderChild(childPart, getChildren().size() - 1);
        }
        catch (Exception e) {
        }
    }

	/**
	 * Adds listeners to the container figure: moving it hides the speed buttons and the tooltip,
	 * pressing it shows the speed buttons and hovering over it shows the tooltip.
	 */
	@Override
	public void addFigureListeners() {
		// Adds the superclass listeners, then container-specific ones: moving hides speed buttons
		// and tooltip, a press shows speed buttons and hovering shows a tooltip.
		super.addFigureListeners();
		if (containerFigure != null) {
			// add figure listeners
			// MOVED
			containerFigure.addFigureListener(new FigureListener() {

				public void figureMoved(IFigure source) {
					// if there are speed buttons displayed - hide them
					((DesignerScalableFreeformRootEditPart) getRoot())
							.getPopupHelper().hideButtons();
					// also if a tooltip is shown hide the tooltip
					((DesignerScalableFreeformRootEditPart) getRoot())
							.getPopupHelper().hideTooltip();
				}
				
			});

			// add mouse listeners
			// CLICKED
			containerFigure.addMouseListener(new MouseListener() {

				public void mouseDoubleClicked(MouseEvent arg0) {
				}

				public void mousePressed(MouseEvent arg0) {
					// globalize
					Control control = getViewer().getControl();
					// Bottom-centre point of the figure, converted to absolute viewer coordinates
					// and then to display coordinates for the popup position.
					Point loc = getFigure().getBounds().getBottom().getCopy();
					getFigure().translateToAbsolute(loc);
					org.eclipse.swt.graphics.Point absolute = control.toDisplay(
							new org.eclipse.swt.graphics.Point(loc.x, loc.y));
					// ask popup to display speedbuttons
					((DesignerScalableFreeformRootEditPart) getRoot())
							.getPopupHelper().displaySpeedButtons(getFigure(), getSpeedButtons(),
									absolute.x, absolute.y);				
				}

				public void mouseReleased(MouseEvent arg0) {
				}
			});
			// HOVER
			containerFigure.addMouseMotionListener(new MouseMotionListener() {

				public void mouseDragged(MouseEvent me) {
				}

				public void mouseEntered(MouseEvent me) {
				}

				public void mouseExited(MouseEvent me) {
					// hide the tooltip
					((DesignerScalableFreeformRootEditPart) getRoot())
							.getPopupHelper().hideTooltip();

				}

				public void mouseHover(MouseEvent me) {
					
					// globalize
					Control control = getViewer().getControl();
					// Same bottom-centre anchor as the press handler, converted to display
					// coordinates.
					Point loc = getFigure().getBounds().getBottom().getCopy();
					getFigure().translateToAbsolute(loc);
					org.eclipse.swt.graphics.Point absolute = control.toDisplay(
							new org.eclipse.swt.graphics.Point(loc.x, loc.y));
					
					// if a tooltip should be displayed display it
					if (ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_tool_tip")) {
						IFigure toolTip = generateToolTip();
						((DesignerScalableFreeformRootEditPart) getRoot())
								.getPopupHelper().displayStepTooltip(
										getFigure(), toolTip,
										absolute.x,
										absolute.y);
					}

				}

				public void mouseMoved(MouseEvent me) {
				}
			});
		}
	}
}
