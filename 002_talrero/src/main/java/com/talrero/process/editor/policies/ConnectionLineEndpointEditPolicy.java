package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.ConnectionLineEndHandle;
import com.talrero.process.editor.figures.ConnectionLineStartHandle;
import com.talrero.process.editor.figures.TransitionShape;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * This edit policy intended to use with <code>TransitionShape</code>'s. It set's a customized line width for the shape
 * border and places different <code>Handle</code>'s on the source and target anchor points of the connection.
 */
public class ConnectionLineEndpointEditPolicy extends ConnectionEndpointEditPolicy {

	@Override
	protected void addSelectionHandles() {
		// A selected connection is drawn 3 pixels wide. Width goes back to 0 when the handles are
		// removed.
		super.addSelectionHandles();
		getConnectionFigure().setLineWidth(3);
	}

	/**
	 * The host figure must be a TransitionShape, or the cast throws.
	 */
	protected TransitionShape getConnectionFigure() {
		return (TransitionShape) ((GraphicalEditPart) getHost()).getFigure();
	}

	@Override
	protected void removeSelectionHandles() {
		super.removeSelectionHandles();
		getConnectionFigure().setLineWidth(0);
	}

	@Override
	protected List createSelectionHandles() {
		// Replaces the default handles with the end handle first, then the start handle.
		List list = new ArrayList();
		list.add(new ConnectionLineEndHandle((ConnectionEditPart) getHost()));
		list.add(new ConnectionLineStartHandle((ConnectionEditPart) getHost()));
		return list;
	}
}
