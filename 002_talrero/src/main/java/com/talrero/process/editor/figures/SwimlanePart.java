/*
 * Acts as the GEF controller for one swimlane inside a pool: it builds a SwimlaneFigure oriented
 * like its parent pool, paints it with a background color built from the model, and keeps it
 * current by listening to the model's property changes between activate and deactivate. Size and
 * location changes flow through refreshVisuals into the layout constraint held by the parent, and
 * a size change also refreshes the parent part. Other code shares its live map of root-level step
 * parts and its saved pre-resize rectangle, while positionSteps pulls stray steps back into the
 * lane. The parent must be a PoolEditPart before the figure is created.
 */
package com.talrero.process.editor.figures;

import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.PoolLabelCellEditorLocator;
import com.talrero.process.editor.StepLabelDirectEditManager;
import com.talrero.process.editor.policies.PoolStepDeletePolicy;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLabelDirectEditPolicy;
import com.talrero.process.editor.policies.SwimlaneResizableEditPolicy;
import com.talrero.process.editor.properties.SwimlanePropertySource;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This represents the edit part for a swimlane within a pool.
 */

public class SwimlanePart extends AbstractGraphicalEditPart implements EditPart, 
       PropertyChangeListener, IAdaptable

{

    /**
     * Model object cast from the constructor argument; a model that is not an ISwimlane fails with
     * a ClassCastException at construction.
     */
    private ISwimlane swimlane;
    /**
     * Set only in createFigure, so methods that read it, such as setShowAddButtonDecoration,
     * performRequest and positionSteps, need the figure to exist first.
     */
    private IFigure swimlaneFigure;
    /**
     * Self-reference used by propertyChange to reach the parent part on a size change.
     */
    private SwimlanePart swimlanePart = this;
    /**
     * Remembers the request last handed to getDragTracker so the anonymous tracker can inspect its
     * type later.
     */
    Request curRequest = null;
    
    // Will contain all the root level steps placed into this particular swimlane.
    private Map<IUid, AbstractStepPart> stepsInSwimlaneMap = new HashMap<IUid, AbstractStepPart>();

    /** The original size of the rectangle before a resize operation. */
    private Rectangle originalRect;
    
    /**
     * SWT color this part allocates in createFigure and releases in deactivate; it must be
     * disposed by this part because SWT colors hold native resources.
     */
    private Color bgColor = null;
    
    /**
     * Property names matched against change events case-insensitively in propertyChange, so "Size"
     * and "size" both trigger the size branch.
     */
    public static final String NAME = "label";
    public static final String LOCATION = "location";
    public static final String SIZE = "size";
	public static final String COLOR = "color";
	public static final String LABELCOLOR = "labelColor";
    
    /**
     * Takes the model as an Object and casts it; the model's existing color is kept.
     */
    public SwimlanePart(Object model)
    {
    	super();	
        this.swimlane = (ISwimlane) model;
    }
    
    /**
     * Overwrites the model's color with the red, green and blue of the given SWT color, so
     * createFigure later builds its background from that value; color must not be null.
     */
    public SwimlanePart(Object model, Color color)
    {
    	this.swimlane = (ISwimlane) model;
    	this.swimlane.setColor(new XmlColor(color.getRed(), color.getGreen(), color.getBlue()));
    }

    protected IFigure createFigure()
    {
        // The parent is cast to PoolEditPart, so this part must already be added to a pool part
        // when the figure is built.
        PoolEditPart parent = (PoolEditPart) getParent();
        IPool.Orientation orientation = parent.getPool().getPool().getOrientation();
        this.swimlaneFigure = new SwimlaneFigure(this.swimlane, orientation);
        Color orgColor = this.swimlaneFigure.getBackgroundColor();
        
        // Disposes the previously held color only when the fresh figure still reports that same
        // instance as its background and it is not already disposed, so a color still in use
        // elsewhere is not freed.
        if (orgColor != null && bgColor != null && orgColor == bgColor && !bgColor.isDisposed())
        {
        	bgColor.dispose();
        }
        
        // A new color is allocated on each figure creation from the model's RGB values, for
        // example a model color of (200, 220, 255) gives an SWT color of the same values.
        bgColor = new org.eclipse.swt.graphics.Color(Display.getDefault(), swimlane.getColor().getR(),
    			swimlane.getColor().getG(), swimlane.getColor().getB());
        
        swimlaneFigure.setBackgroundColor(bgColor);
        // Points the swimlane model at the pool model, so the model's parent follows the part
        // hierarchy whenever a figure is built.
        swimlane.setParent(parent.getPool().getPool());
        ((SwimlaneFigure)this.swimlaneFigure).setPoolEditPart(parent);
        
        return this.swimlaneFigure;
    }
    

    public void activate()
    {
        // Guarding on isActive keeps the part from registering itself twice as a listener on the
        // model.
        if (!isActive())
        {
            super.activate();
            ((ISwimlane) getModel()).addPropertyChangeListener(this);
        }
    }

    public void deactivate()
    {
        if (isActive())
        {
            super.deactivate();
            ((ISwimlane) getModel()).removePropertyChangeListener(this);
        	// The background color is freed on deactivation, so a later createFigure must allocate
        	// a new one.
        	if (bgColor != null && !bgColor.isDisposed())
        	{
        		bgColor.dispose();
        	}
        }
    }

    /**
     * Returns a Rectangle containing all of the Children bounds from the current
     * swimlane figure.  
     * @return Rectangle containing the top level steps within this swimlane.
     */
    public Rectangle getChildBounds()
    {
        // Stays null when the map is empty, so callers get null rather than an empty rectangle
        // when the lane holds no steps.
        Rectangle childBounds = null;

        Collection<AbstractStepPart> childParts = this.stepsInSwimlaneMap.values();
        Iterator<AbstractStepPart> iter = childParts.iterator();
        while (iter.hasNext())
        {
            AbstractStepPart part = iter.next();
            IFigure child = part.getBaseFigure();
            // A copy is taken because translateToRelative changes the rectangle in place and would
            // otherwise move the child's real bounds.
            Rectangle figureBounds = child.getBounds().getCopy();

            // Now translate from absolute to relative coordinates
            // before union'ing with previous figures rectangle.
            getFigure().translateToRelative(figureBounds);
            if (childBounds == null)
            {
                childBounds = new Rectangle(figureBounds);
            }
            else
            {
                // Union grows the result to cover each child; for example (10,10,50,30) joined
                // with (100,40,20,20) gives (10,10,110,50).
                childBounds.union(figureBounds);
            }
        }
        return childBounds;
    }

    protected void createEditPolicies()
    {
        // The layout role is cleared here, so requests for that role get no policy from this part.
        installEditPolicy(EditPolicy.LAYOUT_ROLE, null);
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy());
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new PoolStepDeletePolicy());
        // Installed under a custom key rather than a GEF role constant, so it is found only by
        // that string.
        installEditPolicy("resizePolicy", new SwimlaneResizableEditPolicy());
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new StepLabelDirectEditPolicy());

    }

    boolean showAddButton = false;
    private DirectEditManager manager;

    
    /**
     * Needs the figure to exist and its border to be a SwimlaneBorder; refresh then redraws with
     * the new decoration state.
     */
    public void setShowAddButtonDecoration(boolean showAddButtonDecoration)
    {
        showAddButton = showAddButtonDecoration;
        ((SwimlaneBorder) swimlaneFigure.getBorder()).setShowAddButton(showAddButton);
        refresh();
    }
    
    public boolean getShowConnectionDragDecoration()
    {
    	return showAddButton;
    }

	@Override
    protected void refreshVisuals()
    {
        // Only the model's width and height are applied; the figure keeps its current location,
        // which the copied bounds then carry into the constraints.
        Dimension size = new Dimension (((ISwimlane) this.getModel()).getSize().width,
                                            ((ISwimlane) this.getModel()).getSize().height);
        this.getFigure().setSize(size);
        Rectangle swimlaneRect = this.getFigure().getBounds().getCopy();
        
        getFigure().repaint();
        this.getFigure().getParent().repaint();
        // The same bounds are set as the constraint both through this part and through the parent,
        // so the pool's layout places the lane at its current rectangle.
        setLayoutConstraint(this, getFigure(), swimlaneRect);
        ((AbstractGraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), swimlaneRect);
    }
	
    @Override
    public void performRequest(Request req)
    {
        // Only direct-edit requests are handled; every other request type is ignored here.
        if (req.getType() == RequestConstants.REQ_DIRECT_EDIT)
        {
            DirectEditRequest r = (DirectEditRequest) req;
            // Editing starts only when the click misses the collapse image and falls on the grab
            // bar, so a click on the collapse control does not open the label editor.
            if (!((SwimlaneBorder) swimlaneFigure.getBorder()).isPointInCollapseImage(r.getLocation().x, r.getLocation().y))
            {
                if (((SwimlaneBorder) swimlaneFigure.getBorder()).isPointInGrabBar(r.getLocation()))
                {
                    // The edit manager is created on first use and reused for later edits of this
                    // lane's label.
                    if (manager == null)
                    {
                        manager = new StepLabelDirectEditManager(this, TextCellEditor.class,
                                                             new PoolLabelCellEditorLocator(this), SWT.SINGLE);
                    }
                    manager.show();
                }
            }
        }
    }

    
    
    
    
    /**
     * Stores the request first so the anonymous tracker below reads the request that created it.
     */
    public DragTracker getDragTracker(Request request)
    {
        curRequest = request;
        DragEditPartsTracker dragTracker = new DragEditPartsTracker(this)
        {
            protected boolean handleDragInProgress()
            {
                if(curRequest.getType().equals(RequestConstants.REQ_MOVE))
                {
                	return false;
                }
                return false;
            }
        };
        return dragTracker;
    }


    public void propertyChange(PropertyChangeEvent evt)
    {
        // Each branch re-reads the model through refreshVisuals or repaints the figure; unknown
        // property names cause no update.
        String property = evt.getPropertyName();

        if (NAME.equalsIgnoreCase(property))
        {
            figure.repaint();
            refreshVisuals();
        }
        else if (COLOR.equalsIgnoreCase(property))
        {
            refreshVisuals();
        }
        else if (LABELCOLOR.equalsIgnoreCase(property))
        {
            swimlaneFigure.repaint();			
        }
        else if(LOCATION.equalsIgnoreCase(property))
        {
        	refreshVisuals();
        }
        else if(SIZE.equalsIgnoreCase(property))
        {
            // A size change also refreshes the parent part, so the pool can react to the lane's
            // new extent.
            refreshVisuals();
            this.swimlanePart.getParent().refresh();
        }
        
        
    }

    public void positionSteps()
    {
    	// The steps come from the figure, not from stepsInSwimlaneMap, so the list reflects what
    	// the figure reports as its children.
    	List<IStep> steps = ((SwimlaneFigure)swimlaneFigure).getChildStepList();

        Iterator<IStep> iter = steps.iterator();
        while (iter.hasNext())
        {
            IStep s = iter.next();
            
            Point child = new Point(s.getLocation().x, s.getLocation().y);
            // Steps with no registered edit part are skipped, so they are never moved.
            GraphicalEditPart childPart = (GraphicalEditPart) this.getViewer().getEditPartRegistry().get(s);
            if(childPart != null)
            {
                IFigure childFigure = childPart.getFigure();
                Rectangle childRect = null;

                childRect = childFigure.getClientArea().getCopy();

                // need to add the parent's (pool's) bounds when comparing... 
                // because figure.getBounds() will MISLEADINGLY return the bound with the pool position as the origin...
                childRect.x +=  ((PoolEditPart)childPart.getParent()).getPoolFigure().getBounds().x;
                // Adding the pool's origin puts the child rectangle in the same frame as the lane
                // bounds; a client area at (30,10) in a pool at (200,100) becomes (230,110).
                childRect.y +=  ((PoolEditPart)childPart.getParent()).getPoolFigure().getBounds().y;
                
                // Horizontal pools stack lanes vertically, so only the step's top and bottom
                // midpoints are checked; vertical pools check left and right.
                if (((PoolEditPart)getParent()).getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL)
                {
                	if(!(swimlaneFigure.getBounds().contains(childRect.getTop()) && 
                	  		swimlaneFigure.getBounds().contains(childRect.getBottom())))
                	{                        
                		// Keeps x and moves y to 20 below the lane's top; for lane bounds
                		// (0,100,800,150) a step whose top sits at y 90 is moved to y 120.
                		s.setLocation(new com.softwareag.process.common.geometry.Point(
                		      s.getLocation().x, swimlaneFigure.getBounds().getCopy().y + 20));
                    	
                    }
                }
                else
                {
                	if(!(swimlaneFigure.getBounds().contains(childRect.getLeft()) && 
                	  		swimlaneFigure.getBounds().contains(childRect.getRight())))
                	{                        
                		// Keeps y and moves x to 20 right of the lane's left edge; for a lane
                		// starting at x 300 a step outside it is moved to x 320.
                		s.setLocation(new com.softwareag.process.common.geometry.Point(
                		      swimlaneFigure.getBounds().getCopy().x + 20, s.getLocation().y));
                    	
                    }
                }

            }
        }
    }

    /**
     * Return the Property Source for this particular UidEntity
     * 
     * @param adapter
     *            the adapter class to look up
     * @return a property source or null if one does not exist
     */
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter)
    {
        Object rval = null;

        // A new property source is built on every call, so each lookup sees the model's current
        // state.
        if (adapter == IPropertySource.class)
        {
            return new SwimlanePropertySource((ISwimlane) getModel());
        }
        else
            rval = super.getAdapter(adapter);

        return rval;
    }
    
	public Image getSwimlaneIcon()
	{
		return null;
	}
	
	
	/**
	 * Label text is read from the model each time rather than cached.
	 */
	public String getText()
	{
		return ((ISwimlane)this.getModel()).getName();
	}


	/**
     * Returns the {@link #stepsInSwimlaneMap}.
     * 
     * @return the {@link #stepsInSwimlaneMap}
     */
    public Map<IUid, AbstractStepPart> getStepsInSwimlaneMap()
    {
        // Hands out the live map, so changes made by callers are seen by getChildBounds.
        return this.stepsInSwimlaneMap;
    }

	/**
     * Sets {@link #originalRect} to <code>rect</code>.
     * 
     * @param rect
     *            the {@link #originalRect} to set
     */
    public void setOriginalRect(Rectangle rect)
    {
        // Stores the caller's rectangle as is, without copying it.
        this.originalRect = rect;
    }

	/**
     * Returns the {@link #originalRect}.
     * 
     * @return the {@link #originalRect}
     */
    public Rectangle getOriginalRect()
    {
        return this.originalRect;
    }

}
