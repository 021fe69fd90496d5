/*
 * GEF command that renames a node from direct label editing, choosing by model type: a pool step
 * renames its pool, while a step or swimlane renames itself. Execute saves the old name for undo,
 * which uses the same dispatch; other node types are left unchanged.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import org.eclipse.gef.commands.Command;

public class StepLabelDirectEditCommand extends Command {
	
	private String newName;
	private String oldName;
	
	private INode step;
	
	public StepLabelDirectEditCommand(INode step, String name) {
		this.step = step;
		// A null name becomes the empty string, so setName never receives null.
		if (name != null)
			newName = name;
		else
			newName = "";
	}

	public void execute() {
		if(step instanceof IPoolStep) {
			oldName = ((IPoolStep) step).getPool().getName();
			((IPoolStep) step).getPool().setName(newName);			
		}else if(step instanceof IStep) {
			oldName = ((IStep) step).getName();
			((IStep) step).setName(newName);			
		}else if(step instanceof ISwimlane) {
			oldName= ((ISwimlane) step).getName();
			((ISwimlane) step).setName(newName);			
		}
		
	}

	public void undo() {
		if(step instanceof IPoolStep) {
			((IPoolStep) step).getPool().setName(oldName);			
		}else if(step instanceof IStep) {
			((IStep) step).setName(oldName);			
		}else if(step instanceof ISwimlane) {
			((ISwimlane) step).setName(oldName);			
		}
	}	
}
