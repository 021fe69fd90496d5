// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.QuickRulesDialog: the quick search dialog
// for rule services in the shared metadata store.
package com.softwareag.metadata.eclipse.ui;

import com.softwareag.metadata.query.api.IQueryConstants;

import org.eclipse.swt.widgets.Shell;

public class QuickRulesDialog extends QuickMetadataDialog {

    public QuickRulesDialog(Shell parentShell) {
        super(parentShell, "Select a Rule Service", IQueryConstants.StoreTypes.Shared);
    }
}
