/*
 * Turns a receive step dropped onto a receive step into a SetStartStepCommand whose source is the
 * dropped step and whose target is the host's model. Any other dropped object leaves the command
 * null, so the drop is refused.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.DataDefinitionTransferObject;
import com.talrero.process.editor.commands.SetStartStepCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IReceiveStep;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Container edit policy for a receive step. Dropping a receive step on it
 * creates a command that sets the start step.
 * 
 * 
 */
public class ReceiveStepContainerEditPolicy extends ContainerEditPolicy {

  /**
   * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getCreateCommand(org.eclipse.gef.requests.CreateRequest)
   */
  protected Command getCreateCommand(CreateRequest request) {
    SetStartStepCommand command = null;
    Object newObject = request.getNewObject();
    if (newObject instanceof IReceiveStep) {
    	IReceiveStep step = (IReceiveStep) newObject;
    	// The host must be a step part whose model is a receive step, or the casts fail.
    	AbstractStepPart hostPart = (AbstractStepPart) getHost();
    	command = new SetStartStepCommand();
    	command.setSourceStep(step);
    	command.setTargetStep((IReceiveStep) hostPart.getModel());    	
    }
    else if (newObject instanceof DataDefinitionTransferObject) {
    
    }
    
    return command;
  }

}
