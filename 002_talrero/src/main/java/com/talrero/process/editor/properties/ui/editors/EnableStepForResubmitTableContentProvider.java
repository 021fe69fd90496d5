package com.talrero.process.editor.properties.ui.editors;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the rows of the table of steps enabled for resubmit: one StepResubmitDetails per row.
 * The viewer input replaces the list given at construction.
 */
public class EnableStepForResubmitTableContentProvider implements IStructuredContentProvider {

    private List<StepResubmitDetails> resubmitSteps;

    public EnableStepForResubmitTableContentProvider(List<StepResubmitDetails> resubmitSteps) {
        this.resubmitSteps = resubmitSteps;
    }

    public Object[] getElements(Object inputElement) {
        // A List input is shown as it is. Otherwise the list from the constructor or the last
        // inputChanged is used.
        if (inputElement instanceof List) {
            return ((List<?>) inputElement).toArray();
        }
        // With neither a List input nor a kept list, the table is empty.
        if (resubmitSteps != null) {
            return resubmitSteps.toArray();
        }
        return new Object[0];
    }

    public void dispose() {
    }

    /**
     * The cast is unchecked. Elements are only found not to be StepResubmitDetails when they are
     * used.
     */
    @SuppressWarnings("unchecked")
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // A non-List input, null included, leaves the kept list as it was.
        if (newInput instanceof List) {
            resubmitSteps = (List<StepResubmitDetails>) newInput;
        }
    }
}
