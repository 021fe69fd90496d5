/*
 * Keeps a nested container large enough for a single child that is being moved or resized in the
 * editor. primExecute applies the request's new bounds to the child's model when they fit inside
 * its parent container with an OFFSET margin; otherwise it grows the parent container. It then
 * walks up through enclosing containers and at most one pool, enlarging each one that no longer
 * holds the rectangle passed up from below. Before changing any node it records that node's size
 * and location as a LocalStep in localStepSet, and undo writes those snapshots back.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidAble;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class ContainerMoveChildrenCommand extends Command {
    
    HashMap<IUid, LocalSwimlane> localSwimlaneSet = new HashMap<IUid, LocalSwimlane> ();
    /**
     * Snapshots of each node changed by primExecute, in the order they were taken; undo replays
     * the whole list.
     */
    List <LocalStep> localStepSet = new LinkedList<LocalStep>();
    int     resizeDirection = PositionConstants.EAST;
    /**
     * Margin, in the same units as the model bounds, kept between a child's bottom-right corner
     * and the right and bottom edges of its parent.
     */
    final int OFFSET = 30;
    
    IPool pool;
    IPoolStep poolStep;
    Rectangle origPoolSize;
    
    /**
     * Supplies the selected edit parts and the move or resize transformation; the no-argument
     * constructor leaves it null, so primExecute needs the request constructor.
     */
    ChangeBoundsRequest request;
    
    public ContainerMoveChildrenCommand() {
        super();
    }
    
    public ContainerMoveChildrenCommand(ChangeBoundsRequest req) {
        request = req;
    }
    
    /**
     * Always true; the fit and overflow rules are enforced while executing rather than by refusing
     * the command.
     */
    public boolean canExecute() {
        return true;
    }

    public void execute() {
        primExecute();
    }
    
    /**
     * Shared by execute and redo; nothing happens unless exactly one edit part is being moved or
     * resized.
     */
    protected void primExecute() {
        List children = request.getEditParts();
        if (children == null || children.size() != 1)
            return;
        GraphicalEditPart child = (GraphicalEditPart) children.get(0);
        // This compound command is handed up the parent chain, but the shown code applies every
        // change directly to the models, so undo depends on localStepSet rather than on this
        // command.
        CompoundCommand cmd = new CompoundCommand();
        
        Rectangle parentRect = null;
        Rectangle newRect = null;
        if (child.getParent() instanceof ContainerStepPart) {
            Point p = new Point(((IContainerStep)child.getParent().getModel()).getLocation().x,((IContainerStep)child.getParent().getModel()).getLocation().y);
            Dimension d = new Dimension(((IContainerStep)child.getParent().getModel()).getSize().width, ((IContainerStep)child.getParent().getModel()).getSize().height);      

            int parentW = d.width;
            int parentH = d.height;
            Rectangle rect = child.getFigure().getBounds();
            parentRect = new Rectangle(p,d);
               
            
            // The transformed rectangle gives the bounds the child would have after applying the
            // request's move and resize delta to its current figure bounds.
            newRect = request.getTransformedRectangle(rect).getCopy();

            Point lowerRightOriginal = rect.getBottomRight();   // Size and Position of current child
            Point lowerRightNew = newRect.getBottomRight();
            // translateToParent changes the points in place; both corners get the same conversion,
            // so their difference, used when growing the parent, stays comparable.
            child.getFigure().translateToParent(lowerRightNew);  
            child.getFigure().translateToParent(lowerRightOriginal);   
            
            // A negative x or y means the child was dragged past the parent's left or top edge;
            // that case resets the child to its current figure bounds and stops before the upward
            // walk.
            if (newRect.x >= 0 && newRect.y >= 0) {     
                // Fits when the new right and bottom edges plus OFFSET stay within the parent
                // size; for a parent 200 wide, x 100 and width 60 gives 190 and fits, while width
                // 80 gives 210 and grows the parent.
                if (!(parentW < newRect.x+newRect.width+OFFSET
                        || parentH < newRect.y+newRect.height+OFFSET)) {
                    INode model = (INode) child.getModel();
                    
                    // The uid stays null when the child's model is not IUidAble; restoring by undo
                    // uses only the node reference, so a null uid is tolerated here.
                    IUid uid = null;
                    if (model instanceof IUidAble)
                        uid = ((IUidAble)model).getUid();
                    LocalStep ls = new LocalStep(uid, new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);
                    localStepSet.add(ls);
                    model.setSize(new com.softwareag.process.common.geometry.Dimension(newRect.width,newRect.height));
                    model.setLocation(new com.softwareag.process.common.geometry.Point(newRect.x,newRect.y));
                                          
                }
                else
                {   
                    // The parent grows by how far the bottom-right corner moved, or by the overflow
                    // past the margin if that is larger, and only along the overflowing axis; for
                    // example, a corner moving from x 150 to 170 adds at least 20 to the parent's width.
                    Point lowerRight = parentRect.getBottomRight();
                    int x = 0, y = 0;
                    if (parentW < newRect.x + newRect.width + OFFSET)
                        x = Math.max(lowerRightNew.x-lowerRightOriginal.x, newRect.x + newRect.width + OFFSET - parentW);
                    if (parentH < newRect.y + newRect.height + OFFSET)
                        y = Math.max(lowerRightNew.y-lowerRightOriginal.y, newRect.y + newRect.height + OFFSET - parentH);
                    
                    parentRect.width+=x;
                    parentRect.height+=y;
                    
                    // In this branch the child keeps its old model bounds, and only the parent
                    // container's model is resized.
                    INode model = (INode) child.getParent().getModel();
                    LocalStep ls = new LocalStep(((IUidAble)model).getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);
                    localStepSet.add(ls);
                    model.setSize(new com.softwareag.process.common.geometry.Dimension(parentRect.width, parentRect.height));
                    model.setLocation(new com.softwareag.process.common.geometry.Point(parentRect.x, parentRect.y));
                }
            }
            else { // Just change child properties
                // Rewrites the child's model with its unchanged figure bounds, so the rejected
                // move leaves the child where it was, while still recording a snapshot for undo.
                INode model = (INode) child.getModel();
                LocalStep ls = new LocalStep(((IUidAble)model).getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);
                localStepSet.add(ls);
                model.setSize(new com.softwareag.process.common.geometry.Dimension(rect.width,rect.height));
                model.setLocation(new com.softwareag.process.common.geometry.Point(rect.x,rect.y));
            }
        }
        // Guards the entry into Level 2 i.e. for parents being pools and containers
            if ((child.getParent().getParent() instanceof ContainerStepPart || child.getParent().getParent() instanceof PoolEditPart) && newRect != null) {
            if (newRect.x < 0 || newRect.y < 0) return;  // Do not proceed if you are out of the frame
                cmd = (CompoundCommand) getParentContainerConstraintCommand((GraphicalEditPart) child.getParent().getParent(), cmd, parentRect);
        }
        
           
        return;
    }
    
    public void redo() {
        primExecute();
    }
    
	/**
	 * Writes back location, then size, for every recorded snapshot in recording order; an
	 * exception is printed to System.out and stops the loop, leaving later entries unrestored.
	 */
	public void undo() {
     // Restore the recorded sizes and locations
        try {
        for (Iterator iter = localStepSet.iterator(); iter.hasNext();) {
            LocalStep ls = (LocalStep)iter.next();
            INode        stp = ls.getStep();
            stp.setLocation(ls.getLocation());
            stp.setSize(ls.getSize());
        }
        } catch (Exception e) {e.printStackTrace(System.out);}
    }    
    
    /**
     * Snapshot of a swimlane's uid, size and location, along with the swimlane it belongs to.
     */
    public class LocalSwimlane {
        IUid        uid;
        com.softwareag.process.common.geometry.Dimension    size;
        com.softwareag.process.common.geometry.Point      location;
        ISwimlane             swimlane;
        
        public LocalSwimlane(IUid uid, com.softwareag.process.common.geometry.Dimension size, com.softwareag.process.common.geometry.Point location, ISwimlane swimlane) {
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

        public ISwimlane getSwimlane() {
            return swimlane;
        }

    }
    
    /**
     * Snapshot of a node's uid, size and location taken before primExecute changes it, plus the
     * node to restore; the uid may be null.
     */
    public class LocalStep {
        IUid        uid;
        com.softwareag.process.common.geometry.Dimension    size;
        com.softwareag.process.common.geometry.Point      location;
        INode step;
        
        public LocalStep(IUid uid, com.softwareag.process.common.geometry.Dimension size, com.softwareag.process.common.geometry.Point location, INode step) {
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

        public com.softwareag.process.common.geometry.Point getLocation() {
            return location;
        }

        public INode getStep() {
            return step;
        }
    }
    
    /**
     * Walks upward from a container or pool edit part: each container is checked against the
     * rectangle from the level below, and its resulting bounds are passed to its own parent if
     * that parent is a container or pool. A pool ends the walk, and any other edit part is
     * ignored; parentCmd is returned as it came in.
     */
    private Command getParentContainerConstraintCommand(GraphicalEditPart child, CompoundCommand parentCmd, Rectangle childRect) {
        if (child instanceof ContainerStepPart)  { 
            // perform the subtasks
            Rectangle parentRect = calculateParentCommand(child,parentCmd,childRect.getCopy());
            if (child.getParent() instanceof ContainerStepPart || child.getParent() instanceof PoolEditPart) // Check Level 3
                return getParentContainerConstraintCommand((GraphicalEditPart) child.getParent(), parentCmd, parentRect.getCopy());
        }
        else if (child instanceof PoolEditPart) {
            Rectangle parentRect = calculateParentCommand(child,parentCmd,childRect);
        }    
        return parentCmd;
    }
    
    /**
     * Only ContainerStepPart and PoolEditPart are handled, which are the only kinds the walk above
     * passes in; the child rectangle is shifted by the container's origin before the fit test.
     */
    private Rectangle calculateParentCommand(GraphicalEditPart child, CompoundCommand parentCmd, Rectangle childRect) {
        Point parentLoc = null;
        Dimension parentSize = null;
        if (child instanceof ContainerStepPart) {
            parentLoc = new Point(((ContainerStepPart)child).getStepModel().getLocation().getCopy().x, ((ContainerStepPart)child).getStepModel().getLocation().getCopy().y);
            parentSize = new Dimension(((ContainerStepPart)child).getStepModel().getSize().getCopy().width, ((ContainerStepPart)child).getStepModel().getSize().getCopy().height);
        }
        if (child instanceof PoolEditPart) {
            parentLoc = new Point(((PoolEditPart)child).getPool().getLocation().getCopy().x, ((PoolEditPart)child).getPool().getLocation().getCopy().y);
            parentSize = new Dimension(((PoolEditPart)child).getPool().getSize().getCopy().width, ((PoolEditPart)child).getPool().getSize().getCopy().height);
            // For a pool, the size read just above is replaced by the swimlane area's size, so the
            // fit test measures against the swimlanes rather than the pool figure.
            com.softwareag.process.common.geometry.Dimension swimlaneSize = ((PoolEditPart)child).getPool().getPool().getSwimlanesSize();
            parentSize = new Dimension(swimlaneSize.width,swimlaneSize.height);
            }
        int parentW = parentSize.width;
        int parentH = parentSize.height;
        Rectangle parentRect = new Rectangle(parentLoc,parentSize);
        Rectangle translatedChild = new Rectangle(childRect.getLocation(), childRect.getSize());
        Rectangle translatedChildRect = translatedChild.getTranslated(parentRect.x,parentRect.y);
        
        if (childRect.x >= 0 && childRect.y >= 0) {    
            if (parentW < translatedChildRect.x+translatedChildRect.width+OFFSET
                    || parentH < translatedChildRect.y+translatedChildRect.height+OFFSET) {
                
                // Union grows parentRect to cover the child plus the margin; for a parent at
                // (10,10) sized 100x100 and a child of 80x80 shifted to (60,60), the added
                // rectangle ends at 170, giving 160x160.
                parentRect.union(new Rectangle(translatedChildRect.getLocation(), new Dimension(childRect.width + OFFSET,childRect.height + OFFSET)));
                
                INode model = (INode) child.getModel();
                LocalStep ls = null;
                // A pool step is snapshotted through its swimlanes, so undo restores each
                // swimlane's bounds rather than the pool step's own.
                if (model instanceof IPoolStep) {
                    // We are dealing with a Pool as a step (swimlane -> swimlane elements!)
                    List<ISwimlane> swimlanes = ((IPoolStep) model).getPool().listSwimlanes();
                    for (ISwimlane s:swimlanes) {
                        ls = new LocalStep(s.getUid(), new com.softwareag.process.common.geometry.Dimension(s.getSize().width, s.getSize().height), new com.softwareag.process.common.geometry.Point(s.getLocation().x, s.getLocation().y), s);
                        localStepSet.add(ls);
                    }
                }         
                else {
                    ls = new LocalStep(((IUidAble)model).getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);
                    localStepSet.add(ls);
                }   
                model.setSize(new com.softwareag.process.common.geometry.Dimension(parentRect.width,parentRect.height));
                model.setLocation(new com.softwareag.process.common.geometry.Point(parentRect.x,parentRect.y));
           } 
        }
        else {
            // A negative child position keeps this level at the child rectangle instead of growing
            // it, and that rectangle is what gets returned upward.
            INode model = (INode) child.getModel();
            LocalStep ls = new LocalStep(((IUidAble)model).getUid(), new com.softwareag.process.common.geometry.Dimension(model.getSize().width, model.getSize().height), new com.softwareag.process.common.geometry.Point(model.getLocation().x, model.getLocation().y), model);
            localStepSet.add(ls);
            model.setSize(new com.softwareag.process.common.geometry.Dimension(childRect.width,childRect.height));
            model.setLocation(new com.softwareag.process.common.geometry.Point(childRect.x,childRect.y));
        }
        
        // Returns the unchanged container bounds when the child already fits, so the next level up
        // tests against this container's current extent.
        return parentRect;
    }
}
