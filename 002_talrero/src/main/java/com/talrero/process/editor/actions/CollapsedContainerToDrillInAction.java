/*
 * Drills into a container step from a menu: the constructor keeps the step's edit part and the
 * editor, and run passes that part to the editor's container drill-down adapter, which does the
 * navigation.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ContainerDrillDownAdapter;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.ContainerStepPart;

import org.eclipse.jface.action.Action;

/**
 * Action subclass to drill into Container step.
 */
public class CollapsedContainerToDrillInAction extends Action {

    private ContainerStepPart stepPart;

    private ProcessEditor editor;

    /**
     * Constructor
     */
    public CollapsedContainerToDrillInAction(ContainerStepPart editPart,
            ProcessEditor editor) {
        super(Messages.getString("CollapsedContainerToDrillInAction.0")); //$NON-NLS-1$
        stepPart = editPart;
        this.editor = editor;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#run
     */
    public void run() {
        // The adapter is fetched from the editor each time run is called, not stored at
        // construction, so the action uses whichever adapter the editor holds when it is invoked.
        ContainerDrillDownAdapter drillDownAdapter = editor.getContainerDrillDownAdapter();
        drillDownAdapter.goInto(stepPart);
    }
}
