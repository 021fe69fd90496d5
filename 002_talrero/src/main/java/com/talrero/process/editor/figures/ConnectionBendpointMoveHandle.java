/*
 * Handle placed on an existing bendpoint that starts a drag to move it. Every constructor applies
 * the plugin's bendpoint cursor and a 7 by 7 preferred size. The constructors that take an owner
 * also set the owning connection part, the bendpoint index and a locator. The drag tracker is
 * built from the owner and index, so both must be set before a drag begins.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.BendpointLocator;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.handles.BendpointHandle;
import org.eclipse.gef.tools.ConnectionBendpointTracker;
import org.eclipse.swt.graphics.Color;

/**
 * Subclass of BendpointHandle that provides a handle for moving a bendpoint
 *
 */
public class ConnectionBendpointMoveHandle extends BendpointHandle {

    public ConnectionBendpointMoveHandle() {
        this.setCursor(ProcessEditorPlugin.getDefault().getBendpointCursor());
        this.setPreferredSize(new Dimension(7, 7));
    }

    public ConnectionBendpointMoveHandle(ConnectionEditPart owner, int index) {
        this.setCursor(ProcessEditorPlugin.getDefault().getBendpointCursor());
        this.setPreferredSize(new Dimension(7, 7));
        setOwner(owner);
        setIndex(index);
        // BendpointLocator counts the connection's points starting from the source end, so
        // bendpoint 0 sits at point 1; for example, index 2 places the handle on point 3.
        setLocator(new BendpointLocator(getConnection(), index + 1));
    }

    public ConnectionBendpointMoveHandle(ConnectionEditPart owner, int index, int locatorIndex) {
        this.setCursor(ProcessEditorPlugin.getDefault().getBendpointCursor());
        this.setPreferredSize(new Dimension(7, 7));
        setOwner(owner);
        setIndex(index);
        // The caller chooses the point index directly, with no offset added.
        setLocator(new BendpointLocator(getConnection(), locatorIndex));
    }

    public ConnectionBendpointMoveHandle(ConnectionEditPart owner, int index, Locator locator) {
        this.setCursor(ProcessEditorPlugin.getDefault().getBendpointCursor());
        this.setPreferredSize(new Dimension(7, 7));
        setOwner(owner);
        setIndex(index);
        setLocator(locator);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.handles.BendpointHandle#createDragTracker()
     */
    @Override
    protected DragTracker createDragTracker() {
        ConnectionBendpointTracker tracker;
        tracker = new ConnectionBendpointTracker((ConnectionEditPart) getOwner(), getIndex());
        // The tracker uses this type as its request type, so edit policies receive a bendpoint
        // move request.
        tracker.setType("move bendpoint"); //$NON-NLS-1$
        // Keeps the bendpoint cursor while the drag is in progress.
        tracker.setDefaultCursor(getCursor());
        return tracker;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.handles.BendpointHandle#getFillColor()
     */
    @Override
    protected Color getFillColor() {
        // White fill with a black border, as set below, matches the creation handle's look.
        return ColorConstants.white;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.handles.BendpointHandle#getBorderColor()
     */
    @Override
    protected Color getBorderColor() {
        return ColorConstants.black;
    }
}
