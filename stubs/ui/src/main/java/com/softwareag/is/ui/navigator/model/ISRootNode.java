// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISRootNode: the invisible root of
// the navigator tree; its children are the server nodes.
package com.softwareag.is.ui.navigator.model;

public class ISRootNode extends ISTreeParent {

    public ISRootNode() {
        super("", null);
    }
}
