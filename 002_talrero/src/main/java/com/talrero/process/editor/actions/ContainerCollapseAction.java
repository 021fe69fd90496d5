/*
 * Collapses a container step: run builds a ContainerCollapseCommand for the step edit part given
 * at construction and executes it on that part's viewer command stack, so the collapse can be
 * undone like any other edit.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.ContainerCollapseCommand;
import com.talrero.process.editor.figures.AbstractStepPart;

import org.eclipse.jface.action.Action;

/**
 * Action subclass to collapse the container step.
 */
public class ContainerCollapseAction extends Action {
    AbstractStepPart container;

    public ContainerCollapseAction(AbstractStepPart editPart) {
        super(Messages.getString("ContainerCollapseAction.0")); //$NON-NLS-1$
        container = editPart;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#run
     */
    public void run() {
        ContainerCollapseCommand command = new ContainerCollapseCommand(container);
        container.getViewer().getEditDomain().getCommandStack().execute(command);
    }
}
