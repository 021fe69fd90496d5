/*
 * Applies an efficient connection path to each of a given list of transitions, running one command
 * per transition.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.EfficientConnectionPathCommand;
import com.talrero.process.editor.figures.TransitionEditPart;

import java.util.List;

import org.eclipse.jface.action.Action;

public class EfficientConnectionPathAction extends Action {

	List<TransitionEditPart> editPartList;
	/**
	 * The label is held here because setText and getText are overridden to use this field instead
	 * of the inherited text.
	 */
	String actionText = Messages.getString("EfficientConnectionPathAction.text");
	
	public EfficientConnectionPathAction(List<TransitionEditPart> editPartList) {
		this.editPartList = editPartList;
	}

	@Override
	public void setText(String text) {
		actionText = text;
	}

	@Override
	public String getText() {
		return actionText;
	}

	@Override
	public void run() {
		for(TransitionEditPart editPart: editPartList) {
			EfficientConnectionPathCommand command = new EfficientConnectionPathCommand(editPart);
			// Each command runs on its own part's viewer command stack, so every transition is a
			// separate undo step. The list must not be null.
			editPart.getViewer().getEditDomain().getCommandStack().execute(command);
		}
	}

}
