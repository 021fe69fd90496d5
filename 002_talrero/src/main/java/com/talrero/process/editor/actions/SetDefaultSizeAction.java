/*
 * Resets one or more process steps to their default size through the editor's command stack, so
 * the change can be undone. Each step's constraint command is built when the action is
 * constructed. For a selection, the commands are gathered into one compound command that runs as a
 * single step.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.SetConstraintCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import java.util.Iterator;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public class SetDefaultSizeAction extends Action {
	
	AbstractStepPart stepPart;
	Command command;
	
	public SetDefaultSizeAction(AbstractStepPart stepPart) {
		this.stepPart = stepPart;
		command = createCommand(stepPart);
	}
	
	/**
	 * Only AbstractStepPart entries are used. stepPart ends up as the last of them and supplies
	 * the command stack in run, so the selection must contain at least one step part.
	 */
	public SetDefaultSizeAction(StructuredSelection selection){
		command = new CompoundCommand();
		Iterator iter = selection.iterator();
		while(iter.hasNext()){
			Object selected = iter.next();
			if (selected instanceof AbstractStepPart) {
				stepPart = (AbstractStepPart) selected;
				Command cmd = createCommand(stepPart);
				((CompoundCommand)command).add(cmd);
			}			
		}
	}

	private Command createCommand(AbstractStepPart stepPart) {
		Dimension newDimension = ProcessEditorUtils.getDefaultStepDimension(stepPart.getStepModel());
		SetConstraintCommand cmd = new SetConstraintCommand();
		cmd.setModel(stepPart.getStepModel());
		cmd.setSize(newDimension);
		// The origin of the figure's client area is passed as the location, so the step keeps that
		// top-left corner and only its size changes.
		cmd.setLocation(stepPart.getFigure().getClientArea().getLocation());
		return cmd;
	}
		
	public String getText()
	{
		return Messages.getString("SetDefaultSizeAction.actionName"); //$NON-NLS-1$
	}

	public void run() {
		stepPart.getViewer().getEditDomain().getCommandStack().execute(command);
	}

}
