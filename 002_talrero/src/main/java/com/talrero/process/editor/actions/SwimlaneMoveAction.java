/*
 * Builds a SwimlaneMoveCommand from a stored lane index and direction and executes it on the
 * lane's command stack.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.SwimlaneMoveCommand;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;

/**
 * 
 * Moves a swimlane one position forward or backward within its pool.
 *
 */

public class SwimlaneMoveAction extends Action {

	EditPart editPart;
	boolean direction = true;
	int index = -1;

	/**
	 * setText immediately replaces the text passed to super, so the text argument is the label
	 * that is shown.
	 */
	public SwimlaneMoveAction(EditPart editPart, String text, int index, boolean direction) {
		super(Messages.getString("SwimlaneMoveAction.0")); //$NON-NLS-1$
		setText(text);
		this.editPart = editPart;
		this.direction = direction;
		this.index = index;
	}

	public void run() {

		// A true direction moves forward and false moves back: index 2 becomes 3 or 1.
		int newIndex;
		if (direction)
			newIndex = index + 1;
		else
			newIndex = index - 1;

		// editPart must be a SwimlanePart whose parent is a PoolEditPart, or these casts throw.
		SwimlaneMoveCommand command = new SwimlaneMoveCommand((SwimlanePart) editPart, (PoolEditPart) ((SwimlanePart) editPart)
				.getParent(), index, newIndex);
		editPart.getViewer().getEditDomain().getCommandStack().execute(command);
	}

}
