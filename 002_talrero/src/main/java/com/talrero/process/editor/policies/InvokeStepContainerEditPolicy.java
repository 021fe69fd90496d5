/*
 * Turns an invoke step dropped on the host invoke step part into a SetInvokeStepCommand carrying
 * the dropped step, the host's step and the host part. Any other dropped object gives no command.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.SetInvokeStepCommand;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * 
 * Creates a command that applies an invoke step dropped onto the host invoke step.
 * 
 */
public class InvokeStepContainerEditPolicy extends ContainerEditPolicy {

    @Override
    protected Command getCreateCommand( CreateRequest request ) {
        Object newObject = request.getNewObject();
        if ( !( newObject instanceof IInvokeStep ) ) {
            return null;
        }
        IInvokeStep invokeStep = (IInvokeStep) newObject;
        // The cast assumes this policy is installed only on InvokeStepPart hosts.
        InvokeStepPart hostPart = (InvokeStepPart) getHost();

        // A REFPROCESS host accepts only another REFPROCESS step, while a host of any other type
        // accepts every invoke step.
        if ( !invokeStep.getInvokeType().equals( IInvokeStep.InvokeType.REFPROCESS )
                && ( (IInvokeStep) (hostPart).getModel() ).getInvokeType().equals( IInvokeStep.InvokeType.REFPROCESS ) ) {
            return null;
        }

        SetInvokeStepCommand command = new SetInvokeStepCommand();
        command.setSourceStep( invokeStep );
        command.setTargetStep( (IInvokeStep) hostPart.getModel() );
        command.setStepPart( hostPart );

        return command;
    }
}
