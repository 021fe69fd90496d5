/*
 * Builds the delete command for pool contents and answers cut requests with the same command.
 * Deleting a swimlane inside a pool also deletes the steps its figure holds that are not in the
 * request, before the swimlane itself. A pool step not listed in its parent's pool list yields
 * null, and anything else gets one plain delete.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.DeleteCommand;
import com.talrero.process.editor.commands.ICommandConstants;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class PoolStepDeletePolicy extends ComponentEditPolicy implements
		EditPolicy {

	protected Command getDeleteCommand(GroupRequest request) {
		List parts = request.getEditParts();
		DeleteCommand deleteCommand = new DeleteCommand();
		
		Object parent = getHost().getParent().getModel();
		CompoundCommand cmd = new CompoundCommand();
		

		// if this is a swimlane being deleted, then the children of the
		// swimlane that are not part of the request have to be deleted too
		if (parent instanceof IPoolStep && getHost().getModel() instanceof ISwimlane) {
			// Steps matched by equals against the selected step parts are dropped from the list.
			// Example: the swimlane holds A, B and C and only A is selected, so B and C each get a
			// delete command and the compound ends with the swimlane delete, three commands in
			// all.
			SwimlaneFigure swimlaneFigure = (SwimlaneFigure)((SwimlanePart)getHost()).getFigure();
			List<IStep> childSteps = swimlaneFigure.getChildSteps();
			List<IStep> childStepsToRemove = new LinkedList<IStep>();
			childStepsToRemove.addAll(childSteps);
			for (IStep s : childSteps) {
				for (int i = 0; i < parts.size(); i++)
					if (parts.get(i) instanceof AbstractStepPart && 
							s.equals(((AbstractStepPart)parts.get(i)).getStepModel())) {
						childStepsToRemove.remove(s);
					}
			}
			for (IStep s : childStepsToRemove) {
				DeleteCommand childDelete = new DeleteCommand();
				childDelete.setChild(s);
				// These steps are removed from the pool's own container, not from the swimlane.
				childDelete.setParent(((IPoolStep)parent).getPool());
				cmd.add(childDelete);				
			}
			deleteCommand.setParent((IContainer) parent);
			deleteCommand.setChild((ISwimlane) getHost().getModel());
			deleteCommand.setPoolPart((PoolEditPart)getHost().getParent());
			cmd.add(deleteCommand);
			return cmd;			
		}
		if (getHost().getModel() instanceof IPoolStep) {
			if (!((IContainer)parent).getPoolList().contains(getHost().getModel()))
				return null;
		}
		
				deleteCommand
						.setParent((IContainer) parent);
			    deleteCommand.setChild(getHost().getModel());		
		
		
		cmd.add(deleteCommand);
		return cmd;
				
	}

	public Command getCommand(Request request) {

		// A cut is handled as a delete; other requests go to the superclass.
		if (request.getType().equals(ICommandConstants.REQUEST_CUT)) {
			return getDeleteCommand((GroupRequest) request);
		}

		return super.getCommand(request);
	}
}
