/*
 * Handle placed at a point of a rectilinear connection; it shows the SIZEE cursor and starts a
 * tracker that sends vertical-segment move requests for its connection and index.
 */
package com.talrero.process.editor.router;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.SharedCursors;

public class RectilinearConnectionVSegmentHandle extends RectilinearConnectionHandle {

	public RectilinearConnectionVSegmentHandle(ConnectionEditPart owner, int index) {
		super(owner, index);
		setCursor(SharedCursors.SIZEE);
	}

	protected DragTracker createDragTracker() {
		return RectilinearHandleTracker.createVSegmentHandleTracker((ConnectionEditPart)getOwner(), getIndex());
	}

}
