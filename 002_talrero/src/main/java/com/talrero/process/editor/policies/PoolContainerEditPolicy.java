/*
 * Handles swimlanes dropped on a pool by making the new ISwimlane the child of a
 * PoolCreateCommand, whose parent is the pool model and which also holds the pool's edit part.
 * Anything else yields no command.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.PoolCreateCommand;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class PoolContainerEditPolicy extends ContainerEditPolicy {

    @Override
    protected Command getCreateCommand( CreateRequest request ) {
        Object newObject = request.getNewObject();
        if ( !( newObject instanceof ISwimlane ) ) {
            return null;
        }
        // The casts assume the host is a PoolEditPart whose model is an IPoolStep.
        PoolEditPart poolPart = (PoolEditPart) getHost();
        IPoolStep pool = (IPoolStep) poolPart.getModel();
        ISwimlane swimlane = (ISwimlane) newObject;

        PoolCreateCommand command = new PoolCreateCommand( poolPart );
        command.setParent( pool );
        command.setChild( swimlane );

        return command;
    }
}
