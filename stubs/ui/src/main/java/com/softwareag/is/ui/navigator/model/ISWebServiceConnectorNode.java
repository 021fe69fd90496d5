// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISWebServiceConnectorNode: the navigator node of
// a web service connector.
package com.softwareag.is.ui.navigator.model;

public class ISWebServiceConnectorNode extends ISServiceNode {

    public ISWebServiceConnectorNode(String name, Object rawIsData) {
        super(name, rawIsData);
    }
}
