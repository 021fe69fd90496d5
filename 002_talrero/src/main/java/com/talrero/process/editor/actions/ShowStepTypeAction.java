/*
 * Runs a ShowStepTypeCommand on the diagram's root container through its command stack, so the
 * change joins the undo history. The container comes from the constructor and is replaced by the
 * active ProcessEditor's viewer contents whenever setActiveEditor is called. Both casts there must
 * succeed.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.ShowStepTypeCommand;
import com.talrero.process.editor.figures.ContainerPart;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class ShowStepTypeAction extends Action  {

	ContainerPart canvas;

	public ShowStepTypeAction(ContainerPart editPart, String text) {
		super(text);
		this.canvas = editPart;
	}
	
	public void run() {
		ShowStepTypeCommand command = new ShowStepTypeCommand(canvas);
		canvas.getViewer().getEditDomain().getCommandStack().execute(command);
	}
	
	public void setActiveEditor(IEditorPart part) {
		EditPart editPart = ((ProcessEditor)part).getViewer().getContents();
		canvas = (ContainerPart)editPart;
	}
	
	public String getToolTipText()
	{
	 return Messages.getString("ShowStepTypeAction.tooltip");    //$NON-NLS-1$
	}

}
