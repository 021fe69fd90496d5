/*
 * Handle placed at a point of a rectilinear connection; it shows the all-directions cursor and
 * starts a tracker that sends corner-move requests for its connection and index.
 */
package com.talrero.process.editor.router;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.SharedCursors;

public class RectilinearConnectionCornerHandle extends RectilinearConnectionHandle {

	public RectilinearConnectionCornerHandle(ConnectionEditPart owner, int index) {
		super(owner, index);
		setCursor(SharedCursors.SIZEALL);
	}

	protected DragTracker createDragTracker() {
		return RectilinearHandleTracker.createCornerHandleTracker((ConnectionEditPart)getOwner(), getIndex());
	}

}
