/*
 * Handle placed at a point of a rectilinear connection; it shows the SIZEN cursor and starts a
 * tracker that sends horizontal-segment move requests for its connection and index.
 */
package com.talrero.process.editor.router;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.SharedCursors;

public class RectilinearConnectionHSegmentHandle extends RectilinearConnectionHandle {

	public RectilinearConnectionHSegmentHandle(ConnectionEditPart owner, int index) {
		super(owner, index);
		setCursor(SharedCursors.SIZEN);
	}

	protected DragTracker createDragTracker() {
		return RectilinearHandleTracker.createHSegmentHandleTracker((ConnectionEditPart)getOwner(), getIndex());
	}

}
