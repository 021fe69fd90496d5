package com.talrero.process.editor.properties.ui;

import com.talrero.process.model.IParticipantProvider;
import com.talrero.process.model.IStep;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the rows of the participant table: the participants of the step, one row each.
 */
public class ParticipantTableContentProvider implements IStructuredContentProvider {

    private IStep step;

    /**
     * The step may be null. It is only read when the viewer input is not a List.
     */
    public ParticipantTableContentProvider(IStep step) {
        this.step = step;
    }

    public Object[] getElements(Object inputElement) {
        // The viewer input is the participant list; without one the step's own list is used.
        if (inputElement instanceof List) {
            return ((List<?>) inputElement).toArray();
        }
        // A step that is not a participant provider, or has no list, gives an empty table.
        if (step instanceof IParticipantProvider && ((IParticipantProvider) step).getParticipants() != null) {
            return ((IParticipantProvider) step).getParticipants().toArray();
        }
        return new Object[0];
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
