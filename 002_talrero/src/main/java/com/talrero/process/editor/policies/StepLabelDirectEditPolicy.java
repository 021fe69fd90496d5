package com.talrero.process.editor.policies;

import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.commands.StepLabelDirectEditCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.StepLabelEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IStep;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Direct edit policy for step labels.
 * <p>
 * It is responsible for generating the results of the direct edit request.
 * Namely: a {@link org.eclipse.gef.commands.Command}
 * </p>
 */
public class StepLabelDirectEditPolicy extends DirectEditPolicy implements
		EditPolicy {

	/**
	 * Creates a {@link org.eclipse.gef.commands.Command} to edit the label,
	 * based on the {@link org.eclipse.gef.requests.DirectEditRequest}.
	 * 
	 * @param request
	 *            The direct edit request.
	 * 
	 * @return The command that wraps the direct edit request.
	 */
	protected Command getDirectEditCommand(DirectEditRequest request) {
		// The cell editor's value is taken as a String; another value type would throw
		// ClassCastException here.
		String labelText = (String) request.getCellEditor().getValue();

		StepLabelDirectEditCommand cmd = null;
		// A swimlane's model is treated as an INode rather than an IStep, so it takes the INode
		// constructor.
		if (getHost() instanceof SwimlanePart){
			cmd = new StepLabelDirectEditCommand(
					(INode) getHost().getModel(), labelText);

		}else {
			cmd = new StepLabelDirectEditCommand(getModel(), labelText);
			
		}

		return cmd;
	}

	/**
	 * Does nothing; the edited value is not shown while editing.
	 * 
	 * @param request
	 *            The direct edit request.
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
	}

	/**
	 * Tells the host {@link AbstractStepPart} to set its wrapped label.
	 * 
	 * @param s
	 *            String that should model the visual state, in this case the
	 *            currently edited value.
	 */
	private void setPartLabel(String s) {
		((AbstractStepPart) getHost()).setWrapLabel(s);
	}

	/**
	 * Returns the model associated with the host.
	 * 
	 * @return The model for the host.
	 */
	private IStep getModel() {
		// A label part edits the step it belongs to, not its own model; any other host must have
		// an IStep model or the cast fails.
		if (getHost() instanceof StepLabelEditPart)
			return ((StepLabelEditPart) getHost()).getStepModel();
		else
			return (IStep) getHost().getModel();
	}
}
