/*
 * Base for the handles on a rectilinear connection. The constructor takes the edit part's figure
 * as the connection and places the handle with a BendpointLocator at the given point index.
 * Subclasses choose the cursor and supply the drag tracker through createDragTracker.
 */
package com.talrero.process.editor.router;

import org.eclipse.draw2d.BendpointLocator;
import org.eclipse.draw2d.Connection;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.handles.ConnectionHandle;

/**
 * Base class for a Handle for the Rectilinear Connection Handle. Has
 * sufficient information to draw itself in the right place.
 */
public abstract class RectilinearConnectionHandle extends ConnectionHandle {

	protected ConnectionEditPart _conEditPart;
	
	protected abstract DragTracker createDragTracker();

	private int _index;
	
	protected Connection _connection;
	
	public RectilinearConnectionHandle(ConnectionEditPart owner, int index) {
		super();
		_conEditPart = owner;
		// The edit part's figure must be a Connection, or this cast throws ClassCastException.
		_connection = (Connection)_conEditPart.getFigure();
		_index = index;
		setLocator(new BendpointLocator(_connection, _index));
		setOwner(owner);
		_index = index;			
	}

	public int getIndex() {
		return _index;
	}

	public void setIndex(int index) {
		_index = index;
	}
	
	public Connection getConnection() {
		return _connection;
	}

	public void setConnection(Connection connection) {
		_connection = connection;
	}
	
	public String toString() {
		return "Handle #"+_index; //$NON-NLS-1$
	}
}
