/*
 * Keeps the WSDL source URI of an "ESBWSDAsset" metadata asset as the invoke location. For any
 * other asset the location stays null.
 */
package com.talrero.sc.metadata.explorer.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.core.util.Logger;

public class WsdlDataTransfer {

    private String invokeLocation;

    public WsdlDataTransfer(IMetadataAsset node) {
        if (node.isMemberOf("ESBWSDAsset"))
            extractValuesFrom(node);
        else
            Logger.debug("WsdlDataTransfer: node was not an operation.");
    }

    public String getInvokeLocation() {
        return invokeLocation;
    }

    /**
     * The URI is read from an unqualified attribute name, stored as is (possibly null) and logged
     * at debug level.
     */
    private void extractValuesFrom(IMetadataAsset node) {
        String wsdlUrl = node.getAttribute("wsdlSourceURI");
        setInvokeLocation(wsdlUrl);
        Logger.debug("wsdlurl= " + wsdlUrl);
    }

    private void setInvokeLocation(String invokeLocation) {
        this.invokeLocation = invokeLocation;
    }
}
