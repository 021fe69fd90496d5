/*
 * Resizes one swimlane of a pool in response to a GEF change-bounds request. For a resize across
 * the lanes (north or south in a horizontal pool, east or west in a vertical one), it also moves
 * the steps of every later lane by the resize delta. Before changing anything, primExecute saves
 * the swimlane's figure bounds, each moved step's size and location, and each affected transition
 * label's position in three maps keyed by uid. undo walks those maps and writes the saved values
 * back to the model. A resize whose new bounds would not enclose the lane's current steps leaves
 * the model unchanged. Labels on transitions touching a moved step keep their offset from that
 * step.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * In charge of resizing a swimlane and all its contained steps.
 * 
 */
public class SwimlaneResizeCommand extends Command {
   
	/**
	 * Original model size and location of each step moved by primExecute, keyed by step uid; a
	 * second put for the same uid replaces the first. The label loop also uses it to decide which
	 * transitions touched a moved step.
	 */
	HashMap<IUid, LocalStep> localStepSet = new HashMap<IUid, LocalStep>();
	/**
	 * Holds the resized swimlane's bounds as read from its figure before the change; one entry per
	 * execute, since the request must carry exactly one edit part.
	 */
	HashMap<IUid, LocalSwimlane> localSwimlaneSet = new HashMap<IUid, LocalSwimlane>();
	/**
	 * Label figure positions before the move, keyed by transition uid; undo reads an entry only
	 * for transitions that pass the same moved-step test that created it.
	 */
	HashMap<IUid, LocalLabelPart> localLabelPartSet = new HashMap<IUid, LocalLabelPart>();
	
	/**
	 * pool, poolStep and poolPart are all taken from the swimlane's parent edit part during
	 * primExecute.
	 */
	IPool pool;
	IPoolStep poolStep;
	PoolEditPart poolPart;
	Rectangle origPoolSize;
	int resizeDirection = PositionConstants.EAST;
	/**
	 * Source of the edit parts, resize direction and size delta; primExecute reads it again on
	 * every execute and redo.
	 */
	ChangeBoundsRequest request;
	
    public SwimlaneResizeCommand() {
    }

    public SwimlaneResizeCommand(ChangeBoundsRequest req) {
    	request = req;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	public boolean canExecute() {
        // Always true; the checks that can refuse a resize live in primExecute, which returns
        // early without touching the model.
        return true;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
    public void execute()
    {
    		
	    	primExecute();
	    
    }
    
    /**
     * Shared by execute and redo, so redo recomputes everything from the stored request rather
     * than replaying saved values.
     */
    protected void primExecute() {    
    		
    	try {
    		List children = request.getEditParts();
    		
    		int resizeDirection = request.getResizeDirection();
    		
    		Dimension resizeDelta = request.getSizeDelta();
    		
    		/** True if we want to actually change the swimlane size */
        	boolean resetSwimlane = true;
    		
    		// Only a request for exactly one edit part is handled; an empty list or a multi-part
    		// resize does nothing.
    		if (children == null || children.size() != 1) {
    			return;
    		}
    		
    		if (children != null) {
    			
    			AbstractGraphicalEditPart child = (AbstractGraphicalEditPart) children.get(0);
    			// The part must sit directly in a PoolEditPart, whose model supplies the pool, its
    			// orientation, the lane index and the sibling lanes.
    			if ((child.getParent()==null) || !(child.getParent() instanceof PoolEditPart)) {
    				return;
    			}
   		      
    			poolPart = (PoolEditPart) child.getParent();
                poolStep = (IPoolStep) child.getParent().getModel();
	            pool = poolStep.getPool();
    			
	            List swimlaneChildren = ((SwimlaneFigure)child.getFigure()).getParent().getChildren();
	            
	            for (int i = 0; i < swimlaneChildren.size(); i++) {
	            	((SwimlaneFigure)swimlaneChildren.get(i)).getChildSteps();
	            }
		        
	            
	            IPool.Orientation orientation = ((IPoolStep)child.getParent().getModel()).getPool().getOrientation();
	            
	            Rectangle rect = child.getFigure().getBounds();
	            
	            // newRect is the swimlane's figure bounds with the request's move and size deltas
	            // applied.
	            Rectangle newRect = request.getTransformedRectangle(rect);
        		// Saved before any change: the figure's bounds at this moment become the size and
        		// location undo writes back to the swimlane model.
        		LocalSwimlane ls = new LocalSwimlane(((ISwimlane)child.getModel()).getUid(),new com.softwareag.process.common.geometry.Dimension(rect.width, rect.height),new Point(rect.x,rect.y),(ISwimlane)child.getModel());
        		localSwimlaneSet.put(((ISwimlane)child.getModel()).getUid(), ls);
   			        
	        
		        SwimlaneFigure swf = (SwimlaneFigure)child.getFigure();
		        
		        Rectangle childBounds = swf.getChildBoundsWithoutRecalc();
	            
		        // Takes the larger of requested size and content size on each axis, e.g. requested
		        // 300x140 with child bounds 250x120 gives 300x140.
		        Dimension d = new Dimension(Math.max(newRect.getSize().width, childBounds.width), Math.max(newRect.getSize().height,childBounds.height));
		        
		        org.eclipse.draw2d.geometry.Point p = new org.eclipse.draw2d.geometry.Point(((IPoolStep)child.getParent().getModel()).getLocation().x,((IPoolStep)child.getParent().getModel()).getLocation().y);
		        
		        org.eclipse.draw2d.geometry.Point newPoolLocation = p.getCopy();
		        
		        // Maps model objects to their edit parts; used below to find each step's part and
		        // each transition label's part.
		        Map partRegistry = child.getViewer().getEditPartRegistry();
		        
		        // In a horizontal pool a north or south resize moves later lanes' steps along y;
		        // the else branch does the same along x for east or west in a vertical pool.
		        if (orientation == IPool.Orientation.HORIZONTAL) {
		        	if (resizeDirection != PositionConstants.EAST) {
		        		if (calculatePoolResizeDirection(resizeDirection, orientation) == false) {
		        			if (resizeDirection == PositionConstants.SOUTH) {
		        				newPoolLocation = new org.eclipse.draw2d.geometry.Point(newPoolLocation.x, newPoolLocation.y - resizeDelta.height);
		        			} 
		        		}
		        	}
		        	
		        	// Index of the resized lane within the pool; only lanes after it have their
		        	// steps moved.
		        	int currentLane = ((PoolEditPart)child.getParent()).getSwimlaneIndex((SwimlanePart)child);
	                SwimlaneFigure swimlaneFigure = (SwimlaneFigure)child.getFigure();
	                Rectangle childSwimlaneBounds = swimlaneFigure.getChildBoundsWithoutRecalc();
	                
	                
	              	// If the new bounds would no longer enclose the steps already in the lane, the
	              	// command stops here: the swimlane entry stays but no model value changes.
	              	// Example: child bounds (10,10,200,80) are not inside a new rect (0,0,220,70).
	              	if (!newRect.contains(childSwimlaneBounds)) {
	            	  	resetSwimlane = false;
	              		return;
	              	}
	              	
	                
	                if (resizeDirection == PositionConstants.SOUTH || resizeDirection == PositionConstants.NORTH) {
	                	
	                	List swimlanes = ((PoolEditPart)child.getParent()).getSwimlanesFigure().getChildren();
	                	// Walks every later lane in figure order and every step listed in it.
	                	for (int i=currentLane+1; i < swimlanes.size(); i++) {
	                		List childSteps = ((SwimlaneFigure)swimlanes.get(i)).getChildStepList();
	                		for (int j=0; j < childSteps.size(); j++) {
	                			INode childNode = (INode)childSteps.get(j);
	                			// Finds the step's edit part by its model object.
	                			EditPart child1 = (EditPart)partRegistry.get(childNode);
	                			Rectangle childRect = ((AbstractGraphicalEditPart)child1).getFigure().getBounds().getCopy();
	                			Rectangle translatedChild = childRect.getCopy();
	                			((AbstractGraphicalEditPart)child1).getFigure().translateToAbsolute(translatedChild);
			                    
	                			org.eclipse.draw2d.geometry.Point loc = new org.eclipse.draw2d.geometry.Point(childNode.getLocation().x, childNode.getLocation().y);
	                		
	                			// The step's model size and location are saved before the move so
	                			// undo can restore them.
	                			LocalStep lstp = new LocalStep(((IStep)childNode).getUid(),new com.softwareag.process.common.geometry.Dimension(childNode.getSize().width, childNode.getSize().height),new Point(childNode.getLocation().x,childNode.getLocation().y),childNode);
	                			localStepSet.put(lstp.getUid(), lstp);
	                			
	                			// Moves the step by the height delta, so a lane grown by 30 pushes
	                			// a step at y=200 in a later lane to y=230; a shrink gives a
	                			// negative delta and moves it up.
	                			childNode.setLocation(new Point(loc.x, loc.y + resizeDelta.height));
	                			
	                		}
	                	}
	                	
	                }
		        }
		        else {
		        	if (resizeDirection != PositionConstants.SOUTH) {
		        		if (calculatePoolResizeDirection(resizeDirection, orientation) == false) {
		        			if (resizeDirection != PositionConstants.NORTH_EAST) {
		        				// Any other direction that returns false moves both coordinates
		        				// back by the delta, e.g. (100,50) with delta 20x10 becomes
		        				// (80,40); north-east moves only y.
		        				newPoolLocation = new org.eclipse.draw2d.geometry.Point(newPoolLocation.x- resizeDelta.width, newPoolLocation.y - resizeDelta.height);
		        			} 
		        			else {
		        				newPoolLocation = new org.eclipse.draw2d.geometry.Point(newPoolLocation.x, newPoolLocation.y - resizeDelta.height); 
		        			}
		        		}
		        		
		        	}
		        	
		        	
		        	
			        	// Same content check and lane walk as the horizontal branch, shifting
			        	// along x instead of y.
			        	int currentLane = ((PoolEditPart)child.getParent()).getSwimlaneIndex((SwimlanePart)child);
		                SwimlaneFigure swimlaneFigure = (SwimlaneFigure)child.getFigure();
		                Rectangle childSwimlaneBounds = swimlaneFigure.getChildBoundsWithoutRecalc();
		                
			              	if (!newRect.contains(childSwimlaneBounds)) {
			            	  	resetSwimlane = false;
			              		return;
			              	}
		              	
		                
		              	if (resizeDirection == PositionConstants.EAST || resizeDirection == PositionConstants.WEST) {
		                	
		                	List swimlanes = ((PoolEditPart)child.getParent()).getSwimlanesFigure().getChildren();
		                	for (int i=currentLane+1; i < swimlanes.size(); i++) {
		                		List childSteps = ((SwimlaneFigure)swimlanes.get(i)).getChildStepList();
		                		for (int j=0; j < childSteps.size(); j++) {
		                			INode childNode = (INode)childSteps.get(j);
		                			EditPart child1 = (EditPart)partRegistry.get(childNode);
		                			Rectangle childRect = ((AbstractGraphicalEditPart)child1).getFigure().getBounds().getCopy();
		                			Rectangle translatedChild = childRect.getCopy();
		                			((AbstractGraphicalEditPart)child1).getFigure().translateToAbsolute(translatedChild);
		                			
	                			org.eclipse.draw2d.geometry.Point loc = new org.eclipse.draw2d.geometry.Point(childNode.getLocation().x, childNode.getLocation().y);
		                		
	                			LocalStep lstp = new LocalStep(((IStep)childNode).getUid(),new com.softwareag.process.common.geometry.Dimension(childNode.getSize().width, childNode.getSize().height),new Point(childNode.getLocation().x,childNode.getLocation().y),childNode);
	                			// Saved before the move, as in the horizontal branch.
	                			localStepSet.put(lstp.getUid(), lstp);
		                		
		                			// Shifts by the width delta: a lane grown by 40 moves a later
		                			// step from x=120 to x=160.
		                			childNode.setLocation(new Point(loc.x + resizeDelta.width, loc.y));
		                			
		                		}
		                	}
		                	
		                }
		                
		        }
	            
		        // Reached only when the content check passed; the lane model gets d, which covers
		        // both the request and the lane's steps.
		        if (resetSwimlane) {
		            //snap user size to largest of user size and children size
		            
	                ((ISwimlane)child.getModel()).setSize(new com.softwareag.process.common.geometry.Dimension(d.width, d.height));
	            
		            // Only labels whose edit part is a ConnectionLabelEditPart and whose source or
		            // target step was moved above are repositioned.
		            for (ITransition transition : pool.listTransitions()) {
		                Object ep = partRegistry.get(transition.getLabelLayout());
			           	if (ep == null)
			           		continue;
			           	else if (!(ep instanceof ConnectionLabelEditPart))
			           		continue;
			           	else if (
			           		((
			           			transition.getSource() != null && localStepSet.containsKey(transition.getSource().getUid())
			           		) 
			           		||
			           		(
			           			transition.getTarget() != null && localStepSet.containsKey(transition.getTarget().getUid())
			           		))
			           	) {
		       			
			       			// The label figure's current origin is saved under the transition uid
			       			// for undo.
			       			LocalLabelPart llp = new LocalLabelPart(transition.getUid(),new Point(((ConnectionLabelEditPart)ep).getFigure().getBounds().x,((ConnectionLabelEditPart)ep).getFigure().getBounds().y),(ConnectionLabelEditPart)ep);
				           	localLabelPartSet.put(transition.getUid(), llp);
				           	
				           	//move label to same relative location on moved transition
				           	
				           	org.eclipse.draw2d.geometry.Point oldStepLoc = new org.eclipse.draw2d.geometry.Point(0,0);
				           	// The source is the reference step when it was moved; otherwise the
				           	// target, which the enclosing condition guarantees is in localStepSet.
				           	IStep relativeStep = transition.getSource();
			        		if (transition.getSource() != null && localStepSet.get(transition.getSource().getUid()) != null) {
			        			oldStepLoc = new org.eclipse.draw2d.geometry.Point(localStepSet.get(transition.getSource().getUid()).getLocation().x,localStepSet.get(transition.getSource().getUid()).getLocation().y);
			        		}
			        		else {
			        			oldStepLoc = new org.eclipse.draw2d.geometry.Point(localStepSet.get(transition.getTarget().getUid()).getLocation().x,localStepSet.get(transition.getTarget().getUid()).getLocation().y);
			        			relativeStep = transition.getTarget();
			        		}
				           	
				           	// Offset of the label from the reference step's old location, e.g. a
				           	// label at (70,180) and a step formerly at (40,200) give (30,-20);
				           	// with the step now at (40,250) the label goes to (70,230).
				           	int dxLabel = ((ConnectionLabelEditPart)ep).getFigure().getBounds().x - oldStepLoc.x;
				           	int dyLabel = ((ConnectionLabelEditPart)ep).getFigure().getBounds().y - oldStepLoc.y;
				           	
				           	((ConnectionLabelEditPart)ep).getModel().setLocation(new Point(relativeStep.getLocation().x+dxLabel,relativeStep.getLocation().y+dyLabel));
			       			((ConnectionLabelEditPart)ep).snapToMidpoint();
			                
		           	}
		           	
		            }
		        }
		        
	            
	        return;
    		}
    		
    		
    		return;
    		
    	}
    	catch(Exception e) {
    		// Any exception ends the resize with its stack trace on standard output; changes made
    		// before it stay in the model and in the maps.
    		e.printStackTrace(System.out);
    	}
    	
    }
    
    public void redo()
    {
        // Runs the full resize again from the stored request; the maps are not cleared, so new
        // entries replace older ones with the same uid.
        primExecute();
    }
    
    
    public void undo()
    {
        try {
        	// Uses poolPart and pool set by primExecute, so undo depends on an earlier execute
        	// having got past the parent check.
        	Map partRegistry = poolPart.getViewer().getEditPartRegistry();
        	
            List<ISwimlane> swimlanes = pool.listSwimlanes();
            
            Set<IUid> localSteps = localSwimlaneSet.keySet();
            
            // Each saved swimlane is matched by uid against the pool's current lanes and gets back
            // the figure bounds captured before the resize.
            for (IUid uid : localSteps) {
            	LocalSwimlane ls = localSwimlaneSet.get(uid);	
                for (ISwimlane s : swimlanes) {
	        	    if (s.getUid().equals(ls.getUid())) {
	        	    	s.setLocation(new Point(ls.getLocation().x,ls.getLocation().y));
	        	    	s.setSize(new com.softwareag.process.common.geometry.Dimension(ls.getSize().width,ls.getSize().height));
	        	    	break;
	        	    }
                }
            }
            
            //restore child steps and transition labels
            
            List<INode> steps = pool.getChildren();
            
            localSteps = localStepSet.keySet();
            
            for (IUid uid : localSteps) {
            	LocalStep ls = localStepSet.get(uid);	
                for (INode s : steps) {
	        	    // Saved steps are matched by uid among pool.getChildren(); each match gets
	        	    // back its saved location and size.
	        	    if (((IStep)s).getUid().equals(ls.getUid())) {
	        	    	s.setLocation(new Point(ls.getLocation().x,ls.getLocation().y));
	        	    	s.setSize(new com.softwareag.process.common.geometry.Dimension(ls.getSize().width,ls.getSize().height));
	        	    	break;
	        	    }
                }
            }
            
            // Applies the same moved-step test as primExecute, so the transitions found here are
            // those whose label position was saved.
            for (ITransition transition : pool.listTransitions()) {
                Object ep = partRegistry.get(transition.getLabelLayout());
	           	if (ep == null)
	           		continue;
	           	else if (!(ep instanceof ConnectionLabelEditPart))
	           		continue;
	           	else if (
	           		((
	           			transition.getSource() != null && localStepSet.containsKey(transition.getSource().getUid())
	           		) 
	           		||
	           		(
	           			transition.getTarget() != null && localStepSet.containsKey(transition.getTarget().getUid())
	           		))
	           	) {
		           	// The saved label origin is written back to the label model, then snapped as
		           	// in primExecute.
		           	LocalLabelPart llp = localLabelPartSet.get(transition.getUid());
	           		((ConnectionLabelEditPart)ep).getModel().setLocation(llp.getLocation());
	           		
	           		((ConnectionLabelEditPart)ep).snapToMidpoint();
	           	}
            } 
            
            return;
        	
        }
        catch(Exception e) {
        	e.printStackTrace(System.out);
        }

    }
    
    // stored local list of old size/location for undoability
    public class LocalStep {
        /**
         * Step uid, also the key under which this entry sits in localStepSet.
         */
        IUid uid;
        com.softwareag.process.common.geometry.Dimension size;
        Point location;
        /**
         * The step itself is kept, but undo matches steps by uid instead of using this reference.
         */
        INode step;
        
    	public LocalStep(IUid uid, com.softwareag.process.common.geometry.Dimension size, Point location, INode step) {
    		this.uid = uid;
    		this.size = size;
    		this.location = location;
    		this.step = step;
    	}
    	
    	public IUid getUid() {
    		return uid;
    	}
    	
    	public com.softwareag.process.common.geometry.Dimension getSize() {
    		return size;
    	}
    	
    	public Point getLocation() {
    		return location;
    	}
    	
    	public INode getStep() {
    		return step;
    	}
    }
    
    // stored local list of old size/location for undoability
    public class LocalSwimlane {
        /**
         * size and location hold the swimlane figure's bounds at the time they were saved, not
         * values read from the swimlane model.
         */
        IUid uid;
        com.softwareag.process.common.geometry.Dimension size;
        Point location;
        ISwimlane swimlane;
        
        public LocalSwimlane(IUid uid, com.softwareag.process.common.geometry.Dimension size, Point location, ISwimlane swimlane) {
    		this.uid = uid;
    		this.size = size;
    		this.location = location;
    		this.swimlane = swimlane;
    	}
    	
    	public IUid getUid() {
    		return uid;
    	}
    	
    	public com.softwareag.process.common.geometry.Dimension getSize() {
    		return size;
    	}
    	
    	public Point getLocation() {
    		return location;
    	}
    	
    	
    	public ISwimlane getSwimlane() {
    		return swimlane;
    	}
    }
    
    // stored local list of labels for undoability
    public class LocalLabelPart {
        IUid uid;
        
        /**
         * Origin of the label figure's bounds before the label was moved.
         */
        Point location;
        ConnectionLabelEditPart lp;
        
        public LocalLabelPart(IUid uid, Point loc, ConnectionLabelEditPart lp) {
        	this.uid = uid;
        	this.location = loc;
        	this.lp = lp;
        }
        
       	public IUid getUid() {
    		return uid;
    	}
       	
       	public Point getLocation() {
       		return location;
       	}
        
       	public ConnectionLabelEditPart getConnectionLabelEditPart() {
       		return lp;
       	}
       	
    }
    
    /**
     * Returns true for SOUTH, SOUTH_EAST and EAST and false for WEST, SOUTH_WEST, NORTH,
     * NORTH_WEST and NORTH_EAST; the mapping is the same for both orientations, and any other
     * direction keeps the default true.
     */
    private boolean calculatePoolResizeDirection(int resizeDirection, IPool.Orientation orientation) {
    	boolean add = true;
    	if (orientation == IPool.Orientation.HORIZONTAL) {
    		switch (resizeDirection) {
    			case PositionConstants.SOUTH_WEST:
    			case PositionConstants.NORTH_EAST:
    			case PositionConstants.WEST:
    				add = false;
    				break;
    			case PositionConstants.SOUTH:
    			case PositionConstants.SOUTH_EAST:
    			case PositionConstants.EAST:
    				add = true;
    				break;
    			case PositionConstants.NORTH:
    			case PositionConstants.NORTH_WEST:
    				add = false;
    				break;
    		}
    	}
    	else {
    		switch (resizeDirection) {
    			case PositionConstants.SOUTH_WEST:
    			case PositionConstants.NORTH_EAST:
    			case PositionConstants.WEST:
    				add = false;
    				break;
    			case PositionConstants.SOUTH:
    			case PositionConstants.SOUTH_EAST:
    			case PositionConstants.EAST:
    				add = true;
    				break;
    			case PositionConstants.NORTH:
    			case PositionConstants.NORTH_WEST:
    				add = false;
    				break;
    		}
    		
    	} 
    	 
    	return add;
    }
}
