// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISServiceNode: the navigator node of
// a service.
package com.softwareag.is.ui.navigator.model;

public class ISServiceNode extends ISLeafNode {

    public ISServiceNode(String name, Object rawIsData) {
        super(name, rawIsData);
    }
}
