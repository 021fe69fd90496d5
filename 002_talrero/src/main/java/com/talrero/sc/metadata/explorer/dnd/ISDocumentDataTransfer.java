/*
 * Turns an "IS Type Definition" metadata asset into a document type QName and, when a preference
 * allows, a display label. The constructor checks the asset type before extracting, and any other
 * asset leaves both fields null.
 */
package com.talrero.sc.metadata.explorer.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.core.util.Logger;
import com.talrero.process.editor.Messages;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import javax.xml.namespace.QName;

public class ISDocumentDataTransfer {
    private String label;
    private QName documentType;

    public ISDocumentDataTransfer(IMetadataAsset node) {
        if (node.isMemberOf("IS Type Definition")) {
            extractValuesFrom(node);
        } else
            Logger
                    .debug("ISDocumentDataTransfer: node was not an IS document.");
    }

    private void extractValuesFrom(IMetadataAsset node) {
        String name = node.getAttribute("name");
        String nsname = node
                .getAttribute("{http://namespaces.CentraSite.com/Schema}NSName");
        if (nsname == null || nsname.length() == 0)
            nsname = name;

        // if string contains prefix then parse it to namespace and localName
        String[] parsed = nsname.split(":");
        // Only the first two colon-separated parts are used. "ns:Order" gives namespace URI "ns"
        // and local part "Order", "a:b:c" drops "c", and with no colon the whole string becomes
        // the local part.
        if (parsed.length > 1)
            setDocumentType(new QName(parsed[0], parsed[1]));
        else
            setDocumentType(new QName(parsed[0]));

        // When this preference is off, the label is never set and stays null.
        if (ProcessEditorUtils.getShowEventGatewayLabelPreference())
            setLabel(Messages.getString("ReceiveStep.labelPrefix") + " " + name);
        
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

}
