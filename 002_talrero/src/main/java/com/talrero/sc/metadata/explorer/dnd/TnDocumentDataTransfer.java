/*
 * Builds a TN document type reference, a name and a receive-step label from a
 * "TNDocumentTypeAsset" metadata asset. Other assets leave every field null.
 */
package com.talrero.sc.metadata.explorer.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.core.util.Logger;
import com.talrero.process.editor.Messages;

import javax.xml.namespace.QName;

public class TnDocumentDataTransfer {
    private String label;
    private QName documentType;
    private String name;

    public TnDocumentDataTransfer(IMetadataAsset node) {
        if (node.isMemberOf("TNDocumentTypeAsset"))
            extractValuesFrom(node);
        else
            Logger
                    .debug("TnDocumentDataTransfer: node was not a TN document.");
    }

    private void extractValuesFrom(IMetadataAsset node) {
        String tnDocId = node
                .getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
        // Pairs a fixed namespace with the asset's unique ID as the local part. QName rejects a
        // null local part, so an asset lacking that ID fails here.
        setDocumentType(new QName(
                "http://talrero.com/bpm/TnDoc/2006", tnDocId)); //$NON-NLS-1$ //$NON-NLS-2$

        setName(node.getAttribute("name"));

        // Unlike the IS document case, the label is always set: the localized receive-step prefix,
        // a space, then the asset name.
        setLabel(Messages.getString("ReceiveStep.labelPrefix") + " "
                + node.getAttribute("name"));
    }

    public String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    public QName getDocumentType() {
        return documentType;
    }

    private void setDocumentType(QName documentType) {
        this.documentType = documentType;
    }

    public String getName() {
        return name;
    }

    private void setName(String val) {
        name = val;
    }
}
