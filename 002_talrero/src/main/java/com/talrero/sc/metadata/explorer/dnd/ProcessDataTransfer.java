/*
 * Captures a display label, name and key from a "BPMProcess" metadata asset. The constructor
 * checks the asset type, and other assets leave all three fields null. A matching asset with
 * neither a name nor a unique ID makes construction throw.
 */
package com.talrero.sc.metadata.explorer.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.core.util.Logger;

public class ProcessDataTransfer {
    private String label;

    private String processKey;
    private String processName;

    public ProcessDataTransfer(IMetadataAsset node) {
        if (node.isMemberOf("BPMProcess"))
            extractValuesFrom(node);
        else
            Logger.debug("ProcessDataTransfer: node was not a process.");
    }

    private void extractValuesFrom(IMetadataAsset node) {
        String id = node
                .getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
        String name = node.getAttribute("name");
        // The unique ID is used in place of a missing or empty name. For example, name "" with ID
        // "P1" gives label, name and key "P1".
        if (name == null || name.length() == 0) {
            name = id;
            if (name == null || name.length() == 0)
                throw new RuntimeException(
                        "couldn't get enough info to configure process step");
        }
        
        setLabel(name);        
        setProcessName(name);
        // The key is the unique ID even when a name was found, so it can be null while the label
        // is set.
        setProcessKey(id);
        
        Logger.debug("name= " + getLabel());
        Logger.debug("key= " + getProcessKey());
    }

    public String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }
}
