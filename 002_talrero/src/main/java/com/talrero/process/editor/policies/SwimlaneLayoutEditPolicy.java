/*
 * Flow layout policy for a pool's swimlanes. It answers move requests through GEF's move-children
 * path and otherwise defers to FlowLayoutEditPolicy. Its add, create and delete-dependant hooks
 * all return null, so this policy supplies no command for those operations.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.FlowLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

public class SwimlaneLayoutEditPolicy extends FlowLayoutEditPolicy {

    @Override
    public Command getCommand(Request request) {

        ChangeBoundsRequest changeRequest = (ChangeBoundsRequest) request;

        // The literal matches GEF's move request type, and getMoveChildrenCommand asks
        // createMoveChildCommand for a command for each moved child.
        if ("move".equals(request.getType())) {
            return getMoveChildrenCommand((ChangeBoundsRequest) request);
        } else {
            return super.getCommand(request);
        }

    }

    @Override
    protected Command createAddCommand(EditPart child, EditPart after) {
        // Returning null means parts dragged in from another container get no add command from
        // this policy.
        return null;
    }

    @Override
    protected Command createMoveChildCommand(EditPart child, EditPart after) {
        if (after != null) {
            if (child instanceof SwimlanePart && after instanceof SwimlanePart) {
                ISwimlane childModel = (ISwimlane) child.getModel();
                ISwimlane afterModel = (ISwimlane) after.getModel();
                IPoolStep pool = (IPoolStep) getHost().getModel();
                List existingList = pool.getPool().listSwimlanes();
                int childIndex = existingList.indexOf(childModel);
                int afterIndex = existingList.indexOf(afterModel);
            }
        }

        return null;
    }

    @Override
    protected Command getCreateCommand(CreateRequest request) {
        return null;
    }

    @Override
    protected Command getDeleteDependantCommand(Request request) {
        return null;
    }

}
