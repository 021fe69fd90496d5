/*
 * Shows a ConnectionLabelSelectionHandle figure around the host while the mouse hovers over it,
 * and removes it on erase or deactivation. hoverBounds holds the single figure; it is rebuilt only
 * when none is on the feedback layer.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.ConnectionLabelSelectionHandle;

import org.eclipse.draw2d.Figure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class ContainerHighlightEditPolicy extends GraphicalEditPolicy {

	private Figure hoverBounds;

	/** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#eraseTargetFeedback(org.eclipse.gef.Request) */
	public void eraseTargetFeedback(Request request) {
		if (hoverBounds != null) {
			removeFeedback(hoverBounds);
			hoverBounds = null;
		}
	}

	/** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#getTargetEditPart(org.eclipse.gef.Request) */
	public EditPart getTargetEditPart(Request request) {
		return request.getType().equals(RequestConstants.REQ_SELECTION_HOVER) ? getHost() : null;
	}

	/** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#showTargetFeedback(org.eclipse.gef.Request) */
	public void showTargetFeedback(Request request) {
		if (!request.getType().equals(RequestConstants.REQ_SELECTION_HOVER))
			return;
		// A repeated hover while the figure is still shown adds nothing, so only one figure sits
		// on the layer.
		if (hoverBounds != null && getFeedbackLayer().getChildren().contains(hoverBounds))
			return;
		GraphicalEditPart owner = (GraphicalEditPart) getTargetEditPart(request);
		hoverBounds = new ConnectionLabelSelectionHandle(owner);
		addFeedback(hoverBounds);
	}

	/** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#deactivate() */
	@Override
	public void deactivate() {
		super.deactivate();
		// Null is passed because eraseTargetFeedback never reads its request.
		eraseTargetFeedback(null);
	}
}
