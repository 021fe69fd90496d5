/*
 * Draws a light gray straight line from a connection label to the midpoint of its transition while
 * the label is hovered or selected. GEF calls showTargetFeedback, which finds the label's
 * transition through the viewer's edit part registry and maps both points to absolute coordinates.
 * getFeedbackLine then creates the Polyline if needed and lets setLinePoints anchor it on the side
 * of the label that faces the midpoint. All these methods share the one feedback field; erasing or
 * deactivating takes the line off the layer and clears the field, so the next show builds a new
 * line.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.CustomLabel;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IConnectionLine;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class ConnectionLabelHighlightEditPolicy extends GraphicalEditPolicy {

	/**
	 * Created lazily in getFeedbackLine and set back to null by eraseFeedbackLine and deactivate
	 * once it has been removed from the layer.
	 */
	Polyline feedback;

	/**
	 * The scaled layer zooms with the diagram, which suits the points that setLinePoints converts
	 * into the contents figure's coordinates.
	 */
	@Override
	protected IFigure getFeedbackLayer() {
		return getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
	}

	/** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#eraseTargetFeedback(org.eclipse.gef.Request) */
	public void eraseTargetFeedback(Request request) {
		eraseFeedbackLine();
	}

	/** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#getTargetEditPart(org.eclipse.gef.Request) */
	public EditPart getTargetEditPart(Request request) {
		// Only hover and plain selection requests target the host; any other request type gets
		// null, so this policy shows no feedback for it.
		return (request.getType().equals(RequestConstants.REQ_SELECTION_HOVER) || request.getType().equals(
				RequestConstants.REQ_SELECTION)) ? getHost() : null;
	}

	@Override
	public void deactivate() {
		// The layer check keeps removeFeedback from being called for a line that was created but
		// never added.
		if (feedback != null && getFeedbackLayer().getChildren().contains(feedback)) {
			removeFeedback(feedback);
			feedback = null;
		}
		super.deactivate();
	}

	/** Erase the feedback figure. */
	protected void eraseFeedbackLine() {
		if (feedback != null && getFeedbackLayer().getChildren().contains(feedback)) {
			removeFeedback(feedback);
			feedback = null;
		}
	}

	/** Returns the feedback used to indicate the new location. */
	protected IFigure getFeedbackLine(Rectangle rect, Point start, Point end) {
		// The same Polyline is reused across hover updates, and only its end points change on each
		// call.
		if (feedback == null) {
			feedback = new Polyline();
			feedback.setLineStyle(Graphics.LINE_SOLID);
			feedback.setForegroundColor(ColorConstants.lightGray);

		}
		setLinePoints(rect, start, end);
		return feedback;
	}

	protected void showFeedbackLine(Request request) {
		// The target is the host itself, so this does nothing unless the host is a connection
		// label part.
		if (getTargetEditPart(request) instanceof ConnectionLabelEditPart) {
			ConnectionLabelEditPart labelEP = (ConnectionLabelEditPart) getTargetEditPart(request);
			Rectangle bounds = labelEP.getFigure().getBounds().getCopy();

			// The label's text model is cast to its connection line and used as the registry key
			// to reach that line's TransitionEditPart.
			IConnectionLine lineModel = (IConnectionLine) labelEP.getModel().getTextModel();
			TransitionEditPart transEP = (TransitionEditPart) getHost().getViewer().getEditPartRegistry()
					.get(lineModel);
			Point startPt = labelEP.getFigure().getBounds().getCenter().getCopy();

			Point endPt = startPt;
			// The end point is the midpoint of the transition's point list, so the line runs from
			// the label to the middle of the connection.
			endPt = transEP.getConnectionFigure().getPoints().getMidpoint();

			// No line is drawn for a label with empty text, or when the midpoint already lies
			// inside the label, for example a midpoint at (20,10) under a label with bounds
			// (0,0,40,20).
			if (((CustomLabel) labelEP.getFigure()).getText().equals("") || bounds.contains(endPt)) {
				eraseFeedbackLine();
				return;
			}

			// The label bounds, the label centre and the midpoint are all moved into absolute
			// coordinates, so the two figures' values share one space.
			labelEP.getFigure().translateToAbsolute(bounds);
			labelEP.getFigure().translateToAbsolute(startPt);
			transEP.getFigure().translateToAbsolute(endPt);
			getFeedbackLine(bounds, startPt, endPt);
		}
	}

	/** Anchors the line at the side or corner of the label facing the end point. */
	protected Polyline setLinePoints(Rectangle rect, Point start, Point end) {
		// The XOR is zero only when getPosition equals the constant exactly, so each branch
		// matches one of the eight regions around rect. For rect (10,10,100,20) and end (200,0),
		// the end lies right of and above the rect, which gives NORTH_EAST and a start of
		// (110,10). If end lies inside rect, no branch matches and the passed start is kept.
		if ((rect.getPosition(end) ^ PositionConstants.NORTH) == 0) {
			start = rect.getTop();
		} else if ((rect.getPosition(end) ^ PositionConstants.SOUTH) == 0) {
			start = rect.getBottom();
		} else if ((rect.getPosition(end) ^ PositionConstants.EAST) == 0) {
			start = rect.getRight();
		} else if ((rect.getPosition(end) ^ PositionConstants.WEST) == 0) {
			start = rect.getLeft();
		} else if ((rect.getPosition(end) ^ PositionConstants.NORTH_EAST) == 0) {
			start = rect.getTopRight();
		} else if ((rect.getPosition(end) ^ PositionConstants.NORTH_WEST) == 0) {
			start = rect.getTopLeft();
		} else if ((rect.getPosition(end) ^ PositionConstants.SOUTH_EAST) == 0) {
			start = rect.getBottomRight();
		} else if ((rect.getPosition(end) ^ PositionConstants.SOUTH_WEST) == 0) {
			start = rect.getBottomLeft();
		}

		// Both points are converted from absolute coordinates into those of the diagram's contents
		// figure before they are set on the line.
		GraphicalEditPart rootEditPart = (GraphicalEditPart) this.getHost().getRoot().getContents();
		rootEditPart.getFigure().translateToRelative(start);
		rootEditPart.getFigure().translateToRelative(end);

		feedback.setStart(start);
		feedback.setEnd(end);

		if (rect.contains(feedback.getBounds())) {
			eraseFeedbackLine();
			return null;
		}

		// This runs on every show that reaches it, placing the line on the feedback layer.
		addFeedback(feedback);
		return feedback;
	}

	/** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#showTargetFeedback(org.eclipse.gef.Request) */
	public void showTargetFeedback(Request request) {
		showFeedbackLine(request);
	}
}
