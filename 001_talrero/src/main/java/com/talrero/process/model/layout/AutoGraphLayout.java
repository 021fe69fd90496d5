package com.talrero.process.model.layout;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds an internal graph model from the modeler container set by setModel; only direct children
 * of that container become nodes.
 */
public class AutoGraphLayout implements ILayoutType {

	
	/**
	 * The same root object is reused, so calling generateModel twice adds the children and edges
	 * again to the existing nodes.
	 */
	protected InternalGraphModelContainerNode root = new InternalGraphModelContainerNode("root");

	protected int orientation = 0;
	
	protected int alignment = 3;
	
	protected IContainer modelerModel;
	
	/**
	 * Store what the model came from so if necessary it can
	 * checked.
	 * 
	 * @param model
	 *            to save
	 */
	public void setModel(IContainer model)
	{
		this.modelerModel = model;
	}

	/**
	 * Gets the model.
	 * 
	 * @return the modeler model
	 */
	public IContainer getModelerModel()
	{
		return modelerModel;
	}
	
	public InternalGraphModelContainerNode getInternalModel()
	{
		return root;
	}
	
	/**
	 * Returns the alignment of the layout
	 * 
	 * @return the alignment
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * define if this layout stakes many space laterally (EXPAND_LEFT_AND_RIGHT) or to the right-bottom
	 * 
	 * @param alignment
	 *            the alignment to set
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * Returns the orientation of the layout
	 * 
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Sets the orientation to use
	 * 
	 * @param orientation
	 *            the orientation to set
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	//--------------------------------------------------------------------------
	//-- Generate the internal model from the GWF Modeler graph default model ---
	//--------------------------------------------------------------------------
	public InternalGraphModelContainerNode generateModel()
	{
		Iterator childIt = null;

		// Get the modeler graph model
		IContainerStep mGraphModel = (IContainerStep)(this.modelerModel);
		// The model must be an IContainerStep; a plain IContainer fails the cast above with a
		// ClassCastException, and a missing model fails with a NullPointerException.
		childIt = mGraphModel.getChildren().iterator();
		
		// Initiate the root container
		IInternalGraphModelNode iGraphChild;
		root.setUid(mGraphModel.getUid());
		// Loop for children (steps) of the container which want to map
		IStep step;
		Dimension dim;
		while (childIt.hasNext()) {

			// Get the step data from the model
			step = (IStep) childIt.next();
			// The size is copied, so the check below never sees null; a zero or negative width or
			// height sends the step to the fallback sizes.
			dim = new Dimension(step.getSize().width, step.getSize().height);
			// Add the step into the internal graph model
			if (step instanceof IContainerStep) {
				// Container children are added through addContainerNode so they keep their
				// container identity in the internal model.
				iGraphChild = root.addContainerNode((IContainerStep)step);
			} else {
				iGraphChild = root.addNode(step.getUid(), step.getName());
			}

			// Set the dimension (uses the size stored on the model)
			if ((dim != null) && (dim.width > 0) && (dim.height > 0)) {
				iGraphChild.setHeight(dim.height);
				iGraphChild.setWidth(dim.width);

			} else {
				// A pool without a stored size takes the size of its swimlanes.
				if (step instanceof IPoolStep) {
					Dimension poolDim = new Dimension(((IPoolStep)step).getPool().getSwimlanesSize().width, 
							((IPoolStep)step).getPool().getSwimlanesSize().height);
					iGraphChild.setHeight(poolDim.height);
					iGraphChild.setWidth(poolDim.width);
				} else {
					// Any other step without a usable size becomes a 40 x 40 square.
					iGraphChild.setHeight(40);
					iGraphChild.setWidth(40);
				}
			}
		}
		
		// add edges
		List<ITransition> edges = mGraphModel.listTransitions();
		for (ITransition t : edges)
		{	
			// Only transitions owned by this container are kept; the parent must be an
			// IContainerStep or the cast throws.
			if (((IContainerStep)t.getParentContainer()).getUid().equals(root.getUid()))
				root.addEdge(t.getSource().getUid(), t.getTarget().getUid());
		}
		
		//add annotations
		List<IAnnotationFlow> annotationEdges = mGraphModel.listAnnotationFlows();
		for (IAnnotationFlow ta : annotationEdges)
		{	
			// Annotation flows are added as plain edges, so the layout treats them like
			// transitions.
			if (((IContainerStep)ta.getParentContainer()).getUid().equals(root.getUid()))
				root.addEdge(ta.getSource().getUid(), ta.getTarget().getUid());	
		}
		
		return root;
	}

	/**
	 * Debug output only: prints the name and location of every step in the map, and fails on a
	 * step with no location.
	 */
	public void printModelerNodes(Map<IUid, IStep> masterStepsMap)
	{
		Iterator<IUid> iter = masterStepsMap.keySet().iterator();
		while (iter.hasNext())
		{
			IUid key = iter.next();
			IStep s = masterStepsMap.get(key);

			System.out.println("s.name: "+s.getName()+" s.x "+s.getLocation().x+" s.y: "+s.getLocation().y);			
		}
	}
}
