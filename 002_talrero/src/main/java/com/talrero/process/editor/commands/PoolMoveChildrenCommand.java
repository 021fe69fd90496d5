/*
 * Applies a move or resize of one step inside a pool as a GEF command, and grows the pool's
 * swimlanes when the step would stick out past the pool's right or bottom edge. primExecute takes
 * the single edit part from the ChangeBoundsRequest, computes its proposed bounds, and picks one
 * case by the pool's orientation and by where those bounds fall; snapChild then pulls plain or
 * collapsed steps back inside their swimlane. Before a swimlane or step is changed, its uid, size,
 * location and model object are recorded in localSwimlaneSet or localStepSet. undo walks those two
 * maps and writes the recorded values back.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlaneFigures;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidAble;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * @ingroup Commands
 */
public class PoolMoveChildrenCommand extends Command {
	/**
	 * Record of one swimlane's size and location, taken before primExecute changes it; undo finds
	 * the live swimlane again by matching this uid against the pool's current lane list.
	 */
	public class LocalSwimlane {
		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		Point location;
		ISwimlane swimlane;

		public LocalSwimlane(IUid uid, com.softwareag.process.common.geometry.Dimension size, Point location,
				ISwimlane swimlane) {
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
	
	/**
	 * Record of a step's state before it is moved; undo calls setLocation on the held node
	 * directly, so only the location is put back, never the size.
	 */
	public class LocalStep {
		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		Point location;
		INode step;

		public LocalStep(IUid uid, com.softwareag.process.common.geometry.Dimension size, Point location,
				INode step) {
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

	/**
	 * Keyed by uid, so a swimlane touched again in a later run replaces its earlier record instead
	 * of adding a second one.
	 */
	HashMap<IUid, LocalSwimlane> localSwimlaneSet = new HashMap<IUid, LocalSwimlane>();

	/**
	 * Step records, keyed by uid in the same way; each primExecute run that gets past its early
	 * returns stores at most one entry.
	 */
	HashMap<IUid,LocalStep> localStepSet = new HashMap<IUid, LocalStep>(); 
	
	 /**
	  * Set by primExecute from the child's parent pool edit part; undo lists swimlanes from this
	  * pool, so it relies on primExecute having run first.
	  */
	 IPool pool;
	 IPoolStep poolStep;
	
	/** The original size of the Pool. */
	Rectangle origPoolSize;
	int resizeDirection = PositionConstants.EAST;
	ChangeBoundsRequest request;
	
	PoolEditPart poolPart;
	
	/**
	 * primExecute reads request, so this form relies on request being assigned before execute is
	 * called.
	 */
	public PoolMoveChildrenCommand() {
		
	}
	
	public PoolMoveChildrenCommand(ChangeBoundsRequest req) {
		this.request = req;
	}
	
	/**
	 * Every request is accepted here; primExecute itself returns without changes for requests it
	 * does not handle.
	 */
	@Override
	public boolean canExecute() {
		return true;
	}

	@Override
	public void execute() {
		primExecute();
	}
	
	protected void primExecute() {
		List children = request.getEditParts();
		
		// Only single-element requests are handled; a null or multi-element list leaves the model
		// untouched.
		if(children != null && children.size()==1) {
			GraphicalEditPart child = (GraphicalEditPart)children.get(0);

			// Swimlanes and connection labels are resized or moved elsewhere, so this command
			// ignores them.
			if(child instanceof SwimlanePart || child instanceof ConnectionLabelEditPart )
				return;
			
			request.getSizeDelta();
			
			request.getResizeDirection();
			
			
			if (!(child.getParent() instanceof PoolEditPart))
				return;

			poolPart = (PoolEditPart)child.getParent();
			pool  = ((PoolEditPart) child.getParent()).getPool().getPool();
			poolStep = ((PoolEditPart)child.getParent()).getPool();
			// The stored rectangle takes its size from the pool model, but its position is then
			// overwritten with the pool step's location.
			origPoolSize = new Rectangle(((INode) pool).getLocation().x, ((INode) pool).getLocation().y, pool.getSize().width, pool.getSize().height);
			origPoolSize.x = poolStep.getLocation().x;
			origPoolSize.y = poolStep.getLocation().y;		

	        IPool.Orientation  orientation = ((PoolEditPart) child.getParent()).getPool().getPool().getOrientation();
	        IPool poolModel = ((PoolEditPart) child.getParent()).getPool().getPool();		
			List<ISwimlane> swimlaneList = poolModel.listSwimlanes();
			
			// The pool figure's bounds serve both as an absolute origin and, through right or
			// bottom minus x or y, as the pool's extent in relative coordinates.
			Rectangle  parentRect = ((PoolEditPart) child.getParent()).getFigure().getBounds();
			
			List swimlaneChildren = ((PoolEditPart) child.getParent()).getSwimlanesFigure().getChildren();
		
			for(int i=0;i < swimlaneChildren.size();i++) {
				((SwimlaneFigure)swimlaneChildren.get(i)).getChildSteps();
				
			}		
			
			
			Rectangle rect = child.getFigure().getBounds();
			SwimlaneFigures swimlanes = ((PoolEditPart) child.getParent()).getSwimlanesFigure();
			// Needs at least one swimlane figure; any overflow is always added to the last one.
			SwimlaneFigure lastSwimlane = (SwimlaneFigure)swimlanes.getChildren().get(swimlanes.getChildren().size()-1);
			SwimlaneFigure figure = (SwimlaneFigure)swimlanes.getChildren().get(0);
			Rectangle newRect = rect.getCopy();
			// newRect is treated as relative to the pool figure, and checkNewRect below is the
			// same rectangle shifted by the pool figure's origin into absolute coordinates.
			newRect = request.getTransformedRectangle(rect).getCopy();
			Rectangle checkNewRect = newRect.getCopy();
			checkNewRect.x = checkNewRect.x + parentRect.x;
			checkNewRect.y = checkNewRect.y + parentRect.y;
			if(orientation == IPool.Orientation.HORIZONTAL) {
				// Absolute y of the step's proposed bottom edge, compared with the pool's absolute
				// bottom further down.
				int childLowerBound = checkNewRect.y+newRect.height;
				
									
				// A proposed position left of or above the pool origin is not applied: the step is
				// set back to its current figure position, with a backup still recorded so undo
				// has an entry.
				if(newRect.y < 0 || newRect.x < 0) {
					
					INode step = (INode) child.getModel();
					if (step instanceof IUidAble) {
						LocalStep lstp = new LocalStep(((IUidAble)step).getUid(), step.getSize(), step.getLocation(), step);
						localStepSet.put(lstp.getUid(), lstp);
						step.setLocation(new Point(rect.x, rect.y));														
					}										
					return;
				}
				
				// Compared in relative coordinates: with parentRect x=100 and width 600 the limit
				// is 600; a proposed right edge of 650 widens the last swimlane by 50.
				if(newRect.getRight().x >  parentRect.getRight().x-parentRect.x) {
					ISwimlane s= (lastSwimlane).getModel();
	 
					Dimension swimlaneSize = new Dimension(s.getSize().width, s.getSize().height);

					Rectangle childRect = newRect.getCopy();

					swimlaneSize.width += childRect.getRight().x - (parentRect.getRight().x - parentRect.x);

	 
					// backup local settings
					LocalSwimlane ls = new LocalSwimlane(s.getUid(), s.getSize(), s.getLocation(), s);
					localSwimlaneSet.put(ls.getUid(), ls);	
					Dimension size = new Dimension(swimlaneSize.width, swimlaneSize.height);
					s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));
					// update
					for(ISwimlane sw: swimlaneList) {
						// Every other lane takes the new width while keeping its own height, so
						// all lanes end up the same width.
						if (!sw.getUid().equals(s.getUid()) ) {
							// backup local settings
							LocalSwimlane lsw = new LocalSwimlane(sw.getUid(), sw.getSize(), sw.getLocation(), sw);
							localSwimlaneSet.put(lsw.getUid(), lsw);	
							sw.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, sw.getSize().height)); 
						}							
					} 
 
					// Expanded containers keep their proposed position; other steps are snapped,
					// and with isHorizontal true only y can change.
					if (!(child instanceof ContainerStepPart)
							|| ((IContainerStep) ((ContainerStepPart) child)
									.getModel()).isCollapsed()) {
						 
						childRect = snapChild(child, swimlanes, newRect,parentRect, true);
						
					}
					
					INode step = (INode) child.getModel();
							// backup local settings						
							if (step instanceof IUidAble) {
								LocalStep lstp = new LocalStep(((IUidAble)step).getUid(), step.getSize(), step.getLocation(), step);
								localStepSet.put(lstp.getUid(), lstp);
								step.setLocation(new Point(childRect.x, childRect.y));
							}				 					
					
					return;
				}
				
				// The overflow is measured in absolute coordinates: a bottom at 420 against a pool
				// bottom at 400 makes the last lane 20 taller. In this case the step is not
				// snapped.
				if(childLowerBound > parentRect.getBottom().y) {					
					// adjust swimlanes height
					ISwimlane s = lastSwimlane.getModel();		
					// backup local settings
					LocalSwimlane ls = new LocalSwimlane(s.getUid(), s.getSize(), s.getLocation(), s);
					localSwimlaneSet.put(ls.getUid(), ls);						
					Dimension size = new Dimension(s.getSize().width, s.getSize().height+childLowerBound-parentRect.getBottom().y);
					s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));
					// update
					for(ISwimlane sw: swimlaneList) {
						if (!sw.getUid().equals(s.getUid()) ) {
							// backup local settings
							LocalSwimlane lsw = new LocalSwimlane(sw.getUid(), sw.getSize(), sw.getLocation(), sw);
							localSwimlaneSet.put(lsw.getUid(), lsw);						
							// Other lanes keep their heights but take the last lane's width.
							sw	.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, sw.getSize().height)); 
						}							
					} 
								INode stp = (INode) child.getModel();
								// backup local settings						
								if (stp instanceof IUidAble) {
									LocalStep lstp = new LocalStep(((IUidAble)stp).getUid(), stp.getSize(), stp.getLocation(), stp);
									localStepSet.put(lstp.getUid(), lstp);
									stp.setLocation(new Point(newRect.x, newRect.y));
								}								
					
					return;
				}
				// The empty branch keeps an expanded container exactly where the request put it;
				// everything else goes through snapChild.
				if(child instanceof ContainerStepPart && !((IContainerStep)((ContainerStepPart)child).getModel()).isCollapsed())
					;
				else {
					newRect = snapChild(child, swimlanes, newRect, parentRect, true);
				}
				
				INode stp = (INode) child.getModel();
				if(stp instanceof IUidAble) {
					LocalStep lstp = new LocalStep(((IUidAble)stp).getUid(), stp.getSize(), stp.getLocation(), stp);
					localStepSet.put(lstp.getUid(), lstp);					
					stp.setLocation(new Point(newRect.x, newRect.y));
				
				}				
				return;
			}
			else {
				// Absolute x of the step's proposed right edge, compared with the pool's absolute
				// right edge below.
				int childRightBound = checkNewRect.x+newRect.width;
				if(newRect.y < 0 || newRect.x < 0) {
					INode step = (INode) child.getModel();
					if (step instanceof IUidAble) {
						LocalStep lstp = new LocalStep(((IUidAble)step).getUid(), step.getSize(), step.getLocation(), step);
						localStepSet.put(lstp.getUid(), lstp);
						step.setLocation(new Point(rect.x, rect.y));														
					}										
										
					return;
				}
				// The last swimlane is widened by the overflow, and the other swimlanes are given
				// its height. The step's location is backed up and set to its proposed position.
				if(childRightBound > parentRect.getRight().x) {
					// adjust swimlanes width
					ISwimlane s = lastSwimlane.getModel();	
					// backup local settings
					LocalSwimlane ls = new LocalSwimlane(s.getUid(), s.getSize(), s.getLocation(), s);
					localSwimlaneSet.put(ls.getUid(), ls);						
	 
					Dimension size = new Dimension(s.getSize().width + childRightBound-parentRect.getRight().x, s.getSize().height);
					s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));
					// update
					for(ISwimlane sw: swimlaneList) {
						if (!sw.getUid().equals(s.getUid()) ) {
							// backup local settings
							LocalSwimlane lsw = new LocalSwimlane(sw.getUid(), sw.getSize(), sw.getLocation(), sw);
							localSwimlaneSet.put(lsw.getUid(), lsw);						
							// Other lanes keep their widths but take the last lane's new height.
							sw	.setSize(new com.softwareag.process.common.geometry.Dimension(sw.getSize().width, size.height)); 						
						}							
					} 
							INode stp = (INode) child.getModel();
							if(stp instanceof IUidAble) {
								LocalStep lstp = new LocalStep(((IUidAble)stp).getUid(), stp.getSize(), stp.getLocation(), stp);
								localStepSet.put(lstp.getUid(), lstp);		
								stp.setLocation(new Point(newRect.x, newRect.y));
							}							
					
					return;
				}
				
				// Relative comparison, as in the horizontal right-edge case: the last lane grows
				// by the overflow past the pool's height, the others take its height, and snapping
				// here adjusts x only.
				if(newRect.getBottom().y >  parentRect.getBottom().y-parentRect.y) {				
					ISwimlane s= lastSwimlane.getModel();
	 
					Dimension swimlaneSize = new Dimension(s.getSize().width, s.getSize().height);

					Rectangle childRect = newRect.getCopy();

					swimlaneSize.height += childRect.getBottom().y - (parentRect.getBottom().y - parentRect.y);

	 
					// backup local settings
					LocalSwimlane ls = new LocalSwimlane(s.getUid(), s.getSize(), s.getLocation(), s);
					localSwimlaneSet.put(ls.getUid(), ls);
					s.setSize(new com.softwareag.process.common.geometry.Dimension(swimlaneSize.width, swimlaneSize.height));
					// update
					for(ISwimlane sw: swimlaneList) {
						if (!sw.getUid().equals(s.getUid()) ) {
							// backup local settings
							LocalSwimlane lsw = new LocalSwimlane(sw.getUid(), sw.getSize(), sw.getLocation(), sw);
							localSwimlaneSet.put(lsw.getUid(), lsw);   
							sw.setSize(new com.softwareag.process.common.geometry.Dimension(sw.getSize().width, swimlaneSize.height)); 
						}							
					} 
					
					if (!(child instanceof ContainerStepPart)
							|| ((IContainerStep) ((ContainerStepPart) child)
									.getModel()).isCollapsed()) {
						 						
						childRect = snapChild(child, swimlanes, newRect,parentRect, false);
						
					}
					
					INode step = (INode) child.getModel();
						// backup local settings						
						if (step instanceof IUidAble) {
							LocalStep lstp = new LocalStep(((IUidAble)step).getUid(), step.getSize(), step.getLocation(), step);
							localStepSet.put(lstp.getUid(), lstp);
							step.setLocation(new Point(childRect.x, childRect.y));
						}				
					 					
					
					return;

				}				
				// Same choice as in the horizontal case, but snapChild gets false and adjusts x.
				if(child instanceof ContainerStepPart && !((IContainerStep)((ContainerStepPart)child).getModel()).isCollapsed())
					;
				else {
					newRect = snapChild (child, swimlanes, newRect, parentRect, false);
				}				
				INode stp = (INode) child.getModel();
				if(stp instanceof IUidAble) {
					LocalStep lstp = new LocalStep(((IUidAble)stp).getUid(), stp.getSize(), stp.getLocation(), stp);
					localStepSet.put(lstp.getUid(), lstp);	
					stp.setLocation(new Point(newRect.x, newRect.y));	
				}				
			}							
		}
	}

	@Override
	public void redo() {
		// Recomputes everything from the current request and figures; the new backups overwrite
		// the earlier entries with the same uids.
		primExecute();
	}

    @Override
    public void undo() {
    	// Step locations are restored first, then swimlane sizes and locations.
    	try {
    		// undo local steps
        	Collection<LocalStep> oldSteps = localStepSet.values();
        	for(LocalStep ls: oldSteps) {
        		INode stp=ls.getStep();
        		stp.setLocation(ls.getLocation());
        	}
        	// A record whose uid matches no lane in the pool's current list is skipped without
        	// error.
        	List<ISwimlane> swimlanes = pool.listSwimlanes();
        	 Set<IUid> localSteps = localSwimlaneSet.keySet();
        	 

        	for(IUid uid: localSteps) {
        		LocalSwimlane ls = localSwimlaneSet.get(uid);
        		for(ISwimlane s: swimlanes) {
        			if (s.getUid().equals(ls.getUid()) ) {
        				s.setLocation(new Point(ls.getLocation().x, ls.getLocation().y));
        				s.setSize(new com.softwareag.process.common.geometry.Dimension(ls.getSize().width, ls.getSize().height));
        				break;
        			}
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		
	}  
    
    // Pulls the child back inside the swimlane that contains it when it sticks out on one side.
    private Rectangle snapChild(GraphicalEditPart child, SwimlaneFigures swimlanes, Rectangle newRect,Rectangle parentRect,boolean isHorizontal) {
    	// The lane is found by the child's model being in a lane figure's child steps; if none
    	// matches, swpRect stays empty, contains is false for every point, and newRect comes back
    	// unchanged.
    	List swimlaneChildren = swimlanes.getChildren();
		Rectangle swpRect = new Rectangle();
		for(int i=0;i < swimlaneChildren.size();i++) {
			
			if(child.getModel() instanceof IStep
					&& ((SwimlaneFigure)swimlaneChildren.get(i)).getChildSteps().contains(((IStep)child.getModel()))) {
				swpRect = ((SwimlaneFigure)swimlaneChildren.get(i)).getBounds().getCopy();
				break;
			}
		}		
    	// Lane bounds are absolute, so the proposed rectangle is shifted by the pool origin before
    	// the containment tests.
    	Rectangle checkRect = newRect.getCopy();			
		checkRect.x = checkRect.x+parentRect.x;
		checkRect.y = checkRect.y+parentRect.y;		
		
		if(isHorizontal) {
			// Top inside but bottom outside moves the step up to 20 above the lane bottom: with
			// lane bottom 250, height 40 and pool y 50, y becomes 250-40-50-20=140 relative, 190
			// absolute. The opposite case puts the top 2 below the lane top.
			if(swpRect.contains(checkRect.getTopLeft()) && !swpRect.contains(checkRect.getBottom())) {
				newRect.y = swpRect.getBottom().y-newRect.height-parentRect.y-20;					
			}
			else if(swpRect.contains(checkRect.getBottom()) && !swpRect.contains(checkRect.getTop()))
				newRect.y = swpRect.y-parentRect.y+2;
		}
		else {
			
			// Same rule along x: left inside but right outside sets the right edge 20 inside the
			// lane's right edge, and the reverse sets x to 2 past the lane's left edge.
			if(swpRect.contains(checkRect.getLeft()) && !swpRect.contains(checkRect.getRight())) {
			newRect.x =  swpRect.getRight().x-newRect.width-parentRect.x-20;
			}
			else if(swpRect.contains(checkRect.getRight()) && !swpRect.contains(checkRect.getLeft()))
				newRect.x = swpRect.x-parentRect.x+2;
		}
		
		// The caller's rectangle is changed in place and the same object is returned.
		return newRect;
    }
    
}
