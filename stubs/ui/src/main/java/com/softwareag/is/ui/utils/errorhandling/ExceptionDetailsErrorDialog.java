// Stand-in for the vendor's com.softwareag.is.ui.utils.errorhandling.ExceptionDetailsErrorDialog: an
// error dialog with a message and the details of the failure's status.
package com.softwareag.is.ui.utils.errorhandling;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class ExceptionDetailsErrorDialog {

    /** Opens the dialog and answers its return code. */
    public static int openError(Shell parent, String title, String message, IStatus status) {
        return ErrorDialog.openError(parent, title, message, status);
    }
}
