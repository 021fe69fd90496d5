// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.QuickProcessDialog: the quick search
// dialog for processes in the local metadata store; the selection is the process id.
package com.softwareag.metadata.eclipse.ui;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.query.api.IQueryConstants;

import org.eclipse.swt.widgets.Shell;

public class QuickProcessDialog extends QuickMetadataDialog {

    public QuickProcessDialog(Shell parentShell) {
        super(parentShell, "Select a Process", IQueryConstants.StoreTypes.Local);
    }

    /** The unique id of the selected process, or null when none is selected. */
    public String getSelected() {
        IMetadataAsset asset = getSelectedAsset();
        return asset == null ? null : asset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
    }
}
