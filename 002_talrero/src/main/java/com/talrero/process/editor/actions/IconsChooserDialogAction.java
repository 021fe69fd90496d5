package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.ChooseImageCommand;
import com.talrero.process.editor.figures.AbstractStepPart;

import org.eclipse.jface.action.Action;

/**
 * The Class IconsChooserDialogAction creates the dialog for image choose.
 * 
 */
public class IconsChooserDialogAction extends Action {

    /** The step. */
    private AbstractStepPart step;
    
    private ProcessEditor processEditor;

    /**
     * Instantiates a new icons chooser dialog action.
     * 
     * @param step
     *            the step
     * @param editor
     *            the process editor
     */
    public IconsChooserDialogAction(final AbstractStepPart step, ProcessEditor editor) {
        // The action label comes from the message bundle.
        super(Messages.getString("IconsChooserDialogAction.text"));
        this.step = step;
        processEditor = editor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Running through the command stack makes the image change undoable.
        ChooseImageCommand command = new ChooseImageCommand(step, processEditor);
        step.getViewer()
                .getEditDomain().getCommandStack().execute(command);
    }

}
