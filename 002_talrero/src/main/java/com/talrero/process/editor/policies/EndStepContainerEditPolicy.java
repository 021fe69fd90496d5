/*
 * Container policy for end steps whose create command is null for every request, so nothing can be
 * created or dropped onto the host through it.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.DataDefinitionTransferObject;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class EndStepContainerEditPolicy extends ContainerEditPolicy {

    @Override
    protected Command getCreateCommand( CreateRequest request ) {
        Command command = null;
        Object newObject = request.getNewObject();
        boolean isDataDefinition = newObject instanceof DataDefinitionTransferObject;
        return command;
    }

}
