/*
 * Supplies the delete command for a selected connection, choosing the command class from the
 * connection's model type. Transitions, message flows and annotation flows each get their own
 * delete command that holds the model object.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.DeleteAnnotationFlowCommand;
import com.talrero.process.editor.commands.DeleteMessageFlowCommand;
import com.talrero.process.editor.commands.DeleteTransitionCommand;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.ITransition;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Defines the semantics of deleting connection.
 */
public class TransitionEditPolicy extends ConnectionEditPolicy {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.ConnectionEditPolicy#getDeleteCommand(org.eclipse.gef.requests.GroupRequest)
     */
    @Override
    protected Command getDeleteCommand(GroupRequest request) {
        Command command = null;

        // The checks run in order, so a model implementing more than one of these interfaces is
        // deleted as the first type it matches.
        if (getHost().getModel() instanceof ITransition) {
            DeleteTransitionCommand deleteTransitionCommand = new DeleteTransitionCommand();
            deleteTransitionCommand.setTransition((ITransition) getHost().getModel());
            command = deleteTransitionCommand;
        } else if (getHost().getModel() instanceof IMessageFlow) {
            DeleteMessageFlowCommand deleteMessageFlowCommand = new DeleteMessageFlowCommand();
            deleteMessageFlowCommand.setMessageFlow((IMessageFlow) getHost().getModel());
            command = deleteMessageFlowCommand;
        } else if (getHost().getModel() instanceof IAnnotationFlow) {
            DeleteAnnotationFlowCommand deleteAnnotationFlowCommand = new DeleteAnnotationFlowCommand();
            deleteAnnotationFlowCommand.setAnnotationFlow((IAnnotationFlow) getHost().getModel());
            command = deleteAnnotationFlowCommand;
        }

        // The result is null when the model is none of the three types, which GEF treats as no
        // delete contribution from this policy.
        return command;
    }

}
