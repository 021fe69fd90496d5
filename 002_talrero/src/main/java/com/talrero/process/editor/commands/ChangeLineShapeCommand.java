/*
 * Changes the line shape of a transition's connection line as an undoable GEF command; setEditPart
 * and setLineShape must be called before execute, which records the current shape so undo can
 * restore it.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IConnectionLine;

import org.eclipse.gef.commands.Command;

/**
 * ChangeLineShapeCommand allows the user to change the connection line shape.
 * 
 */
public class ChangeLineShapeCommand extends Command {
	private IConnectionLine.LineShape oldShape = IConnectionLine.LineShape.CURVE;
	private IConnectionLine.LineShape newShape = IConnectionLine.LineShape.CURVE;
	private TransitionEditPart editPart;

	public void setEditPart(TransitionEditPart editPart) {
		this.editPart = editPart;
		
	}

	public void setLineShape(IConnectionLine.LineShape lineShape) {
		this.newShape = lineShape;
		
	}
	
	@Override
	public void execute() {
		// The old shape is read here rather than in setEditPart, so undo restores whatever the
		// line had when the command ran.
		oldShape = (IConnectionLine.LineShape) editPart.getConnectionLine().getLineShape();
		this.editPart.getConnectionLine().setLineShape(newShape);
		
	}
	
	@Override
	public void redo() {
		if (newShape != null) {
			this.editPart.getConnectionLine().setLineShape(newShape);
		}
	}

	@Override
	public void undo() {
		if (oldShape != null) {
			editPart.getConnectionLine().setLineShape(oldShape);
		}
	}


}
