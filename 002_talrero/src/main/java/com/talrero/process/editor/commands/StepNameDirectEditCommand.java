/*
 * GEF command that renames a step from direct editing, saving the previous name in execute so undo
 * can restore it; a null name is stored as the empty string.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IStep;

import org.eclipse.gef.commands.Command;

public class StepNameDirectEditCommand extends Command {
	
	private String newName;
	private String oldName;
	
	private IStep step;
	
	public StepNameDirectEditCommand(IStep step, String name) {
		this.step = step;
		if (name != null)
			newName = name;
		else
			newName = "";
	}

	public void execute() {
		oldName = step.getName();
		step.setName(newName);
	}
	
	public void undo() {
		step.setName(oldName);
	}	
}
