/*
 * Menu action that attaches a boundary event of a given flavor and type to a step. Running it
 * wraps the request in an AddBoundaryEventCommand and executes it on the step viewer's command
 * stack, so the change can be undone there.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.AddBoundaryEventCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IEvent;

import org.eclipse.jface.action.Action;

public class AddBoundaryEventAction extends Action {

	AbstractStepPart stepPart = null;
	IEvent.EventFlavor evtFlavor;
	IEvent.EventType evtType;
	
	public AddBoundaryEventAction(AbstractStepPart stepPart, 
								  IEvent.EventFlavor evtFlavor, 
								  IEvent.EventType evtType) {		
		// The menu label is the short form of the event type.
		super(IEvent.EventType.getShortVersion(evtType));		
		this.stepPart = stepPart;
		this.evtFlavor = evtFlavor;
		this.evtType = evtType;
	}
	
	@Override
	public void run() {
		AddBoundaryEventCommand command = new AddBoundaryEventCommand(stepPart, evtFlavor, evtType);
		stepPart.getViewer().getEditDomain().getCommandStack().execute(command);
	}	 
}
