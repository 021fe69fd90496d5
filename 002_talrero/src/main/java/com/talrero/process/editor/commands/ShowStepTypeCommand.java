/*
 * GEF command that toggles the boolean "pref_show_steptype" in the plugin's preference store
 * rather than on the root edit part, then has the canvas show step types and refresh.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ContainerPart;

import org.eclipse.gef.commands.Command;

public class ShowStepTypeCommand extends Command {
	
	ContainerPart canvas;
	
	public ShowStepTypeCommand(ContainerPart canvas){
		this.canvas=canvas;
	}
	public void execute() {
		primExecute();
	}
	
	protected void primExecute() {
		// Reads the current value; e.g. true leads to writing false.
		boolean showStepType=ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_steptype");
		if (showStepType == true){
			ProcessEditorPlugin.getDefault().getPreferenceStore().setValue("pref_show_steptype", false);
		}
		else{
			ProcessEditorPlugin.getDefault().getPreferenceStore().setValue("pref_show_steptype", true);
		}
		showStepType=ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_steptype");
		this.canvas.showStepType();
		this.canvas.refresh();
	}
	
	public void redo() {
		primExecute();
	}
	
	/**
	 * Undo repeats the same flip, so execute followed by undo leaves the preference as it was.
	 */
	public void undo() {
		primExecute();
	}
}
