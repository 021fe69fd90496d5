// Stand-in for the vendor's com.softwareag.is.ui.utils.errorhandling.ErrorHandler: reports an
// exception to the user in an error dialog.
package com.softwareag.is.ui.utils.errorhandling;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ErrorHandler {

    public static void showError(Throwable t) {
        String message = t.getMessage() != null ? t.getMessage() : t.toString();
        MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message); //$NON-NLS-1$
    }
}
