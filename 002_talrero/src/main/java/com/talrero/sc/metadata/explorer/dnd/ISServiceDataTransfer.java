/*
 * Reads a service's path and local name from an "IS Service" metadata asset and keeps them with
 * lists of input and output items. The constructor checks the asset type and runs the private
 * extractor, and other assets leave every field null. Inputs and outputs are never filled here and
 * stay null until their public setters are called.
 */
package com.talrero.sc.metadata.explorer.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.core.util.Logger;
import com.talrero.core.xml.NCName;
import com.talrero.process.model.ILogicalDataItem;

import java.util.List;

/*
 * Container for holding IS service data object 
 * taken from a metadata asset.
 */
public class ISServiceDataTransfer {
    private String label;
    private NCName serviceName;
    private String path;
    private List<ILogicalDataItem> inputs; 
    private List<ILogicalDataItem> outputs; 

    public ISServiceDataTransfer(IMetadataAsset node) {
        if (node.isMemberOf("IS Service"))
            extractValuesFrom(node);
        else
            Logger.debug("ISServiceDataTransfer: node was not an IS service.");
    }

    private void extractValuesFrom(IMetadataAsset node) {
        String name = node.getAttribute("name");
        String nsname = node
                .getAttribute("{http://namespaces.CentraSite.com/Schema}NSName");
        if (nsname == null || nsname.length() == 0)
            nsname = name;
        // Example: "pkg.folder:svc" gives path "pkg.folder" with service name and label "svc".
        // "svc" alone gives an empty path, and "a:b:c" keeps "a" as the path and "c" as the name.
        String[] parsedName = nsname.split("[:]");

        setPath(parsedName.length > 1 ? parsedName[0] : "");
        setServiceName(new NCName(parsedName[parsedName.length - 1]));
        setLabel(getServiceName().getValue());
    }

    public String getLabel() {
        return label;
    }

    /**
     * These setters are package-private, so subclasses in this package can assign the fields.
     */
    void setLabel(String label) {
        this.label = label;
    }

    public NCName getServiceName() {
        return serviceName;
    }

    void setServiceName(NCName serviceName) {
        this.serviceName = serviceName;
    }

    public String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }
    
    public List<ILogicalDataItem> getInputs() {
        return inputs;
    }

    public void setInputs(List<ILogicalDataItem> inputs) {
        this.inputs = inputs;
    }

    public List<ILogicalDataItem> getOutputs() {
        return outputs;
    }

    public void setOutputs(List<ILogicalDataItem> outputs) {
        this.outputs = outputs;
    }
    
    
}
