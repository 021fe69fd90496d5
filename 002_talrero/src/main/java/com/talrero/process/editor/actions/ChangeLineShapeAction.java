package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.ChangeLineShapeCommand;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IConnectionLine;

import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.action.Action;

/**
 * Action subclass to change shape of the line which is between two given steps.
 */
public class ChangeLineShapeAction extends Action {

	List<TransitionEditPart> editPartList;

	IConnectionLine.LineShape lineShape;

	/**
	 * Constructor of the action.
	 * 
	 * @param editPartList - Transition edit parts whose line shape is changed.
	 * @param lineShape - LineShape to be set.
	 */
	public ChangeLineShapeAction(List<TransitionEditPart> editPartList,
			IConnectionLine.LineShape lineShape) {
		this.editPartList = editPartList;
		this.lineShape = lineShape;

		// The menu label is the shape's display name, so a null lineShape fails here before any
		// edit part is checked.
		this.setText(this.lineShape.displayName());

		// The action shows as checked when at least one transition already has this shape, even if
		// others differ.
		for (TransitionEditPart editPart : editPartList) {
			if (editPart.getConnectionLine().getLineShape() != null
					&& editPart.getConnectionLine().getLineShape().equals(
							lineShape)) {
				this.setChecked(true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run
	 */
	public void run() {
		CompoundCommand chainCmd = new CompoundCommand();

		// All per-transition commands go into one compound command so a single undo restores every
		// line together.
		for (TransitionEditPart editPart : editPartList) {
			ChangeLineShapeCommand command = new ChangeLineShapeCommand();
			command.setEditPart(editPart);
			command.setLineShape(lineShape);
			chainCmd.add(command);
		}

		// The command stack comes from the first edit part's viewer; with an empty list the
		// compound command is built but never executed.
		if (editPartList != null && editPartList.size() > 0) {
			editPartList.get(0).getViewer().getEditDomain().getCommandStack()
					.execute(chainCmd);
		}
	}
}
