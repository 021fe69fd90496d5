// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.QuickDocumentDialog: the quick search
// dialog for document types in the shared metadata store, optionally with Trading Networks
// document types.
package com.softwareag.metadata.eclipse.ui;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.query.api.IQueryConstants;

import org.eclipse.swt.widgets.Shell;

public class QuickDocumentDialog extends QuickMetadataDialog {

    /** @param includeTNDocuments whether Trading Networks document types are offered too */
    public QuickDocumentDialog(Shell parentShell, boolean includeTNDocuments) {
        super(parentShell, includeTNDocuments ? "Select a Document Type or TN Document Type" : "Select a Document Type",
                IQueryConstants.StoreTypes.Shared);
    }

    /** The selected document type, or null. */
    public IMetadataAsset getMetadataAsset() {
        return getSelectedAsset();
    }
}
