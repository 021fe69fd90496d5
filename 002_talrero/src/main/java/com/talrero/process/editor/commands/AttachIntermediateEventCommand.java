/*
 * Attaches one step to another as a boundary event in an undoable command: execute adds it, undo
 * deletes it and redo repeats execute. setAttachParent swaps the attach step before execution, and
 * a null step on either side makes every operation do nothing.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IStep;

import org.eclipse.gef.commands.Command;

/**
 * Command to attach an intermediate event to a step as a boundary event
 */
public class AttachIntermediateEventCommand extends Command {

    private IStep eventStep;
    private IStep attachStep;

    /**
     * @param eventStep
     * @param attachStep
     */
    public AttachIntermediateEventCommand(IStep eventStep, IStep attachStep) {
        this.eventStep = eventStep;
        this.attachStep = attachStep;
    }

    /**
     * @param attachStep
     */
    public void setAttachParent(IStep attachStep) {
        this.attachStep = attachStep;
    }

    @Override
    public void execute() {
        if (attachStep != null && eventStep != null) {
            attachStep.addBoundaryEvent(eventStep);
        }
    }

    @Override
    public void redo() {
        execute();
    }

    @Override
    public void undo() {
        // Undo works on the current attachStep, so changing it with setAttachParent after execute
        // would undo against a different step.
        if (attachStep != null && eventStep != null) {
            attachStep.deleteBoundaryEvent(eventStep);
        }
    }

}
