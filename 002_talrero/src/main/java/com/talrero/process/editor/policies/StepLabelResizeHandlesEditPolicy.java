/*
 * Gives step label parts their own selection handles and turns a resize of one selected label into
 * a StepLabelResizeCommand on the step model. Other cases are handed on to
 * StepSelectionResizableEditPolicy.
 */
package com.talrero.process.editor.policies;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.process.editor.commands.StepLabelResizeCommand;
import com.talrero.process.editor.figures.StepLabelEditPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Handle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class StepLabelResizeHandlesEditPolicy extends
		StepSelectionResizableEditPolicy {
	/**
	 * {@inheritDoc}
	 */
	protected List createSelectionHandles() {
		// Hosts other than StepLabelEditPart get an empty list, so no handles are shown.
		List<Handle> list = new ArrayList<Handle>();
		if (getHost() instanceof StepLabelEditPart) {
			list
					.add(StepSelectionResizableEditPolicy
							.createBoundsHandle((GraphicalEditPart) getHost()));
			list.add(createDragPortHandle(
					(GraphicalEditPart) getHost(),
					4));
		}
		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	public Command getCommand(Request request) {
		// Resize requests go straight to getResizeCommand instead of through the superclass
		// dispatch.
		if (REQ_RESIZE.equals(request.getType()))
			return getResizeCommand((ChangeBoundsRequest) request);
		return super.getCommand(request);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Command getResizeCommand(ChangeBoundsRequest request) {
		List children = request.getEditParts();
		// Only a single part can be resized this way; no parts or several parts yield null, which
		// disables the resize.
		if (children == null || children.size() != 1)
			return null;
		AbstractGraphicalEditPart child = (AbstractGraphicalEditPart) children
				.get(0);
		if (child instanceof StepLabelEditPart) {
			Rectangle rect = child.getFigure().getBounds().getCopy();
			// The bounds are copied so that applying the request's changes does not alter the live
			// figure. Only the new width and height are kept, so a 100x20 label widened by 30
			// gives a size of 130x20.
			Rectangle newRect = request.getTransformedRectangle(rect);
			StepLabelResizeCommand cmd = new StepLabelResizeCommand(
					((StepLabelEditPart) child).getStepModel());
			cmd.setSize(new Dimension(newRect.width, newRect.height));
			return cmd;
		} else {
			return super.getResizeCommand(request);
		}
	}
}
