package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.AddBoundaryEventCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.ITimerEventStep;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Layout policy of a step. A step holds no children; the one thing dropped on it is a boundary
 * event (timer, error, message or signal), which is attached to the step. Every other request
 * passes on to the step's parent.
 */
public class StepLayoutEditPolicy extends LayoutEditPolicy {

	public StepLayoutEditPolicy() {
	}

	protected Command getCreateCommand(CreateRequest request) {
		IEvent.EventFlavor flavor = getBoundaryEventFlavor(request.getNewObject());
		// Only boundary events dropped on a step part give a command.
		if (flavor == null || !(getHost() instanceof AbstractStepPart)) {
			return null;
		}
		return new AddBoundaryEventCommand((AbstractStepPart) getHost(), flavor);
	}

	public EditPart getTargetEditPart(Request request) {
		// Returning null for every other request leaves the step out of target search, so its
		// parent gets the request.
		if (RequestConstants.REQ_CREATE.equals(request.getType()) && request instanceof CreateRequest
				&& getBoundaryEventFlavor(((CreateRequest) request).getNewObject()) != null) {
			return getHost();
		}
		return null;
	}

	protected EditPolicy createChildEditPolicy(EditPart child) {
		// A step has no children, so there are no child policies.
		return null;
	}

	protected Command getMoveChildrenCommand(Request request) {
		return null;
	}

	/**
	 * Returns the flavor of a new boundary event, or null when the object is not one.
	 */
	private static IEvent.EventFlavor getBoundaryEventFlavor(Object newObject) {
		if (!(newObject instanceof IEvent)) {
			return null;
		}
		IEvent.EventType type = ((IEvent) newObject).getEventType();
		// Only intermediate boundary events attach; start, end and other intermediate events get
		// no command here.
		if (!IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING.equals(type)
				&& !IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING.equals(type)) {
			return null;
		}
		// The first matching interface decides the flavor.
		if (newObject instanceof ITimerEventStep) {
			return IEvent.EventFlavor.TIMER;
		} else if (newObject instanceof IErrorEventStep) {
			return IEvent.EventFlavor.ERROR;
		} else if (newObject instanceof IReceiveStep) {
			return IEvent.EventFlavor.MESSAGE;
		} else if (newObject instanceof ISignalEventStep) {
			return IEvent.EventFlavor.SIGNAL;
		}
		return null;
	}
}
