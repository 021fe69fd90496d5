/*
 * Lets the user pick a color for the current selection: run opens a modal SWT color dialog on the
 * active shell and, if a color is chosen, wraps the selection and that color in a
 * ColorChooserCommand executed on the command stack of the first selected edit part's viewer.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.ColorChooserCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;

public class ColorChooserDialogAction extends Action {

  private ColorDialog dialog;
  private StructuredSelection selected;

  public ColorChooserDialogAction(StructuredSelection selected) {
    super(Messages.getString("ColorChooserDialogAction.0")); //$NON-NLS-1$
    this.selected = selected;
  }

  public ColorChooserDialogAction(StructuredSelection selected, String label) {
    super(label);
    this.selected = selected;
  }

  public void run() {
    dialog = new ColorDialog(Display.getCurrent().getActiveShell(),
        SWT.APPLICATION_MODAL);
    RGB newColor = dialog.open();

    // open returns null when the dialog is cancelled, so in that case no command is created or
    // executed.
    if (newColor != null) {
      ColorChooserCommand command = new ColorChooserCommand(selected, newColor);
      ((EditPart) selected.getFirstElement()).getViewer().getEditDomain()
          .getCommandStack().execute(command);
    }
  }
}
