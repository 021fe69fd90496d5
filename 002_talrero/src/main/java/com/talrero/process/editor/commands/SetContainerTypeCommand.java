/*
 * GEF command that gives a container step's model the container type of a second container step's
 * model. Execute and redo share one capture-then-copy routine, and undo writes back the captured
 * type.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.model.IContainerStep;

import org.eclipse.gef.commands.Command;

public class SetContainerTypeCommand extends Command {
	
	ContainerStepPart stepPart;
	ContainerStepPart parentPart;
	IContainerStep.ContainerType oldType;
	
	public SetContainerTypeCommand(ContainerStepPart containerPart, ContainerStepPart newParentPart) {
		this.stepPart = containerPart;
		this.parentPart = newParentPart;
	}

	public void execute() {
		primExecute();
	}
	
	protected void primExecute() {
		// Captured before overwriting, so undo restores the type held just before this run.
		oldType = ((IContainerStep)stepPart.getModel()).getContainerType();
		((IContainerStep) stepPart.getModel()).setContainerType(((IContainerStep)parentPart.getModel()).getContainerType());
	}
	
	public void redo() {
		primExecute();
	}
	
	public void undo() {		
		((IContainerStep) stepPart.getModel()).setContainerType(oldType);
	}	
}
