/*
 * Turns resize and move-children requests on the host into a ContainerResizeCommand and a
 * ContainerMoveChildrenCommand, each built from the ChangeBoundsRequest. Other request types fall
 * through to AbstractEditPolicy.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.ContainerMoveChildrenCommand;
import com.talrero.process.editor.commands.ContainerResizeCommand;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class ContainerResizableEditPolicy extends AbstractEditPolicy
       {

	@Override
	public Command getCommand(Request request) {
		// Both casts rely on requests of these two types arriving as ChangeBoundsRequests.
		if (RequestConstants.REQ_RESIZE.equals(request.getType()))
			return getResizeCommand((ChangeBoundsRequest)request);
		if (RequestConstants.REQ_MOVE_CHILDREN.equals(request.getType()))
			return getMoveChildrenCommand((ChangeBoundsRequest)request);
		// For any other request type this is AbstractEditPolicy's default, which is null.
		return super.getCommand(request);
	}

	protected Command getMoveChildrenCommand(ChangeBoundsRequest request) {
		ContainerMoveChildrenCommand command = new ContainerMoveChildrenCommand(
				request);
		return command;
	}
	
	
	protected Command getResizeCommand(ChangeBoundsRequest request) {
		ContainerResizeCommand command = new ContainerResizeCommand(
				request);
		return command;
	}
}
