package com.talrero.process.editor.commands;

import com.talrero.process.model.IConnectionLine;

import org.eclipse.gef.commands.Command;

/**
 * This command changes the Transition description.
 * 
 */
public class TransitionDirectEditCommand extends Command {

    /** The transition we are editing */
    private IConnectionLine transition;
    
    private String newText;
    
    private String oldText;
    
    public TransitionDirectEditCommand(IConnectionLine transition, String description) {
        super();
        this.transition = transition;
        this.newText = description;
    }

    /**
     * Save current data for undo, then set the new data.
     */
    public void execute() {
        // The old description is captured at execute time, so redo after undo stores the
        // then-current text again.
        oldText = transition.getDescription();
        transition.setDescription(newText);
    }

    /**
     * Restore old data.
     */
    public void undo() {
        transition.setDescription(oldText);

    }

}
