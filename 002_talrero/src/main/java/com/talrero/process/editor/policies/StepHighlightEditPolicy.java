/*
 * Shows a ConnectionLabelSelectionHandle around the host while the mouse hovers over it, and
 * removes the handle when the hover ends or the policy is deactivated.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.ConnectionLabelSelectionHandle;
import com.talrero.process.editor.utils.IProcessEditorConstants;

import org.eclipse.draw2d.Figure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class StepHighlightEditPolicy extends GraphicalEditPolicy implements
		IProcessEditorConstants {
	private Figure hoverBounds;

	/**
	 * {@inheritDoc}
	 */
	public void eraseTargetFeedback(Request request) {
		if (hoverBounds != null) {
			removeFeedback(hoverBounds);
			hoverBounds = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public EditPart getTargetEditPart(Request request) {
		// Only hover requests are claimed; every other request gets null.
		return request.getType().equals(REQ_SELECTION_HOVER) ? getHost() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void showTargetFeedback(Request request) {
		if (!request.getType().equals(REQ_SELECTION_HOVER))
			return;

		// Repeated hover events must not stack a second handle onto the feedback layer.
		if (hoverBounds != null
				&& getFeedbackLayer().getChildren().contains(hoverBounds)) {
			// The feedback may already be displayed.
			return;
		}

		GraphicalEditPart owner = (GraphicalEditPart) getTargetEditPart(request);
		hoverBounds = new ConnectionLabelSelectionHandle(owner);
		addFeedback(hoverBounds);
	}

	/**
	 * {@inheritDoc}
	 */
	public void deactivate() {
		super.deactivate();
		// Passing null works because eraseTargetFeedback never reads its request.
		eraseTargetFeedback(null);
	}

}
