/*
 * Handle at the target end of a connection, placed by a ConnectionLocator on TARGET and painted
 * with a black border and white fill. Dragging it starts a ConnectionEndpointTracker that
 * reconnects the target, unless the handle is fixed.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.handles.ConnectionHandle;
import org.eclipse.gef.tools.ConnectionEndpointTracker;
import org.eclipse.swt.graphics.Color;

public class ConnectionLineEndHandle extends ConnectionHandle
{
	/**
	 * Returns the color with which the handle's border is painted.
	 */
	protected Color getBorderColor()
	{
		return ColorConstants.black;
	}

	
	/**
	 * Returns the color with which the handle is filled.
	 */
	protected Color getFillColor()
	{
		return ColorConstants.white;
	}

	public ConnectionLineEndHandle(ConnectionEditPart owner) 
	{
		setOwner(owner);
		setLocator(new ConnectionLocator(getConnection(),
				ConnectionLocator.TARGET));
	}

	public ConnectionLineEndHandle(ConnectionEditPart owner, boolean fixed) 
	{
		super(fixed);
		setOwner(owner);
		setLocator(new ConnectionLocator(getConnection(),
				ConnectionLocator.TARGET));
	}

	/**
	 * Leaves owner and locator unset, so they must be supplied before the handle is placed.
	 */
	public ConnectionLineEndHandle() 
	{	}

	
	protected DragTracker createDragTracker()
	{
		// A fixed handle has no drag tracker, so its end cannot be reconnected.
		if (isFixed())
			return null;
		ConnectionEndpointTracker tracker = new ConnectionEndpointTracker(
				(ConnectionEditPart) getOwner());
		// Names the reconnect command this tracker produces.
		tracker.setCommandName("Reconnection target");
		tracker.setDefaultCursor(getCursor());
		return tracker;
	}

}
