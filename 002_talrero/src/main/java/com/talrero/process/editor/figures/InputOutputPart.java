/*
 * Edit part that shows a step's inputs or outputs as a label stack beside that step. The
 * constructor reads the step and the direction from the IInputOutput model. createFigure builds an
 * InputOutputFigure and fills it with input or output labels. While active, the part listens to
 * the step, and on a location or size change refreshVisuals places the figure left of the step for
 * inputs or right of it for outputs. The figure is sized from its measured labels. Deactivation
 * stops the listening and disposes the figure's font.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Font;

/**
 * Editpart for input/output elements associated  with all steps
 *
 */

public class InputOutputPart extends AbstractGraphicalEditPart implements EditPart, PropertyChangeListener, IAdaptable {
     
    IStep step;
    IInputOutput inputOutput;
    boolean isInput=true;
    AbstractStepPart stepPart;
    /**
     * setParent stores only into this field. Its parameter type differs from EditPart.setParent,
     * so it overloads that method rather than overriding it, and GEF's own parent link is
     * unaffected.
     */
    GraphicalEditPart parentPart;
    
    
    /**
     * Constructor.
     */
    public InputOutputPart(Object input) {
        inputOutput = (IInputOutput)input;
        this.step = inputOutput.getStep();
        this.isInput = inputOutput.isInput();
    }
    
    /**
     * Returns the model
     * @return IStep
     */
    public IStep getStepModel() {
        return this.step;
    }
    
    public boolean isInput(){
        return this.isInput;
    }
    
    public void setInput(boolean isInput) {
        this.isInput = isInput;
    }

    /**
     * Activates the editpart
     * @see org.eclipse.gef.GraphicalEditPart#activate()
     */
    public void activate() {
        // The guard stops a repeated activate from registering this part twice as a listener on
        // the step.
        if (!isActive()) {
            super.activate();
            inputOutput.getStep().addPropertyChangeListener(this);
        }
    }

    /**
     * Deactivates the edit part, removes the listener and disposes the font.
     * @see org.eclipse.gef.EditPart#deactivate()
     */
    public void deactivate() {
        if (isActive()) {
            super.deactivate();
            inputOutput.getStep().removePropertyChangeListener(this);
            // The font belongs to the figure, so it is freed when the part stops showing; if no
            // figure was ever created, there is nothing to free.
            if (figure != null) {
            	Font font = ((InputOutputFigure)figure).getFont();
            	if(font != null && !font.isDisposed())
            		font.dispose();
            }
        }
    }
    
    /**
     * Sets the parent part (step part)
     * @param part
     */
    public void setParent(GraphicalEditPart part) {
        this.parentPart = part;
    }
    
    /** 
     *  Draw the input/output elements
     *  @see org.eclipse.gef.EditPart#refreshVisuals()
     */
    public void refreshVisuals() {
    	try{
        if (this.stepPart == null) {
            this.stepPart = (AbstractStepPart)getViewer().getEditPartRegistry().get(this.inputOutput.getStep());
        }
        
        Point stepLoc = new Point(this.inputOutput.getStep().getLocation().x, this.inputOutput.getStep().getLocation().y);
        Rectangle stepPartRect = new Rectangle(stepLoc.x, stepLoc.y, this.inputOutput.getStep().getSize().width, this.inputOutput.getStep().getSize().height);
        
        int width = ((InputOutputFigure)getFigure()).getMaxWidth();
        int height = ((InputOutputFigure)getFigure()).getMaxHeight();
        
        Point p = stepPartRect.getLocation();
        // Inputs end at the step's left edge and outputs start at its right edge. For a step at
        // (100, 50) that is 80 wide, with labels 40 wide, inputs go to (60, 50) and outputs to
        // (180, 50).
        if (this.isInput) {
        	p = new Point(stepLoc.x-width, stepLoc.y);
            this.figure.setLocation(p);
        } else {
        	p = new Point(stepLoc.x+stepPartRect.width, stepLoc.y);
            this.figure.setLocation(p);
        }
        // Keeps the new location but takes its size from the measured label extents. It is applied
        // only once the figure has a parent.
        Rectangle constraint = this.figure.getBounds().getCopy();
        constraint.setSize(width, height);
        if (this.figure.getParent() != null) {
            // Also applies the constraint through the diagram contents part. That part must be a
            // ContainerPart, or the cast throws into the catch below.
            setLayoutConstraint(this, this.figure, constraint);
           ((ContainerPart)getViewer().getContents()).setLayoutConstraint(this, 
	    	            this.figure, constraint);    	    
        }
        this.figure.repaint();
    	}catch(Exception e){
    		System.out.println( new StringBuilder("exception refreshVisuals e: ").append(e).toString());
            e.printStackTrace(System.out);	
    	}
    }
    
    /**
     * Recurse up the tree and translate to absolute coordinates. 
     * Uses the IStep model objects (not figures); pool steps are offset by
     * the pool padding in translateToParent.
     */
    private final void translateToAbsolute(Translatable t, IStep step) {
        IPool canvas = step.getParentPool().getBusinessProcessDiagram().getCanvasPool();
    	// Recurses for a non-pool step in two cases: its container is neither the canvas pool nor
    	// the step's own pool, or its container is a pool other than the canvas. Each level adds
    	// that container's offset and then repeats from the container.
    	if (!(step instanceof IPool) && 
                (step.getParentContainer() != null && !step.equals(canvas) && 
                    !step.getParentContainer().equals(canvas) && !step.getParentContainer().equals(step.getParentPool()) ||
                    step.getParentContainer() instanceof IPool && !step.getParentContainer().equals(canvas)))  {
            translateToParent(t, (IStep) step.getParentContainer());
            translateToAbsolute(t, (IStep) step.getParentContainer());
        }
    }
    
    /**
     * Translate to parent
     * @param t
     * @param parent
     */
    private void translateToParent(Translatable t, IStep parent) {
    	try{
        if (parent instanceof IPoolStep) {
        	Point p = new Point(parent.getLocation().x, parent.getLocation().y);
        	// A pool step's origin is moved past the pool's grab bar, along x for a horizontal
        	// pool and along y otherwise. For example, location (10, 20) in a horizontal pool
        	// becomes (10 + POOL_BORDER_GRAB_BAR_WIDTH, 20).
        	if(((IPoolStep)parent).getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
        		p.x += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
        	} else {
        		p.y += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
        	}
        	t.performTranslate(p.x, p.y);
        } else {
            t.performTranslate(parent.getLocation().x, parent.getLocation().y);
        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
   
    /*
     * Create the input/output figure
     * @see org.eclipse.gef.EditPart#createFigure()
     */
    @Override
    protected IFigure createFigure() {
    	// Also assigns the figure field, and builds the labels at once so their measured size is
    	// ready for refreshVisuals.
    	figure  = new InputOutputFigure(getStepModel());
        if(isInput)
        	((InputOutputFigure)figure).createInputLabels();
        else
        	((InputOutputFigure)figure).createOutputLabels();
        return figure;
    }
    
    /*
     *  no edit policies
    */
    @Override
    protected void createEditPolicies(){
    }
 
    /**
     * Property change event occurred
     * @param evt PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt) {
    	// Only location and size changes move the labels; other step events do not rebuild them
    	// here.
    	if (evt.getPropertyName().equals("location")  || //$NON-NLS-1$
                evt.getPropertyName().equals("size")) {  //$NON-NLS-1$
            refreshVisuals();
         }
    }
    
  
 }
