// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.QuickServiceDialog: the quick search dialog
// for services in the shared metadata store.
package com.softwareag.metadata.eclipse.ui;

import com.softwareag.metadata.query.api.IQueryConstants;

import org.eclipse.swt.widgets.Shell;

public class QuickServiceDialog extends QuickMetadataDialog {

    public QuickServiceDialog(Shell parentShell) {
        super(parentShell, "Select a Service", IQueryConstants.StoreTypes.Shared);
    }
}
