/*
 * Selection policy for resizable diagram figures: it chooses which handles appear around a
 * selected part and turns the user's resize gestures into commands built by the parent part. The
 * handle set depends on the directions bitmask, which callers change through setResizeDirections.
 * Resize requests are accepted in understandsRequest and drawn through showSourceFeedback and
 * eraseSourceFeedback. In getCommand, getResizeCommand turns them into a resize-children request
 * that the host's parent answers, and every other request type goes to the non-resizable parent
 * class.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.CustomRelativeFigureHandleLocator;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.StepSelectionPortHandle;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IPool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Handle;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * A policy to resize a step on the screen.<br>
 * The child figure of the host is resized when the request is performed.
 */
public class StepSelectionResizableEditPolicy extends StepSelectionNonResizableEditPolicy {

    /**
     * The resizeDirections determine which resize handles appear on the figure.
     */
    protected int directions = -1;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#createSelectionHandles()
     */
    @Override
    protected List createSelectionHandles() {
        // Handles are rebuilt from the current directions value on each call, so a change made
        // through setResizeDirections only shows once the handles are created again.
        List<Handle> list = new ArrayList<Handle>();

        // A value of 0 means no resize direction: the bounds handle plus four corner handles, all
        // from the parent class's static factories, with each corner passed as combined flags such
        // as EAST | NORTH.
        if (directions == 0) {
            list.add(StepSelectionNonResizableEditPolicy.createBoundsHandle((GraphicalEditPart) getHost()));
            list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                    PositionConstants.EAST | PositionConstants.NORTH));
            list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                    PositionConstants.WEST | PositionConstants.NORTH));
            list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                    PositionConstants.EAST | PositionConstants.SOUTH));
            list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                    PositionConstants.WEST | PositionConstants.SOUTH));
        } else {

            // Any other explicit mask yields the bounds handle and eight direction handles. Each
            // one comes from this class's factory when the mask allows that direction, and from
            // the parent class's factory otherwise. For example SOUTH | EAST gives this class's
            // handles for EAST, SOUTH_EAST and SOUTH, and the parent's handles for the other five.
            if (directions != -1) {
                list.add(StepSelectionNonResizableEditPolicy.createBoundsHandle((GraphicalEditPart) getHost()));

                if ((directions & PositionConstants.EAST) != 0) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.EAST));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.EAST));
                }

                // A corner counts as allowed only when both of its edge bits are set, so a mask
                // holding just SOUTH still gets the parent's SOUTH_EAST handle.
                if ((directions & (PositionConstants.SOUTH | PositionConstants.EAST)) == (PositionConstants.SOUTH | PositionConstants.EAST)) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.SOUTH_EAST));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.SOUTH_EAST));
                }

                if ((directions & PositionConstants.SOUTH) != 0) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.SOUTH));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.SOUTH));
                }

                if ((directions & (PositionConstants.SOUTH | PositionConstants.WEST)) == (PositionConstants.SOUTH | PositionConstants.WEST)) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.SOUTH_WEST));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.SOUTH_WEST));
                }

                if ((directions & PositionConstants.WEST) != 0) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.WEST));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.WEST));
                }

                if ((directions & (PositionConstants.NORTH | PositionConstants.WEST)) == (PositionConstants.NORTH | PositionConstants.WEST)) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.NORTH_WEST));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.NORTH_WEST));
                }

                if ((directions & PositionConstants.NORTH) != 0) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.NORTH));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.NORTH));
                }

                if ((directions & (PositionConstants.NORTH | PositionConstants.EAST)) == (PositionConstants.NORTH | PositionConstants.EAST)) {
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.NORTH_EAST));
                } else {
                    list.add(StepSelectionNonResizableEditPolicy.createDragPortHandle((GraphicalEditPart) getHost(),
                            PositionConstants.NORTH_EAST));
                }
            } else {
                // The default value of -1 shows the bounds handle followed by the handles chosen
                // below, all from this class's factory.
                list.add(createBoundsHandle((GraphicalEditPart) getHost()));

                if (getHost() instanceof SwimlanePart) {
                    SwimlanePart swimLaneHost = (SwimlanePart) getHost();
                    // The host's parent is cast to PoolEditPart, and its list of swimlane parts is
                    // used to find the last lane; for example, with three lanes the count is 3 and
                    // the lane at index 2 is the last.
                    int swimLaneCount = ((PoolEditPart) swimLaneHost.getParent()).getSwimlaneParts().size();

                    // do not display resize handle to resize last swimlane
                    if (!swimLaneHost.equals(((PoolEditPart) swimLaneHost.getParent()).getSwimlaneParts().get(swimLaneCount - 1))) {
                        // Only one handle is added, on the edge that matches the lane's
                        // orientation: SOUTH for a horizontal lane and EAST otherwise.
                        if (((SwimlaneFigure) swimLaneHost.getFigure()).getOrientation() == IPool.Orientation.HORIZONTAL) {
                            // horizontal swimlane
                            list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.SOUTH));
                        } else {
                            // vertical swimlane
                            list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.EAST));
                        }
                    }
                } else {
                    // Any host that is not a swimlane gets handles in all eight directions.
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.NORTH_EAST));
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.NORTH_WEST));
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.SOUTH_WEST));
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.NORTH));
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.WEST));
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.SOUTH));
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.SOUTH_EAST));
                    list.add(createDragPortHandle((GraphicalEditPart) getHost(), PositionConstants.EAST));
                }
            }
        }

        return list;
    }

    /**
     * Static factory that hides the parent class's method of the same signature, so unqualified
     * calls in this class resolve here. It pairs a StepSelectionPortHandle with a
     * CustomRelativeFigureHandleLocator anchored to the owner's figure at the given direction,
     * with both extra offsets set to 0.
     */
    protected static Handle createDragPortHandle(GraphicalEditPart owner, int direction) {
        StepSelectionPortHandle handle = new StepSelectionPortHandle(owner, direction);
        handle.setLocator(new CustomRelativeFigureHandleLocator(owner.getFigure(), direction, 0, 0));
        return handle;
    }

    /**
     * Erases the change bounds feedback. This should NOT be called directly by clients.
     * 
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#eraseSourceFeedback(Request)
     */
    @Override
    public void eraseSourceFeedback(Request request) {
        // Only resize feedback is erased here, through eraseChangeBoundsFeedback; every other
        // request type is passed to the parent class.
        if (RequestConstants.REQ_RESIZE.equals(request.getType())) {
            eraseChangeBoundsFeedback((ChangeBoundsRequest) request);
        } else {
            super.eraseSourceFeedback(request);
        }
    }

    /**
     * Returns the command for resize and/or move, depending on the request. This should NOT be called directly by
     * clients.
     * 
     * @see org.eclipse.gef.EditPolicy#getCommand(Request)
     */
    @Override
    public Command getCommand(Request request) {
        // Resize requests are redirected through getResizeCommand; the parent class answers all
        // other types.
        if (RequestConstants.REQ_RESIZE.equals(request.getType())) {
            return getResizeCommand((ChangeBoundsRequest) request);
        }
        return super.getCommand(request);
    }

    /**
     * Returns the resizeDirections.
     * 
     * @return <code>int</code>
     */
    public int getResizeDirections() {
        return directions;
    }

    /**
     * Returns a resize command, obtained from the host's parent with a resize children request.
     * 
     * @param request
     *            the change bounds request
     * @return the resize command
     */
    protected Command getResizeCommand(ChangeBoundsRequest request) {
        // The resize is re-sent as a REQ_RESIZE_CHILDREN request naming only the host, so the
        // parent edit part's layout policies build the command. When none of them contributes one
        // the result is null, and GEF treats the resize as not executable.
        ChangeBoundsRequest req = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE_CHILDREN);

        // Every geometric field is copied unchanged, so the parent sees the same gesture; dragging
        // the SOUTH_EAST handle by 10 by 5 pixels arrives as a size delta of (10, 5) with no move
        // delta.
        req.setEditParts(getHost());
        req.setMoveDelta(request.getMoveDelta());
        req.setSizeDelta(request.getSizeDelta());
        req.setLocation(request.getLocation());
        req.setExtendedData(request.getExtendedData());
        // The resize direction is copied too, so the receiver can tell which handle was dragged.
        req.setResizeDirection(request.getResizeDirection());

        return getHost().getParent().getCommand(req);
    }

    /**
     * Sets the resizeDirections, which are the directions that the user can resize in.
     * 
     * @see org.eclipse.draw2d.PositionConstants
     * @param newDirections
     *            The resizeDirection to set
     */
    public void setResizeDirections(int newDirections) {
        // The mask is read only in createSelectionHandles, so a new value changes the handles the
        // next time they are created.
        this.directions = newDirections;
    }

    /**
     * Shows change bounds feedback. This should NOT be called directly by clients.
     * 
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#showSourceFeedback(Request)
     */
    @Override
    public void showSourceFeedback(Request request) {
        // Resize feedback is drawn with showChangeBoundsFeedback; other request types go to the
        // parent class.
        if (RequestConstants.REQ_RESIZE.equals(request.getType())) {
            showChangeBoundsFeedback((ChangeBoundsRequest) request);
        } else {
            super.showSourceFeedback(request);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#understandsRequest(org.eclipse.gef.Request)
     */
    @Override
    public boolean understandsRequest(Request request) {
        // Resize requests are accepted whatever the directions value is, including 0.
        if (RequestConstants.REQ_RESIZE.equals(request.getType())) {
            return true;
        }
        return super.understandsRequest(request);
    }

}
