/*
 * Drag tracker for rectilinear connection handles. One class serves all three handle kinds: the
 * static factories pair each kind's cursor with a request type constant naming the kind of move.
 * The source request's location is the mouse position translated into the coordinates of the
 * connection's parent figure.
 */
package com.talrero.process.editor.router;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.tools.ConnectionBendpointTracker;
import org.eclipse.swt.graphics.Cursor;

/**
 * Tracker class for Rectilinear Connection Handles
 */
public final class RectilinearHandleTracker extends ConnectionBendpointTracker {
	
	public static final String REQ_MOVE_CORNER_HANDLE = "REQ_MOVE_CORNER_HANDLE"; //$NON-NLS-1$
	public static final String REQ_MOVE_HORIZONTAL_SEGMENT_HANDLE = "REQ_MOVE_HORIZONTAL_SEGMENT_HANDLE"; //$NON-NLS-1$
	public static final String REQ_MOVE_VERTICAL_SEGMENT_HANDLE = "REQ_MOVE_VERTICAL_SEGMENT_HANDLE"; //$NON-NLS-1$
	
	protected Connection _connection;
	
	public RectilinearHandleTracker(ConnectionEditPart editpart, int index, Cursor cursor, Object type) {
		super(editpart, index); 	
		setCursor(cursor);
		setType(type);
		// This cast assumes the edit part's figure is a Connection; the field is kept only for the
		// coordinate translation in updateSourceRequest.
		_connection = (Connection)editpart.getFigure();
	}

	public static RectilinearHandleTracker createHSegmentHandleTracker(ConnectionEditPart editpart, int index) {
		return new RectilinearHandleTracker(editpart, index, SharedCursors.SIZEN, REQ_MOVE_HORIZONTAL_SEGMENT_HANDLE);
	}

	public static RectilinearHandleTracker createVSegmentHandleTracker(ConnectionEditPart editpart, int index) {
		return new RectilinearHandleTracker(editpart, index, SharedCursors.SIZEE, REQ_MOVE_VERTICAL_SEGMENT_HANDLE);
	}

	public static RectilinearHandleTracker createCornerHandleTracker(ConnectionEditPart editpart, int index) {
		return new RectilinearHandleTracker(editpart, index, SharedCursors.SIZEALL, REQ_MOVE_CORNER_HANDLE);
	}

	protected String getCommandName() {
		return "RectilinearHandleTracker"; //$NON-NLS-1$
	}

	protected void updateSourceRequest() {
		BendpointRequest request = (BendpointRequest) getSourceRequest();
		Point mouseLoc = getLocation();
		// Without this translation the request would carry absolute viewer coordinates, which are
		// offset from the parent's coordinates when the diagram is scrolled or zoomed.
		if(_connection != null)
			_connection.getParent().translateToRelative(mouseLoc);
		request.setLocation(mouseLoc);
	}

}
