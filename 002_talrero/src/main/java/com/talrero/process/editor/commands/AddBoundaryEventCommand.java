/*
 * Adds a boundary event to a step on the process diagram as an undoable command. execute creates
 * an event of the requested flavor through the parent container's factory and settles its event
 * type from the kind of host step. It then centres the event on the bottom-right corner of the
 * host figure, moves the host's existing boundary events out of the way, and registers the event
 * with both the container and the step. undo deletes the event through a DeleteCommand, and redo
 * runs execute again.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddBoundaryEventCommand extends Command {

	IStep step = null;
	AbstractStepPart stepPart = null;
	IStep eventStep = null;
	IEvent.EventFlavor eventFlavor;
	IEvent.EventType eventType;

	/**
	 * The eventType given here is applied right after creation, but the host-step rules in execute
	 * can still override it.
	 */
	public AddBoundaryEventCommand(AbstractStepPart stepPart, IEvent.EventFlavor eventFlavor, IEvent.EventType eventType) {
		super(Messages.getString("Commands.addBoundaryEvent")); //$NON-NLS-1$
		this.stepPart = stepPart;
		this.step = (IStep) stepPart.getModel();
		this.eventFlavor = eventFlavor;
		this.eventType = eventType;
	}

	public AddBoundaryEventCommand(AbstractStepPart stepPart, IEvent.EventFlavor eventFlavor) {
		super(Messages.getString("Commands.addBoundaryEvent")); //$NON-NLS-1$
		this.stepPart = stepPart;
		this.step = (IStep) stepPart.getModel();
		this.eventFlavor = eventFlavor;
	}

	public void execute() {
		String label;
		// Only these four flavors create an event; any other flavor returns before anything is
		// added, so on a first run eventStep stays null and undo does nothing.
		if(eventFlavor == IEvent.EventFlavor.TIMER) {
			eventStep = step.getParentContainer().getBpdFactory().newTimerEventStep();
			label = Messages.getString("AddBoundaryEventCommand.defualtLabel.Timer");
		} else
		if(eventFlavor == IEvent.EventFlavor.ERROR) {
			eventStep = step.getParentContainer().getBpdFactory().newErrorEventStep();
			label = Messages.getString("AddBoundaryEventCommand.defualtLabel.Error");
		} else
		if(eventFlavor == IEvent.EventFlavor.MESSAGE) {
			eventStep = step.getParentContainer().getBpdFactory().newReceiveStep(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
			label = Messages.getString("AddBoundaryEventCommand.deafultLabel.Message");
		} else
		if(eventFlavor == IEvent.EventFlavor.SIGNAL) {
			eventStep = step.getParentContainer().getBpdFactory().newSignalEventStep();
			((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
			label = Messages.getString("AddBoundaryEventCommand.deafultLabel.Signal");
		} else
		return;
		
		if(eventType != null) {
			((IEvent)eventStep).setEventType(eventType);
		}
		
		
		// The event is named only when the show-event-and-gateway-labels preference is on, and the
		// flavor's default label is first made unique within the diagram.
		if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {			
			label = BpdUtil.uniqueDefaultName(step.getParentContainer().getBusinessProcessDiagram(), label);
			eventStep.setName(label);
		}
		
		// These host rules run after the caller's eventType, so they take precedence. A
		// LEGACY_WEBM_SUBPROCESS container always gets a non-interrupting event, and a REFPROCESS
		// or TASK invoke forces timers to non-interrupting. A RULE invoke makes error events
		// interrupting and all others non-interrupting. Only for other hosts does a missing
		// eventType default to interrupting.
		if(step instanceof IContainerStep && ((IContainerStep)step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
			((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
		} else
		if(step instanceof IInvokeStep && (((IInvokeStep)step).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS) || ((IInvokeStep)step).getInvokeType().equals(IInvokeStep.InvokeType.TASK))) {
			if(eventStep instanceof ITimerEventStep) {
				((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
			}
		} else
		if(step instanceof IInvokeStep && ((IInvokeStep)step).getInvokeType().equals(IInvokeStep.InvokeType.RULE)) {
			if(eventStep instanceof IErrorEventStep) {
				((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
			} else {
				((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
			}
		} else 
		if(eventType == null){
			((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
		}
		
		Point loc = stepPart.getFigure().getBounds().getBottomRight();
		// Subtracting half the default size centres the event on the corner: with the corner at
		// (x, y) and a size of w by h, the top-left is (x - w/2, y - h/2).
		com.softwareag.process.common.geometry.Point evtLoc = new com.softwareag.process.common.geometry.Point(loc.x - IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width/2, loc.y - IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height/2);
		
		eventStep.setLocation(evtLoc.getCopy());
		eventStep.setSize(new Dimension(IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width, IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height));

		// lay out existing boundary events along the bottom edge, then up the right edge
		boolean bottom = true;
		// evtLoc starts at the new event's spot and moves for each existing event in turn, going
		// left by that event's width along the bottom edge. Once a candidate no longer overlaps
		// the host's base figure, it restarts one event height above the corner and climbs from
		// there.
		for(IStep event: step.getBoundaryEvents().values()) {
			if(bottom) {
				evtLoc.x = evtLoc.x - event.getSize().width;
			} else {
				evtLoc.y = evtLoc.y - event.getSize().height;
			}
			Rectangle bounds = new Rectangle(evtLoc.x, evtLoc.y, event.getSize().width, event.getSize().height);
			if(!stepPart.getBaseFigure().getBounds().intersects(bounds)) {
				bottom = false;
				evtLoc = new com.softwareag.process.common.geometry.Point(loc.x, loc.y - event.getSize().height);
			}
			event.setLocation(evtLoc.getCopy());
		}

		IContainer parentContainer = step.getParentContainer();
		// The event joins the container's children before the host's boundary-event map, which
		// undo checks before deleting.
		parentContainer.addChild(eventStep);
			step.addBoundaryEvent(eventStep);	
	}
	
	public void redo() {
		execute();
	}
	
	public void undo() {
		// Deletion is skipped unless the event is still among the host's boundary events.
		if(step!= null && eventStep!= null) {
			if(step.getBoundaryEvents() != null && step.getBoundaryEvents().containsValue(eventStep)) {
				DeleteCommand deleteEventCmd  = new DeleteCommand();
				deleteEventCmd.setChild(eventStep);
				deleteEventCmd.setParent(eventStep.getParentContainer());
				deleteEventCmd.execute();
			}
		}
	}
	public boolean canUndo() {
        return true;
    }
}
