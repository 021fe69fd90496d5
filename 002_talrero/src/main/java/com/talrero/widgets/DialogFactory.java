package com.talrero.widgets;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the shared message dialogs.
 */
public class DialogFactory {

    private DialogFactory() {
    }

    /**
     * Shows a modal warning over the active shell.
     */
    public static void showWarning(String message) {
        // Off the UI thread getCurrent returns null, so the default display is taken instead.
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        MessageDialog.openWarning(display.getActiveShell(), "Warning", message); //$NON-NLS-1$
    }
}
