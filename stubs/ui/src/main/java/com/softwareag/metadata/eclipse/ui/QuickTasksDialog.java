// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.QuickTasksDialog: the quick search dialog
// for task types in the local metadata store; the selection is the task type's id.
package com.softwareag.metadata.eclipse.ui;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.query.api.IQueryConstants;

import org.eclipse.swt.widgets.Shell;

public class QuickTasksDialog extends QuickMetadataDialog {

    public QuickTasksDialog(Shell parentShell) {
        super(parentShell, "Select a Task", IQueryConstants.StoreTypes.Local);
    }

    /** The unique id of the selected task type, or null when none is selected. */
    public String getSelected() {
        IMetadataAsset asset = getSelectedAsset();
        return asset == null ? null : asset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
    }
}
