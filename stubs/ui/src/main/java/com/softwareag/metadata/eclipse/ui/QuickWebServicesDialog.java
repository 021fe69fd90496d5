// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.QuickWebServicesDialog: the quick search dialog
// for web service descriptors in the shared metadata store.
package com.softwareag.metadata.eclipse.ui;

import com.softwareag.metadata.query.api.IQueryConstants;

import org.eclipse.swt.widgets.Shell;

public class QuickWebServicesDialog extends QuickMetadataDialog {

    public QuickWebServicesDialog(Shell parentShell) {
        super(parentShell, "Select a Web Service", IQueryConstants.StoreTypes.Shared);
    }
}
