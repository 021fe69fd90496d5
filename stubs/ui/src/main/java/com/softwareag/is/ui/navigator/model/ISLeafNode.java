// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISLeafNode: a navigator node for
// an IS element that has no children (service, document type, ...); folders are plain
// ISTreeParent nodes.
package com.softwareag.is.ui.navigator.model;

public class ISLeafNode extends ISTreeParent {

    public ISLeafNode(String name, Object rawIsData) {
        super(name, rawIsData);
    }
}
