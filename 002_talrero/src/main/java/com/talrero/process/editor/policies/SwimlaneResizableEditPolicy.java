package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.SwimlaneResizeCommand;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Edit policy for a swimlane's resize: the size delta, scaled from screen pixels to model units
 * by the zoom, goes to a swimlane resize command. Swimlanes are not moved this way.
 */
public class SwimlaneResizableEditPolicy extends AbstractEditPolicy {

	public Command getCommand(Request request) {
		// Every other request goes to AbstractEditPolicy, which gives no command, so swimlanes are
		// not moved here.
		if (RequestConstants.REQ_RESIZE.equals(request.getType())) {
			// GEF resize requests are ChangeBoundsRequests.
			return getResizeCommand((ChangeBoundsRequest) request);
		}
		return super.getCommand(request);
	}

	protected Command getResizeCommand(ChangeBoundsRequest request) {
		if (getHost().getViewer().getRootEditPart() instanceof ScalableFreeformRootEditPart) {
			// The delta is truncated toward zero after scaling: at zoom 2 a 15-pixel drag gives 7
			// units, and at 1.5 a 10-pixel drag gives 6.
			double zoom = ((ScalableFreeformRootEditPart) getHost().getViewer().getRootEditPart()).getZoomManager()
					.getZoom();
			Dimension delta = request.getSizeDelta();
			request = scaledCopy(request, new Dimension((int) (delta.width / zoom), (int) (delta.height / zoom)));
		}
		return new SwimlaneResizeCommand(request);
	}

	/**
	 * A copy of the request with the given size delta: the request itself is shared with the other
	 * selected parts and the other policies, which scale its delta themselves.
	 */
	static ChangeBoundsRequest scaledCopy(ChangeBoundsRequest request, Dimension sizeDelta) {
		ChangeBoundsRequest scaled = new ChangeBoundsRequest(request.getType());
		scaled.setEditParts(request.getEditParts());
		// Only the size delta changes; the move delta and location keep their screen values.
		scaled.setMoveDelta(request.getMoveDelta());
		scaled.setLocation(request.getLocation());
		scaled.setResizeDirection(request.getResizeDirection());
		scaled.setExtendedData(request.getExtendedData());
		scaled.setSizeDelta(sizeDelta);
		return scaled;
	}
}
