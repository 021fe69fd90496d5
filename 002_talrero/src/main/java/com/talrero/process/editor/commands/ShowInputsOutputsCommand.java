/*
 * GEF command that flips the root edit part's show-inputs/outputs flag and then calls the canvas's
 * showInputsOutputs. Execute, redo and undo all run this same toggle.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import org.eclipse.gef.commands.Command;

public class ShowInputsOutputsCommand extends Command {
	
	ContainerPart canvas;
	
	public ShowInputsOutputsCommand(ContainerPart canvas){
		this.canvas=canvas;
	}
	public void execute() {
		primExecute();
	}
	
	protected void primExecute() {
		DesignerScalableFreeformRootEditPart root = (DesignerScalableFreeformRootEditPart)canvas.getRoot();
		if (root.isShowInputsOutputs()==true){
			root.setShowInputsOutputs(false);				
		}
		else{
			root.setShowInputsOutputs(true);				
		}
		// Runs in both branches, after the flag has been flipped.
		this.canvas.showInputsOutputs();
	}
	
	public void redo() {
		primExecute();
	}
	
	public void undo() {
		primExecute();
	}
}
