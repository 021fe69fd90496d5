package com.talrero.process.editor.policies;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.commands.SetConstraintCommand;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * This class is used for resizing of Annotation.
 *
 */
public class AnnotationResizableEditPolicy extends AbstractEditPolicy {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(org.eclipse.gef.Request)
     */
    @Override
    public Command getCommand(final Request request) {
        // Only resize requests are answered here; any other request type is left to the base
        // policy.
        if (RequestConstants.REQ_RESIZE.equals(request.getType())) {
            return getResizeCommand((ChangeBoundsRequest) request);
        }
        return super.getCommand(request);
    }

    /**
     * This method will create resize command for the annotation.
     * 
     * @param request ChangeBoundsRequest
     * @return Command
     */
    protected Command getResizeCommand(final ChangeBoundsRequest request) {
        List children = request.getEditParts();
        // Resizing is handled only for a single selected part; an empty, missing or multi-part
        // selection falls through to the null result at the end.
        if (children != null && children.size() == 1) {
            // calculate the new dimensions for the shape object
            AbstractGraphicalEditPart child = (AbstractGraphicalEditPart) children.get(0);

            Rectangle rect = child.getFigure().getBounds();
            // The request's move and resize deltas are applied to the figure's current bounds to
            // get the proposed new bounds.
            Rectangle newRect = request.getTransformedRectangle(rect);

            SetConstraintCommand cmd = new SetConstraintCommand();
            cmd.setModel((INode) child.getModel());

            // If either side is below the minimum, both sides are reset to the minimum dimension,
            // so a rectangle that is wide enough but too short also gets the minimum width.
            if (newRect.width < IModelerConstants.DEFAULT_ANNOTATION_MINIMUM_DIMENSION.width
                    || newRect.height < IModelerConstants.DEFAULT_ANNOTATION_MINIMUM_DIMENSION.height) {
                newRect.width = IModelerConstants.DEFAULT_ANNOTATION_MINIMUM_DIMENSION.width;
                newRect.height = IModelerConstants.DEFAULT_ANNOTATION_MINIMUM_DIMENSION.height;
            }

            // Size and location are taken from the possibly adjusted rectangle, so a clamped
            // resize keeps the dragged location.
            cmd.setSize(newRect.getSize());
            cmd.setLocation(newRect.getLocation());

            // Only annotations inside a pool can grow the swimlanes; elsewhere the plain
            // constraint command is returned.
            if (child.getParent() instanceof PoolEditPart) {
                CompoundCommand compoundCommand = new CompoundCommand();
                // grow the last swimlane when the resized annotation no longer fits in the pool
                List swimlanes = ((PoolEditPart) child.getParent()).getSwimlanesFigure().getChildren();

                // The pool's stored swimlane size is the extent that the combined area below is
                // checked against.
                Dimension swimlaneDim = ((PoolEditPart) child.getParent()).getPool().getPool().getSwimlanesSize();

                if (((PoolEditPart) child.getParent()).getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {

                    // The union of the pool's content client area and the new bounds is the area
                    // that must fit inside the swimlanes.
                    Rectangle unionRect = ((PoolEditPart) child.getParent()).getContentPane().getClientArea()
                            .getCopy().union(newRect.getCopy());

                    // For example, with swimlanes 300 high and a union 340 high, the last swimlane
                    // gets 40 added to its height and keeps its width.
                    if (swimlaneDim.height < unionRect.height) {
                        SwimlaneFigure swf = ((SwimlaneFigure) swimlanes.get(swimlanes.size() - 1));
                        SetConstraintCommand sccmd = new SetConstraintCommand();
                        sccmd.setResizeSwimlane(true);
                        sccmd.setModel(swf.getModel());
                        sccmd.setSize(new org.eclipse.draw2d.geometry.Dimension(swf.getModel().getSize().width, swf
                                .getModel().getSize().height
                                + unionRect.height - swimlaneDim.height));
                        // The swimlane resize is added before the annotation's command, so a
                        // compound command runs it first and undoes it last.
                        compoundCommand.add(sccmd);
                        compoundCommand.add(cmd);

                        return compoundCommand;
                    }
                } else {

                    Rectangle unionRect = ((PoolEditPart) child.getParent()).getContentPane().getClientArea()
                            .getCopy().union(newRect.getCopy());

                    // Vertical pools stack swimlanes sideways, so width is compared here and only
                    // the last swimlane's width grows by the difference.
                    if (swimlaneDim.width < unionRect.width) {
                        SwimlaneFigure swf = ((SwimlaneFigure) swimlanes.get(swimlanes.size() - 1));
                        SetConstraintCommand sccmd = new SetConstraintCommand();
                        sccmd.setResizeSwimlane(true);
                        sccmd.setModel(swf.getModel());
                        sccmd.setSize(new org.eclipse.draw2d.geometry.Dimension(swf.getModel().getSize().width
                                + unionRect.width - swimlaneDim.width, swf.getModel().getSize().height));
                        compoundCommand.add(sccmd);
                        compoundCommand.add(cmd);
                        return compoundCommand;
                    }
                }
            }
            // Reached when the parent is not a pool or the new bounds already fit, so only the
            // annotation itself changes.
            return cmd;
        }
        // A null command means this policy offers no command for the request.
        return null;
    }
}
