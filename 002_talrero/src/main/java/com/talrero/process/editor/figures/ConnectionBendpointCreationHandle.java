/*
 * Handle shown on a connection segment that starts a drag to insert a new bendpoint. Every
 * constructor applies the plugin's bendpoint cursor and a 7 by 7 preferred size. The constructors
 * that take an owner also set the owning connection part, the bendpoint index and a locator.
 * createDragTracker casts the owner and passes it to the tracker along with the index, so both
 * must be set before any drag begins.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.handles.BendpointHandle;
import org.eclipse.gef.tools.ConnectionBendpointTracker;
import org.eclipse.swt.graphics.Color;

/**
 * Subclass of BendpointHandle that provides a handle for inserting a bendpoint
 *
 */
public class ConnectionBendpointCreationHandle extends BendpointHandle {

    public ConnectionBendpointCreationHandle() {
        this.setCursor(ProcessEditorPlugin.getDefault().getBendpointCursor());
        this.setPreferredSize(new Dimension(7, 7));
    }

    public ConnectionBendpointCreationHandle(ConnectionEditPart owner, int index) {
        this.setCursor(ProcessEditorPlugin.getDefault().getBendpointCursor());
        this.setPreferredSize(new Dimension(7, 7));
        setOwner(owner);
        setIndex(index);
        // getConnection takes the owner's figure, so setOwner must come before this line; the
        // handle is placed at the midpoint of segment index.
        setLocator(new MidpointLocator(getConnection(), index));
    }

    public ConnectionBendpointCreationHandle(ConnectionEditPart owner, int index, int locatorIndex) {
        this.setCursor(ProcessEditorPlugin.getDefault().getBendpointCursor());
        this.setPreferredSize(new Dimension(7, 7));
        setOwner(owner);
        setIndex(index);
        // locatorIndex lets the segment that places the handle differ from the index passed to the
        // tracker.
        setLocator(new MidpointLocator(getConnection(), locatorIndex));
    }

    public ConnectionBendpointCreationHandle(ConnectionEditPart owner, int index, Locator locator) {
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
        // creation request.
        tracker.setType("create bendpoint"); //$NON-NLS-1$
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
        // White fill with a black border, as set below, is how this handle looks on the
        // connection.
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
