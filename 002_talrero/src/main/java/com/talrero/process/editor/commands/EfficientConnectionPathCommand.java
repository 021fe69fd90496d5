/*
 * Reroutes a transition's connection line so it runs between the nearest pair of anchor terminals
 * on its source and target parts, as an undoable command. The constructor checks that both ends
 * are graphical edit parts and disables the command otherwise. execute saves the current
 * terminals, router constraint and end locations. It then asks ProcessEditorUtils for the shortest
 * terminal pair, keyed "source" and "target", and writes those terminals and their locations. undo
 * writes the saved values back, and redo simply runs execute again.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink;
import com.talrero.process.editor.figures.StepConnectionAnchor;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import java.util.Map;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class EfficientConnectionPathCommand extends Command {
	
	TransitionEditPart editPart;
	AbstractGraphicalEditPart srcPart;
	AbstractGraphicalEditPart tgtPart;
	Object srcTerminal;
	Object tgtTerminal;
	Object pointList;
	Point srcLoc;
	Point tgtLoc;
	
	/**
	 * Stays true only if both ends are AbstractGraphicalEditPart; otherwise srcPart or tgtPart
	 * stays null, and execute cannot use it.
	 */
	Boolean canExe = true;
	public EfficientConnectionPathCommand(TransitionEditPart editPart){
		this.editPart = editPart;
		if(this.editPart.getSource() instanceof AbstractGraphicalEditPart){
			this.srcPart = (AbstractGraphicalEditPart) this.editPart.getSource();
		} else {
			canExe = false;
		}
		if(this.editPart.getTarget() instanceof AbstractGraphicalEditPart){
			this.tgtPart = (AbstractGraphicalEditPart) this.editPart.getTarget();
		} else {
			canExe = false;
		}
	}
	
	public boolean canExecute() {
		return canExe;
	}
	
	public String getLabel(){
		return Messages.getString("EfficientConnectionPathCommand.label"); //$NON-NLS-1$
	}
	
	
	public void execute() {
		srcTerminal = editPart.getConnectionLine().getSourceTerminal();
		tgtTerminal = editPart.getConnectionLine().getTargetTerminal();
		
		// remember the router constraint so undo can restore it
		pointList = editPart.getConnectionFigure().getConnectionRouter().getConstraint(
				editPart.getConnectionFigure());
		
		// Temporary anchors on each end part are built only so the helper can compare their
		// terminal positions.
		StepConnectionAnchor srcAnchor = new StepConnectionAnchor(srcPart, null, editPart);
		StepConnectionAnchor tgtAnchor = new StepConnectionAnchor(tgtPart, null, editPart);
		Map<String, ILink.Terminal>anchors = ProcessEditorUtils.findShortestConnectionAnchorPoints(srcAnchor, tgtAnchor);
		ILink.Terminal srcTerm = anchors.get("source"); //$NON-NLS-1$
		ILink.Terminal tgtTerm = anchors.get("target"); //$NON-NLS-1$
		editPart.getConnectionLine().setSourceTerminal(anchors.get("source")); //$NON-NLS-1$
		editPart.getConnectionLine().setTargetTerminal(anchors.get("target")); //$NON-NLS-1$
		
		// The old locations are read after the terminals change but before the new locations are
		// written, and undo restores these values.
		srcLoc = editPart.getConnectionLine().getSourceLocation();
		tgtLoc = editPart.getConnectionLine().getTargetLocation();
		
		// getTerminalLocation returns a point, and translateToRelative converts it in place into
		// the coordinates of that part's figure before it is stored on the line.
		org.eclipse.draw2d.geometry.Point newSrcLoc = srcAnchor.getTerminalLocation(srcTerm);
		srcPart.getFigure().translateToRelative(newSrcLoc);
		org.eclipse.draw2d.geometry.Point newTgtLoc = tgtAnchor.getTerminalLocation(tgtTerm);
		tgtPart.getFigure().translateToRelative(newTgtLoc);
		this.editPart.getConnectionLine().setSourceLocation(newSrcLoc.x, newSrcLoc.y);
		this.editPart.getConnectionLine().setTargetLocation(newTgtLoc.x, newTgtLoc.y);
	}
	
	/**
	 * Re-running execute records the current state again; after an undo that is the original
	 * state, so a later undo still returns to it.
	 */
	public void redo() {
		execute();
	}
	
	public void undo() {
		editPart.getConnectionLine().setSourceTerminal(srcTerminal);
		editPart.getConnectionLine().setTargetTerminal(tgtTerminal);
		editPart.getConnectionLine().setSourceLocation(srcLoc.x, srcLoc.y);
		editPart.getConnectionLine().setTargetLocation(tgtLoc.x, tgtLoc.y);
 
		// restore the saved router constraint
		if (pointList != null && pointList instanceof PointList) {
			 editPart.getConnectionFigure().getConnectionRouter().setConstraint(
					 editPart.getConnectionFigure(),	(PointList) pointList);
		}
	}
}
