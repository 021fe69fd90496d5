/*
 * Claims hover and selection requests for the host pool but draws nothing for either, so the pool
 * gets no highlight and erasing has nothing to remove.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.utils.IProcessEditorConstants;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class PoolHighlightEditPolicy extends GraphicalEditPolicy implements IProcessEditorConstants {
    /** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#eraseTargetFeedback(org.eclipse.gef.Request) */
    public void eraseTargetFeedback( Request request ) {
        // not used.
    }

    /** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#getTargetEditPart(org.eclipse.gef.Request) */
    public EditPart getTargetEditPart( Request request ) {
        // Hover and selection requests target the host, and every other type gets null, so this
        // policy never becomes the target for those requests.
        return
                request.getType().equals( RequestConstants.REQ_SELECTION_HOVER ) ||
                        request.getType().equals( RequestConstants.REQ_SELECTION ) ? getHost() : null;
    }

    /** @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#showTargetFeedback(org.eclipse.gef.Request) */
    public void showTargetFeedback( Request request ) {
        // feedback is not needed (for border of the pool).
    }
}
