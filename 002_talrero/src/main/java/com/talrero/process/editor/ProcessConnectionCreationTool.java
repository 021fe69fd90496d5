package com.talrero.process.editor;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.ConnectionCreationTool;

/**
 * Connection creation tool that can start a connection from a given edit part without the first
 * click, as the speed buttons and the context menu do. It unloads itself once the connection is
 * made.
 */
public class ProcessConnectionCreationTool extends ConnectionCreationTool {

	public ProcessConnectionCreationTool(CreationFactory factory) {
		super(factory);
		// After one connection is made, the tool unloads and the default tool becomes active
		// again.
		setUnloadWhenFinished(true);
	}

	/**
	 * Starts the connection at the given source part, as if it had been clicked at the middle of
	 * its right side. The tool must be the active tool of the viewer's edit domain.
	 */
	public void setInitialAnchor(EditPart source, EditPartViewer viewer) {
		setViewer(viewer);
		// The request is set up the way the first click would set it up, with the source part as
		// both source and target.
		CreateConnectionRequest request = (CreateConnectionRequest) getTargetRequest();
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setSourceEditPart(source);
		request.setTargetEditPart(source);
		if (source instanceof GraphicalEditPart) {
			IFigure figure = ((GraphicalEditPart) source).getFigure();
			Rectangle bounds = figure.getBounds().getCopy();
			figure.translateToAbsolute(bounds);
			// Rectangle.getRight() is the middle of the right side, in absolute viewer
			// coordinates.
			request.setLocation(bounds.getRight());
		}
		setConnectionSource(source);
		setTargetEditPart(source);
		Command command = source.getCommand(request);
		// Only a source that returns a command puts the tool in the started state; otherwise the
		// tool's state is left as it was.
		if (command != null) {
			setState(STATE_CONNECTION_STARTED);
			setCurrentCommand(command);
		}
	}
}
