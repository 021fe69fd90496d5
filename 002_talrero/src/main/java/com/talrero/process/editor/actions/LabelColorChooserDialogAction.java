package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.LabelColorChooserCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Menu action that asks for a colour and applies it to the selected labels as one command.
 */
public class LabelColorChooserDialogAction extends Action {

    private ColorDialog dialog;

    private StructuredSelection selected;

    private String title;

    public LabelColorChooserDialogAction(final StructuredSelection selected, final String title) {
        // The title is both the action label and the value passed on to the command.
        super(title);
        this.title = title;
        this.selected = selected;

    }

    /**
     * Creates and opens the color chooser dialog and sets the selected color as foregroundColor and/or backgroundColor.
     */
    @Override
    public void run() {

        // Uses the active shell of the current display, so it must run on the UI thread.
        this.dialog = new ColorDialog(Display.getCurrent().getActiveShell(), SWT.APPLICATION_MODAL);

        // open returns null when the user cancels.
        final RGB newColor = this.dialog.open();

        // If the color was not cancelled we set the new foregroundColor and/or backgroundColor
        if (newColor != null) {

            // Create the command.
            final LabelColorChooserCommand command = new LabelColorChooserCommand(this.selected, newColor, this.title);
            // Executes the command.
            ((EditPart) this.selected.getFirstElement()).getViewer().getEditDomain().getCommandStack().execute(command);
        }
    }
}
