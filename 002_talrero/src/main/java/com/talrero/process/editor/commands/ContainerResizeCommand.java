/*
 * Resizes the one edit part carried by a ChangeBoundsRequest and pushes any growth it needs
 * outward into the enclosing pool swimlanes or container steps. primExecute first snapshots the
 * geometry of each swimlane and step it is about to change into two uid-keyed maps, then writes
 * new sizes and locations straight onto the model objects. In a pool, the last swimlane absorbs
 * the change and the other lanes are aligned to it. In a container step, either the child is
 * resized or the parent grows, and getParentContainerConstraintCommand then walks further
 * ancestors. undo writes the snapshots back, and redo runs primExecute again against the current
 * figures.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.StepLabelEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlaneFigures;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Command for resizing the container step.
 */
public class ContainerResizeCommand extends Command {
	
	/**
	 * Holds the earlier size and location of each swimlane that gets changed, keyed by uid; undo
	 * only uses entries whose uid still appears in the pool's swimlane list. A later put for the
	 * same uid replaces the earlier entry.
	 */
	HashMap<IUid,LocalSwimlane> localSwimlaneSet = new HashMap<IUid, LocalSwimlane>();
	/**
	 * Holds the earlier size and location of each step model that gets changed, keyed by uid; undo
	 * writes every value here back onto its step.
	 */
	HashMap<IUid,LocalStep> localStepSet = new HashMap<IUid, LocalStep>();
	/**
	 * Margin that a child's bottom-right corner must keep from its parent's width and height. For
	 * example, with a parent 200 wide and a child at x 50 that is 130 wide, 50+130+30=210 exceeds
	 * 200, so the child does not fit.
	 */
	final int OFFSET = 30;
	/**
	 * The single part being resized; primExecute sets it and undo reads it again.
	 */
	AbstractGraphicalEditPart child;
	/**
	 * Set when a pool is touched, either directly or through an ancestor walk; undo restores
	 * swimlanes only when this is non-null.
	 */
	IPool pool;
	/**
	 * Figure size of the child before any change; undo puts it back on the figure or on the model.
	 */
	Dimension origContainerSize;
	Dimension origPoolSize = new Dimension(-1, -1);
	int resizeDirection = PositionConstants.EAST;
	
	/**
	 * Request that initiated the command 
	 */
	ChangeBoundsRequest request;
	
	public ContainerResizeCommand(){
		//Do nothing
	}

	/**
	 * primExecute reads the edit parts and the transformed bounds from this request, so the
	 * request must be set before execute; the no-argument constructor leaves it null.
	 */
	public ContainerResizeCommand(ChangeBoundsRequest req) {
		this.request = req;
	}

	/**
	 * No check is made here; primExecute itself returns without changes when the selection is not
	 * exactly one part.
	 */
	public boolean canExecute(){
		return true;
	}

	public void execute() {
		primExecute();
	}
	
	protected void primExecute(){
		
		List children = request.getEditParts();
		// When nothing or several parts are selected, the command returns early: child stays null
		// and both maps stay empty.
		if ((children == null) || (children.size() != 1))			
			return;

		child = (AbstractGraphicalEditPart)children.get(0);
		
		// rect is the figure's current bounds, and newRect is the same bounds after the request's
		// move and resize deltas are applied. The original size is captured before any model is
		// touched.
		Rectangle rect = child.getFigure().getBounds();
		this.origContainerSize = new Dimension(rect.width,rect.height);
		CompoundCommand cmd = new CompoundCommand();
		Rectangle parentRect=null;
		Rectangle newRect = request.getTransformedRectangle(rect);
		
		// When the parent is a pool, the growth goes into the swimlanes rather than into the child
		// model. swimlaneDim is the combined swimlane area before the change.
		if(child.getParent() instanceof PoolEditPart){
			com.softwareag.process.common.geometry.Dimension swimlaneDim=((PoolEditPart)child.getParent()).getPool().getPool().getSwimlanesSize();
			SwimlaneFigures swimlanes=((PoolEditPart)child.getParent()).getSwimlanesFigure();
			pool = ((PoolEditPart)child.getParent()).getPool().getPool();
			List<ISwimlane> swimlaneList= pool.listSwimlanes();
			ISwimlane s;
			LocalSwimlane ls;
			Dimension size;
			// Horizontal lanes are stacked, so the last lane takes both deltas and every other
			// lane is given its width. For example, with lanes totalling 600x300, a last lane of
			// 600x100 and a union of 700x350, the last lane becomes 600+700-600=700 by
			// 100+350-300=150, and the other lanes become 700 wide while keeping their own
			// heights.
			if(((PoolEditPart)child.getParent()).getPool().getPool().getOrientation()==IPool.Orientation.HORIZONTAL){
				Rectangle unionRect = ((PoolEditPart)child.getParent()).getContentPane().getClientArea().getCopy().union(newRect.getCopy());			
				// The last figure child is chosen as the lane that grows; with no swimlane
				// figures, get(-1) throws.
				SwimlaneFigure chosenSwimlane = (SwimlaneFigure)swimlanes.getChildren().get(swimlanes.getChildren().size()-1);				
				s = chosenSwimlane.getModel();
				ls = new LocalSwimlane(s.getUid(),s.getSize(), s.getLocation(), s);
				localSwimlaneSet.put(s.getUid(), ls);
				size = new Dimension(new Dimension((s.getSize().width+unionRect.width-swimlaneDim.width), (s.getSize().height+unionRect.height-swimlaneDim.height)));
				s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width,size.height));	
				for(ISwimlane sw:swimlaneList){
					if(!sw.getUid().equals(s.getUid())){
						LocalSwimlane lsw = new LocalSwimlane(sw.getUid(),sw.getSize(), sw.getLocation(), sw);
						localSwimlaneSet.put(lsw.getUid(), lsw);
						sw.setSize(new com.softwareag.process.common.geometry.Dimension(size.width,sw.getSize().height));	
					}				
				}
			}else{
				// Vertical lanes sit side by side, so the last lane takes both deltas and every
				// other lane gets its height while keeping its own width.
				Rectangle unionRect = ((PoolEditPart)child.getParent()).getContentPane().getClientArea().getCopy().union(newRect.getCopy());			
				SwimlaneFigure chosenSwimlane = (SwimlaneFigure)swimlanes.getChildren().get(swimlanes.getChildren().size()-1);				
				s = chosenSwimlane.getModel();
				ls = new LocalSwimlane(s.getUid(),s.getSize(), s.getLocation(), s);
				localSwimlaneSet.put(s.getUid(), ls);
				size = new Dimension(new Dimension((s.getSize().width+unionRect.width-swimlaneDim.width), (s.getSize().height+unionRect.height-swimlaneDim.height)));
				s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width,size.height));	
				localSwimlaneSet.put(ls.getUid(), ls);
				s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));	
				for(ISwimlane sw:swimlaneList){
					if(!sw.getUid().equals(s.getUid())){
						LocalSwimlane lsw = new LocalSwimlane(sw.getUid(),sw.getSize(), sw.getLocation(), sw);
						localSwimlaneSet.put(lsw.getUid(), lsw);
						sw.setSize(new com.softwareag.process.common.geometry.Dimension(sw.getSize().width,size.height));	
					}				
				}
			}			
		}		

			
		// When the parent is a container step, parentRect is built from the parent model's
		// location and size; it is later handed to the ancestor walk.
		if(child.getParent() instanceof ContainerStepPart){
			Point p = new Point(((IContainerStep)child.getParent().getModel()).getLocation().x, ((IContainerStep)child.getParent().getModel()).getLocation().y);	
			Dimension d = new Dimension(((IContainerStep)child.getParent().getModel()).getSize().width, ((IContainerStep)child.getParent().getModel()).getSize().height);
			int parentW =d.width; 
			int parentH =d.height;		
			parentRect = new Rectangle(p,d);
			newRect = request.getTransformedRectangle(rect).getCopy();
			// translateToParent changes the points in place. Both corners are shifted by the same
			// offset, so their difference is how far the bottom-right corner moved.
			Point lowerRightOriginal = rect.getBottomRight();
			Point lowerRightNew = newRect.getBottomRight();
			child.getFigure().translateToParent(lowerRightNew);
			child.getFigure().translateToParent(lowerRightOriginal);			
			// A negative x or y, meaning the child was dragged past the parent's left or top edge,
			// goes to the final else, which writes the old figure bounds rect back onto the child
			// model instead of newRect.
			if(newRect.x>=0 && newRect.y>=0){
				// The child still fits inside the parent with OFFSET to spare, so only the child
				// model is snapshotted and given newRect.
				if(parentW>=newRect.x+newRect.width+OFFSET && parentH>=newRect.y+newRect.height+OFFSET){				
					IStep model = (IStep)child.getModel();
					LocalStep ls = new LocalStep(model.getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);					
					localStepSet.put(ls.getUid(), ls);
					model.setSize(new com.softwareag.process.common.geometry.Dimension(newRect.width, newRect.height));
					model.setLocation(new com.softwareag.process.common.geometry.Point(newRect.x, newRect.y));
					} else {
					// The child no longer fits: grow the parent container instead
					int x=0;
					int y=0;
					if(parentW<newRect.x+newRect.width+OFFSET)
						x = lowerRightNew.x - lowerRightOriginal.x;
					if(parentH<newRect.y+newRect.height+OFFSET)
						y = lowerRightNew.y - lowerRightOriginal.y;
					parentRect.width +=x;
					parentRect.height +=y;					
					IStep model = (IStep)((GraphicalEditPart)child.getParent()).getModel();
					LocalStep ls = new LocalStep(model.getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);					
					localStepSet.put(ls.getUid(), ls);
					model.setSize(new com.softwareag.process.common.geometry.Dimension(parentRect.width, parentRect.height));
					model.setLocation(new com.softwareag.process.common.geometry.Point(parentRect.x, parentRect.y));
				}
			} else {
				IStep model = (IStep)child.getModel();
				LocalStep ls = new LocalStep(model.getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);					
				localStepSet.put(ls.getUid(), ls);
				model.setSize(new com.softwareag.process.common.geometry.Dimension(rect.width, rect.height));
				model.setLocation(new com.softwareag.process.common.geometry.Point(rect.x, rect.y));
			}

		}
		

		// The walk goes further up only when the grandparent is a container or pool and parentRect
		// was computed, which happens only in the container branch. In the pool branch parentRect
		// stays null, so no walk takes place.
		if(child.getParent()!=null && child.getParent().getParent()!=null && (child.getParent().getParent() instanceof ContainerStepPart || child.getParent().getParent() instanceof PoolEditPart) && newRect!=null && parentRect!=null){
			if(newRect.x>=0 && newRect.y>=0){
			cmd = (CompoundCommand)getParentContainerConstraintCommand((GraphicalEditPart)child.getParent().getParent(), cmd, parentRect);
			}else {
				return;
			}
		}		
	}
	
	/**
	 * The new size is computed again from the current figure bounds and the request instead of
	 * replaying stored values. The fresh snapshots replace any earlier ones for the same uids.
	 */
	public void redo() {
		primExecute();
	}

	/**
	 * Restores swimlanes first, then steps, then the child's size. Any exception is printed and
	 * swallowed, so a failure partway through leaves the restore partial.
	 */
	public void undo() {
		try{
			if(pool!=null){
				List<ISwimlane> swimlanes = pool.listSwimlanes();
				Set<IUid> localSteps = localSwimlaneSet.keySet();
				// Each snapshot is matched to a live swimlane by uid through a linear search; a
				// snapshot with no match is skipped.
				for (IUid uid : localSteps) {
					LocalSwimlane ls = localSwimlaneSet.get(uid);
					for(ISwimlane s:swimlanes){
						if(s.getUid().equals(ls.getUid())){
							s.setLocation(new com.softwareag.process.common.geometry.Point(ls.getLocation().x, ls.getLocation().y));
							s.setSize(new com.softwareag.process.common.geometry.Dimension(ls.getSize().width, ls.getSize().height));
							break;
						}
					}
				}
			}
			Collection<LocalStep> oldSteps = localStepSet.values();
			for(LocalStep ls:oldSteps){
				INode stp = ls.getStep();
				stp.setLocation(ls.getLocation());
				stp.setSize(ls.getSize());
			}		
			
			// For a label part only the figure is resized. For other parts the model size is reset
			// here, and the model location comes back only if a LocalStep was recorded for it.
			if(child instanceof StepLabelEditPart){
				child.getFigure().setSize(origContainerSize.getCopy());
			}else{			
				((IStep)child.getModel()).setSize(new com.softwareag.process.common.geometry.Dimension(origContainerSize.width, origContainerSize.height));			
			}	
		}catch(Exception e){
			e.printStackTrace(System.out);
		}	
	}
	
	/**
	 * This class will store all the prior data of
	 * Swimlane of a  Pool step. Then GEF redraw all
	 * the affected figures
	 */
	public class LocalSwimlane{
		/**
		 * The pool branch of primExecute passes the swimlane's own getSize() and getLocation()
		 * results, while calculateParentCommand passes newly built copies.
		 */
		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		com.softwareag.process.common.geometry.Point location;
		ISwimlane swimlane;
		
		public LocalSwimlane(IUid uid, com.softwareag.process.common.geometry.Dimension size, com.softwareag.process.common.geometry.Point location, ISwimlane swimlane){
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

		public com.softwareag.process.common.geometry.Point getLocation() {
			return location;
		}

		public ISwimlane getSwimlane(){
			return swimlane;
		}
	}

/**
 * This class will store all the prior data of
 * a step. This is required when called container
 * resize command. Then GEF redraw all
 * the affected figures
 */
	public class LocalStep{
		/**
		 * step is kept as an INode so undo can call setLocation and setSize on it. Every LocalStep
		 * in this class is built from newly created Dimension and Point objects.
		 */
		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		com.softwareag.process.common.geometry.Point location;
		INode step;
		
		public LocalStep(IUid uid,com.softwareag.process.common.geometry.Dimension size,com.softwareag.process.common.geometry.Point location, INode step){
			this.uid=uid;
			this.size=size;
			this.location=location;
			this.step=step;
		}
		
		public IUid getUid() {
			return uid;
		}

		public com.softwareag.process.common.geometry.Dimension getSize() {
			return size;
		}

		public com.softwareag.process.common.geometry.Point getLocation() {
			return location;
		}

		public INode getStep(){
			return step;
		}
}
	
	/**
	 * Recurses outward: for a container, it computes the grown bounds and, if that container's
	 * parent is also a container or a pool, repeats with those bounds as the child rectangle. The
	 * walk stops at a pool or at any other parent. The same parentCmd object is returned.
	 */
	private Command getParentContainerConstraintCommand(GraphicalEditPart child, CompoundCommand parentCmd, Rectangle childRect) {
		if(child instanceof ContainerStepPart){
			Rectangle parentRect	=	calculateParentCommand(child, parentCmd, childRect.getCopy());
			if (child.getParent() instanceof ContainerStepPart || child.getParent() instanceof PoolEditPart)
								
				return getParentContainerConstraintCommand((GraphicalEditPart)child.getParent(), parentCmd, parentRect.getCopy());			
		}else if(child instanceof PoolEditPart){
			calculateParentCommand(child, parentCmd, childRect);
		}
		return parentCmd;		
	}

	/**
	 * Grows the given part's model when childRect, placed relative to it, overflows its size plus
	 * OFFSET. It returns the part's bounds, unchanged when nothing overflows.
	 */
	private Rectangle calculateParentCommand(GraphicalEditPart child, CompoundCommand parentCmd, Rectangle childRect) {
		Point parentLoc = null; 
		Dimension parentSize = null; 
		if(child instanceof ContainerStepPart){
			parentLoc = new Point(((ContainerStepPart)child).getStepModel().getLocation().getCopy().x, ((ContainerStepPart)child).getStepModel().getLocation().getCopy().y);
			parentSize = new Dimension(((ContainerStepPart)child).getStepModel().getSize().getCopy().width, ((ContainerStepPart)child).getStepModel().getSize().getCopy().height);
		}
		// For a pool, the swimlane area replaces the pool size in the fit check, and pool is set
		// so that undo restores the lanes.
		if(child instanceof PoolEditPart){
			parentLoc = new Point(((PoolEditPart)child).getPool().getLocation().getCopy().x, ((PoolEditPart)child).getPool().getLocation().getCopy().y);
			parentSize = new Dimension(((PoolEditPart)child).getPool().getSize().getCopy().width, ((PoolEditPart)child).getPool().getSize().getCopy().height);
			com.softwareag.process.common.geometry.Dimension swimlaneSize = ((PoolEditPart)child).getPool().getPool().getSwimlanesSize();
			parentSize = new Dimension(swimlaneSize.width, swimlaneSize.height);
			pool = ((PoolEditPart)child).getPool().getPool();
		}
		// Callers only pass a ContainerStepPart or a PoolEditPart; any other part would leave
		// parentSize null here.
		int parentW =parentSize.width; 
		int parentH =parentSize.height;
		Rectangle parentRect = new Rectangle(parentLoc,parentSize);						
		Rectangle translatedChild = new Rectangle(childRect.getLocation(), childRect.getSize());				
		// childRect is shifted by the parent's x and y before it is compared with the parent's
		// width and height. For example, with a parent at x 100 that is 300 wide and a child at x
		// 120 that is 150 wide, the shifted child starts at 220, and 220+150+30=400 exceeds 300,
		// so the parent grows.
		Rectangle translatedChildRect = translatedChild.getTranslated(parentRect.x,parentRect.y);				
		if(childRect.x>=0 && childRect.y>=0){
			if(parentW<translatedChildRect.x+translatedChildRect.width+OFFSET || parentH<translatedChildRect.y+translatedChildRect.height+OFFSET){				
				// parentRect is widened to cover the shifted child location with a size of the
				// child's size plus OFFSET in each direction.
				parentRect.union(new Rectangle(translatedChildRect.getLocation(),new Dimension(childRect.width+OFFSET,childRect.height+OFFSET)));						
				IStep model = (IStep)child.getModel();
				LocalStep step;
				LocalSwimlane ls=null;
				// For a pool step, all of its lanes are snapshotted instead of the step itself,
				// and the step model is then given the grown bounds.
				if(model instanceof IPoolStep){
					List<ISwimlane> swimlanes = ((IPoolStep)model).getPool().listSwimlanes();
					for(ISwimlane s:swimlanes){
						ls = new LocalSwimlane(s.getUid(),new com.softwareag.process.common.geometry.Dimension(s.getSize().width,s.getSize().height), new com.softwareag.process.common.geometry.Point(s.getLocation().x, s.getLocation().y),s);
						localSwimlaneSet.put(ls.getUid(), ls);
					}
				}else{
					step = new LocalStep(model.getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);					
					localStepSet.put(step.getUid(), step);
				}
				model.setSize(new com.softwareag.process.common.geometry.Dimension(parentRect.width, parentRect.height));
				model.setLocation(new com.softwareag.process.common.geometry.Point(parentRect.x, parentRect.y));			
			}
		}else {
			// When childRect has a negative coordinate, the part's own model is given childRect as
			// its size and location, and its old geometry is recorded first.
			IStep model = (IStep)child.getModel();
			LocalStep ls = new LocalStep(model.getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);					
			localStepSet.put(ls.getUid(), ls);
			model.setSize(new com.softwareag.process.common.geometry.Dimension(childRect.width, childRect.height));
			model.setLocation(new com.softwareag.process.common.geometry.Point(childRect.x, childRect.y));
		}
		return parentRect;
	}

}
