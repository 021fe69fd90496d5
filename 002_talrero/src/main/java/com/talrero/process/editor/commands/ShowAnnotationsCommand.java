/*
 * GEF command that toggles annotations: it flips the root edit part's show-annotations flag and
 * adds or removes the canvas annotations to match.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import org.eclipse.gef.commands.Command;

public class ShowAnnotationsCommand extends Command {
	
	ContainerPart canvas;
	
	public ShowAnnotationsCommand(ContainerPart canvas){
		this.canvas=canvas;
	}
	public void execute() {
		primExecute();
	}
	
	protected void primExecute() {
		if (((DesignerScalableFreeformRootEditPart)canvas.getRoot()).isShowAnnotations()==true){
			((DesignerScalableFreeformRootEditPart)canvas.getRoot()).setShowAnnotations(false);
			this.canvas.removeAnnotations();				
				
		}
		else{
			((DesignerScalableFreeformRootEditPart)canvas.getRoot()).setShowAnnotations(true);
			this.canvas.addAnnotations();				
		}
	}
	
	public void redo() {
		primExecute();
	}
	
	/**
	 * Undo reruns the toggle, because a second flip restores the prior state: shown, execute
	 * hides, undo shows again.
	 */
	public void undo() {
		primExecute();
	}
}
