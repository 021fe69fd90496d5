/*
 * Resizes a pool's swimlanes in the model in answer to a GEF ChangeBoundsRequest, and records
 * enough state to undo it. primExecute reads the single selected pool edit part from the request
 * and uses calculateChosenSwimlane to pick the lane on the dragged side. It then either grows that
 * lane and matches the other lanes to it, or shrinks the lanes while flooring them at a minimum or
 * at the extent of their content. Before a lane is changed, its uid, size and location go into
 * localSwimlaneSet as a LocalSwimlane, and the pool's location and size go into origPoolSize; undo
 * writes these back. redo runs primExecute again, which snapshots lanes again as it changes them.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlaneFigures;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class PoolResizeCommand extends Command {

    /**
     * The pool whose lanes are resized; primExecute sets it and undo reads it, so undo depends on
     * an earlier execute.
     */
    IPool pool;
    /**
     * Pool location and size as they were at the start of the last primExecute run, restored by
     * undo.
     */
    Rectangle origPoolSize;
    
    int resizeDirection = PositionConstants.EAST;
    ChangeBoundsRequest request;
    
    /**
     * Pre-change snapshot of each lane, keyed by lane uid; put replaces an earlier entry for the
     * same uid, so only the last snapshot per lane is kept, and undo writes every entry back.
     */
    HashMap<IUid, LocalSwimlane> localSwimlaneSet = new HashMap<IUid, LocalSwimlane> ();
    
    public PoolResizeCommand () {

    }
    
    /**
     * The request supplies the selected edit parts, the dragged direction, the size delta and the
     * transformed bounds that primExecute reads.
     */
    public PoolResizeCommand(ChangeBoundsRequest req) {
        request = req;

    }

    /**
     * Always executable; primExecute floors lane sizes instead of refusing a resize.
     */
    public boolean canExecute() {

        return true;
    }

    public void execute() {

        primExecute();
    }

    protected void primExecute() {
        List children = request.getEditParts();
        // The dragged handle, as a PositionConstants value, decides which lane absorbs the delta.
        int resizeDirection = request.getResizeDirection();
        // Only a selection of exactly one edit part is resized; any other selection leaves the
        // model and the snapshots untouched.
        if (children != null && children.size() == 1) {
            AbstractGraphicalEditPart child = (AbstractGraphicalEditPart) children.get(0);
            
            
            IPool.Orientation orientation = ((PoolEditPart) child).getPool().getPool().getOrientation() ;
            
            IPoolStep poolStep = ((PoolEditPart) child).getPool();
            pool = ((PoolEditPart) child).getPool().getPool();
            
                                  
            if (child instanceof PoolEditPart) {
                List swimlaneChildren = ((PoolEditPart) child).getSwimlanesFigure().getChildren();
    
    
                for (int i = 0; i < swimlaneChildren.size(); i++) {
                    SwimlaneFigure s = (SwimlaneFigure) swimlaneChildren.get(i);
                    s.getChildSteps();
    
                }
            }
            
            // Current figure bounds, before the request is applied; compared with newRect to tell
            // growing from shrinking.
            Rectangle rect = child.getFigure().getBounds();

            SwimlaneFigures swimlanes = ((PoolEditPart) child).getSwimlanesFigure();

            // calculateChosenSwimlane needs at least one lane figure in the pool.
            SwimlaneFigure chosenSwimlane = calculateChosenSwimlane(resizeDirection, orientation, swimlanes);
            // The chosen lane figure's minimum size also serves as the floor for the other lanes
            // in the shrink branches.
            Dimension swimlaneMinSize = chosenSwimlane.getMinimumSize(0, 0);

            // Taken before any lane is changed, so undo restores the pool to its location and size
            // at the start of this run.
            origPoolSize = new Rectangle(((INode) poolStep).getLocation().x,((INode) poolStep).getLocation().y,pool.getSize().width,pool.getSize().height);

            List<ISwimlane> swimlaneList = pool.listSwimlanes();
            
            // Applies the request's move and size delta to the figure bounds, giving the bounds
            // the pool would take.
            Rectangle newRect = request.getTransformedRectangle(rect);
            // Negative width or height values mean that side shrinks.
            Dimension resizeDelta = request.getSizeDelta();


            if (orientation == IPool.Orientation.HORIZONTAL) {
                // handle Horizontal Case

                if ( ((rect.height < newRect.height ) || (rect.width < newRect.width)) && (request.getSizeDelta().height >= 0) )  {
                    
                    // Grow case of a horizontal pool: entered when the pool gets taller or wider
                    // and the height delta is not negative.
                    ISwimlane s = chosenSwimlane.getModel();

                    LocalSwimlane ls = new LocalSwimlane(s.getUid(),s.getSize(),s.getLocation(),s);
                    
                    localSwimlaneSet.put(s.getUid(),ls);
                    
                    // The chosen lane takes the whole delta; for example, a 400x100 lane with a
                    // delta of 50x30 becomes 450x130.
                    Dimension size = new Dimension(s.getSize().width + resizeDelta.width,s.getSize().height + resizeDelta.height);

                    s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));
                    
                    // Every other lane is set to the chosen lane's new width and keeps its own
                    // height, so afterwards every lane has the same width.
                    for (ISwimlane sw : swimlaneList) {
                        if (!sw.getUid().equals(s.getUid())) {

                            LocalSwimlane lsw = new LocalSwimlane(sw.getUid(),sw.getSize(),sw.getLocation(),sw);
                            
                            localSwimlaneSet.put(lsw.getUid(),lsw);
                            
                            sw.setSize(new com.softwareag.process.common.geometry.Dimension(size.width,sw.getSize().height));
                        }

                    }
                }

                // Shrinking branch. It runs only when the grow branch did not, so the delta is
                // applied once.
                else if ( ( request.getSizeDelta().height <= 0 ) || ( request.getSizeDelta().width <= 0 ) ) {

                    int i;
                    List figures = swimlanes.getChildren();

                    // aggHeight and aggWidth collect the space the content needs: the heights of
                    // the other lanes plus the chosen lane's child bounds, raised by any expanded
                    // container step.
                    int aggHeight = 0;

                    for (i = 0; i < figures.size(); i++) {
                        SwimlaneFigure s = (SwimlaneFigure) figures.get(i);
                        if (s != chosenSwimlane) {
                            ISwimlane ms = s.getModel();

                            LocalSwimlane ls = new LocalSwimlane(ms.getUid(),ms.getSize(),ms.getLocation(),ms);

                            localSwimlaneSet.put(ls.getUid(),ls);
                            
                            aggHeight += ms.getSize().height;
                            // Other lanes follow the width delta but never drop below the chosen
                            // lane's minimum width, and they keep their height; for example, width
                            // 400 with a delta of -150 and a minimum of 300 gives 300.
                            ms.setSize(new com.softwareag.process.common.geometry.Dimension( Math.max(ms.getSize().width + resizeDelta.width,swimlaneMinSize.width), ms.getSize().height));
                        }

                    }

                    // These bounds come from the chosen lane figure; they are added to the running
                    // totals and, in the else branch, floor that lane's size.
                    Rectangle childSwimlaneBounds = chosenSwimlane.getChildBoundsWithoutRecalc();

                    aggHeight += childSwimlaneBounds.height;

                    int aggWidth = 0;
                    aggWidth += childSwimlaneBounds.width;

                    // Only the expanded container steps among these edit parts can raise the
                    // totals.
                    List poolChildParts = child.getChildren();

                    for (i = 0; i < poolChildParts.size(); i++) {

                        if (poolChildParts.get(i) instanceof ContainerStepPart) {

                            ContainerStepPart csp = (ContainerStepPart) poolChildParts.get(i);
                            
                            //There's no need to verify in case of container step is collapsed
                            if (!csp.isCollapsed()) {
                                // A copy, so shifting it below does not move the figure's own
                                // bounds.
                                Rectangle containerBounds = csp.getFigure().getBounds().getCopy();
    
                                // Shifted by the pool figure's origin before it is compared with
                                // the totals.
                                containerBounds.x += rect.x;
                                containerBounds.y += rect.y;
    
                                // In draw2d, getBottom is the bottom-centre point, so aggHeight
                                // rises to the container's lower edge.
                                if (containerBounds.getBottom().y > aggHeight) {
                                    aggHeight = containerBounds.getBottom().y;
                                }
    
                                // aggWidth rises to the x coordinate of that same bottom point.
                                if (containerBounds.getBottom().x > aggWidth) {
                                    aggWidth = containerBounds.getBottom().x;
    
                                }
                            }

                        }

                    }

                    // The new rectangle fits the content. Both branches set the chosen lane to its
                    // old size plus the delta; this one floors it at the minimum, the other at the
                    // bounds of the lane's steps, so that they are not clipped.
                    if (newRect.height >= aggHeight && newRect.width >= aggWidth) {

                        ISwimlane swimlaneModel = chosenSwimlane.getModel();
                        
                        LocalSwimlane lsw = new LocalSwimlane(swimlaneModel.getUid(),swimlaneModel.getSize(),swimlaneModel.getLocation(),swimlaneModel);

                        localSwimlaneSet.put(lsw.getUid(),lsw);
                        
                        // For example, height 200 with a delta of -80 and a minimum of 60 gives
                        // 120, and with a delta of -180 gives 60.
                        swimlaneModel.setSize(new com.softwareag.process.common.geometry.Dimension(
                                                                            Math.max(swimlaneModel.getSize().width + resizeDelta.width,
                                                                                     swimlaneMinSize.width),
                                                                            Math.max(swimlaneModel.getSize().height + resizeDelta.height,
                                                                                     swimlaneMinSize.height)));

                    }
                    else {
                        
                        LocalSwimlane ls = new LocalSwimlane(chosenSwimlane.getModel().getUid(),
                                                             chosenSwimlane.getModel().getSize(),
                                                             chosenSwimlane.getModel().getLocation(),
                                                             chosenSwimlane.getModel() );

                        localSwimlaneSet.put(ls.getUid(),ls);
                        
                        // Flooring at the child bounds: a 300-high lane with a delta of -120 whose
                        // steps need 220 ends at max(180, 220) = 220.
                        chosenSwimlane.getModel().setSize(new com.softwareag.process.common.geometry.Dimension(Math.max(chosenSwimlane.getSize().width + resizeDelta.width,childSwimlaneBounds.width), Math.max(chosenSwimlane.getModel().getSize().height + resizeDelta.height,childSwimlaneBounds.height)));

                    }
                }
            }
            else {
                // handle Vertical Case

                if ( ((rect.width < newRect.width ) || (rect.height < newRect.height)) && (request.getSizeDelta().width >= 0) ) {

                    // Grow case of a vertical pool: entered when the pool gets wider or taller and
                    // the width delta is not negative.
                    ISwimlane s = chosenSwimlane.getModel();
                    
                    LocalSwimlane ls = new LocalSwimlane(s.getUid(),s.getSize(),s.getLocation(),s);
                    
                    localSwimlaneSet.put(ls.getUid(),ls);
                    
                    // The chosen lane takes the whole delta, as in the horizontal grow case.
                    Dimension size = new Dimension(s.getSize().width + resizeDelta.width,s.getSize().height + resizeDelta.height);

                    s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));

                    // Every other lane takes the chosen lane's new height and keeps its width, so
                    // afterwards all lanes are equally tall.
                    for (ISwimlane sw : swimlaneList) {

                        if (!sw.getUid().equals(s.getUid())) {

                            LocalSwimlane lsw = new LocalSwimlane(sw.getUid(),sw.getSize(),sw.getLocation(),sw);
                            
                            localSwimlaneSet.put(lsw.getUid(),lsw);


                            sw.setSize(new com.softwareag.process.common.geometry.Dimension(sw.getSize().width, size.height));
                        }

                    }
                }

                else if ( (request.getSizeDelta().width <= 0 ) || (request.getSizeDelta().height <= 0 )) {

                    // Shrink case of a vertical pool; here the other lanes follow the height delta
                    // instead of the width delta.
                    List figures = swimlanes.getChildren();

                    int aggWidth = 0;
                    int aggHeight = 0;

                    for (int i = 0; i < figures.size(); i++) {

                        SwimlaneFigure s = (SwimlaneFigure) figures.get(i);
                        if (!s.equals(chosenSwimlane)) {
                            ISwimlane ms = s.getModel();
                            
                            LocalSwimlane ls = new LocalSwimlane(ms.getUid(),ms.getSize(),ms.getLocation(),ms);
                            
                            localSwimlaneSet.put(ls.getUid(),ls);
                            
                            // Both totals add the other lane's size, read before its height is
                            // changed.
                            aggWidth += ms.getSize().width;
                            aggHeight += ms.getSize().height;

                            // Other lanes keep their width and follow the height delta, floored at
                            // the chosen lane's minimum height; for example, height 500 with a
                            // delta of -200 and a minimum of 350 gives 350.
                            ms.setSize( new com.softwareag.process.common.geometry.Dimension(ms.getSize().width,
                                                                Math.max(ms.getSize().height + resizeDelta.height,swimlaneMinSize.height)));

                        }

                    }

                    // The chosen lane's child bounds are added to both totals.
                    Rectangle childSwimlaneBounds = chosenSwimlane.getChildBoundsWithoutRecalc();
                    aggWidth += childSwimlaneBounds.width;
                    aggHeight += childSwimlaneBounds.height;

                    List poolChildParts = child.getChildren();

                    for (int i = 0; i < poolChildParts.size(); i++) {

                        if (poolChildParts.get(i) instanceof ContainerStepPart) {
                            
                            ContainerStepPart csp = (ContainerStepPart) poolChildParts.get(i);
                            
                            //There's no need to verify in case of container step is collapsed
                            if (!csp.isCollapsed()) {
                                Rectangle containerBounds = csp.getFigure().getBounds().getCopy();
    
                                containerBounds.x += rect.x;
                                containerBounds.y += rect.y;
    
                                // In draw2d, getRight is the right-centre point, so aggWidth rises
                                // to the container's right edge.
                                if (containerBounds.getRight().x > aggWidth) {
                                    aggWidth = containerBounds.getRight().x;
                                }
    
                                // This raises aggHeight when a container ends below it, as in
                                // the horizontal case.
                                if (containerBounds.getBottom().y > aggHeight) {
                                    aggHeight = containerBounds.getBottom().y;
                                }
                            }

                        }
                    }


                    if (newRect.width >= aggWidth && newRect.height >= aggHeight) {

                        ISwimlane swimlaneModel = chosenSwimlane.getModel();
                        
                        LocalSwimlane ls = new LocalSwimlane( swimlaneModel.getUid(),
                                                              swimlaneModel.getSize(),
                                                              swimlaneModel.getLocation(),
                                                              swimlaneModel);
                        
                        // A lane already recorded, as on a redo, is left unchanged here.
                        if (!localSwimlaneSet.containsKey (ls.getUid())) {
                            localSwimlaneSet.put(ls.getUid(),ls);

                            swimlaneModel.setSize( new com.softwareag.process.common.geometry.Dimension(
                                                                            Math.max(swimlaneModel.getSize().width + resizeDelta.width,
                                                                                     swimlaneMinSize.width),
                                                                            Math.max(swimlaneModel.getSize().height + resizeDelta.height,
                                                                                     swimlaneMinSize.height)));
                        }	                           

                    }
                    else
                    {

                        // If the content does not fit, the lane is floored at its child bounds, as
                        // in the horizontal case.
                        LocalSwimlane ls = new LocalSwimlane( chosenSwimlane.getModel().getUid(),
                                                              chosenSwimlane.getModel().getSize(),
                                                              chosenSwimlane.getModel().getLocation(),
                                                              chosenSwimlane.getModel() );

                        localSwimlaneSet.put(ls.getUid(),ls);
                        
                        chosenSwimlane.getModel().setSize( new com.softwareag.process.common.geometry.Dimension(
                                                                        Math.max(chosenSwimlane.getModel().getSize().width + resizeDelta.width,
                                                                                 childSwimlaneBounds.width),
                                                                        Math.max(chosenSwimlane.getModel().getSize().height + resizeDelta.height,
                                                                                 childSwimlaneBounds.height)));
                    }
                }

            }
        }
    }

    /**
     * Recomputes everything from the request and the current figures rather than replaying stored
     * sizes, and takes new snapshots as it goes.
     */
    public void redo() {

        primExecute();
    }


    /**
     * Writes each snapshot back onto the pool's current lane with the same uid, then restores the
     * pool's size and location from origPoolSize.
     */
    public void undo() {
        
        try {

            List<ISwimlane> swimlanes = pool.listSwimlanes();

            Set<IUid> localSteps = localSwimlaneSet.keySet ();
            

            for ( IUid uid : localSteps) {
                
                LocalSwimlane ls = localSwimlaneSet.get(uid);

                // Linear search by uid; a recorded lane that is no longer in the pool is skipped.
                for (ISwimlane s : swimlanes) {

                    if (s.getUid().equals(ls.getUid())) {

                        s.setLocation(new Point(ls.getLocation().x,ls.getLocation().y));
                        s.setSize(new com.softwareag.process.common.geometry.Dimension(ls.getSize().width, ls.getSize().height));
                        break;
                    }
                }

            }
            
            // Pool bounds are restored only after all recorded lanes have been handled.
            pool.setSize( new com.softwareag.process.common.geometry.Dimension(origPoolSize.width,origPoolSize.height)) ;
            ((INode) pool).setLocation(new Point(origPoolSize.x,origPoolSize.y));
                                                
        } 
        catch (Exception e) {

            // Any exception is printed to standard output and swallowed, so lanes handled before
            // it stay restored while the pool bounds may not be.
            e.printStackTrace (System.out);
        }
    }


    /**
     * Pre-change record of one lane: its uid, the size and location values read before the change,
     * and the lane itself; undo matches lanes by the uid.
     */
    public class LocalSwimlane {
        
        IUid uid;
        com.softwareag.process.common.geometry.Dimension size;
        Point location;
        ISwimlane swimlane;
        
        public LocalSwimlane (IUid uid, com.softwareag.process.common.geometry.Dimension size, Point location,ISwimlane swimlane) {
        
            this.uid = uid;
            this.size = size;
            this.location = location;
            this.swimlane = swimlane;
        }
        
        public IUid getUid () { return uid; }
        public com.softwareag.process.common.geometry.Dimension getSize () { return size; }
        public Point getLocation () { return location; }
        public ISwimlane getSwimlane () { return swimlane; }
    }

    /**
     * Picks the lane on the side being dragged. For a horizontal pool, a north-side handle picks
     * the first lane and a south-side handle the last; for a vertical pool, a west-side handle
     * picks the first and an east-side handle the last; any other direction picks the first. For
     * example, dragging a vertical pool's SOUTH_EAST handle grows the last lane. The swimlanes
     * figure must have at least one child, or get(0) throws.
     */
    private SwimlaneFigure calculateChosenSwimlane(int resizeDirection, IPool.Orientation orientation, SwimlaneFigures swimlanes) {

        SwimlaneFigure firstSwimlane = (SwimlaneFigure) swimlanes.getChildren().get(0);
        SwimlaneFigure lastSwimlane = (SwimlaneFigure) swimlanes.getChildren().get(swimlanes.getChildren().size()-1);
        SwimlaneFigure chosenSwimlane = null;

        if (orientation == IPool.Orientation.HORIZONTAL) {

            switch (resizeDirection) {
                case PositionConstants.NORTH:
                case PositionConstants.NORTH_WEST:
                case PositionConstants.NORTH_EAST:
                    chosenSwimlane = firstSwimlane;
                    break;
                case PositionConstants.SOUTH:
                case PositionConstants.SOUTH_WEST:
                case PositionConstants.SOUTH_EAST:
                    chosenSwimlane = lastSwimlane;
                    break;
                default:
                    chosenSwimlane = firstSwimlane;
                    break;
            }
        }
        else {
            
            switch (resizeDirection) {
                case PositionConstants.WEST:
                case PositionConstants.NORTH_WEST:
                case PositionConstants.SOUTH_WEST:
                    chosenSwimlane = firstSwimlane;
                    break;
                case PositionConstants.EAST:
                case PositionConstants.NORTH_EAST:
                case PositionConstants.SOUTH_EAST:
                    chosenSwimlane = lastSwimlane;
                    break;   
                default:
                    chosenSwimlane = firstSwimlane;
                    break;
            }
        }

        return chosenSwimlane;
    }

    /**
     * Returns the minimum size the pool can be resized to
     * @param poolEditPart    the pool's edit part
     * @return          the calculated minimum dimensions
     */
    private com.softwareag.process.common.geometry.Dimension getMinimumSize(PoolEditPart poolEditPart) {

        com.softwareag.process.common.geometry.Dimension minDim = new com.softwareag.process.common.geometry.Dimension(origPoolSize.width,origPoolSize.height);
        
        Dimension contentPaneSize = poolEditPart.getContentPane().getSize();

        // The content pane's preferred size is requested with the minimum lane dimension for the
        // pool's orientation as the size hint.
        if (pool.getOrientation() == IPool.Orientation.HORIZONTAL) {

            contentPaneSize = poolEditPart.getContentPane().getPreferredSize(
                                    IModelerConstants.MINIMUM_HORIZONTAL_SWIMLANE_DIMENSION.width,
                                    IModelerConstants.MINIMUM_HORIZONTAL_SWIMLANE_DIMENSION.height);
        }
        else {

            contentPaneSize = poolEditPart.getContentPane().getPreferredSize(
                                    IModelerConstants.MINIMUM_VERTICAL_SWIMLANE_DIMENSION.width,
                                    IModelerConstants.MINIMUM_VERTICAL_SWIMLANE_DIMENSION.height);
        }

        Dimension swimlaneMinSizeS = new Dimension(pool.getSwimlanesSize().width,pool.getSwimlanesSize().height);
        Dimension poolSize = new Dimension(pool.getSize().width,pool.getSize().height);

        // When the pool has an explicit size, that size is the result.
        Dimension swimlaneMinSize = poolSize;

        // a pool size of <-1,-1> means the size is derived from the swimlanes and content
        if (poolSize.height == -1 && poolSize.width == -1) {

            // union keeps the larger width and the larger height: lanes of 500x300 and content of
            // 450x350 give 500x350.
            swimlaneMinSize = swimlaneMinSizeS.union(contentPaneSize);
        }

        minDim = new com.softwareag.process.common.geometry.Dimension(swimlaneMinSize.width, swimlaneMinSize.height);

        return minDim;
    }


}
