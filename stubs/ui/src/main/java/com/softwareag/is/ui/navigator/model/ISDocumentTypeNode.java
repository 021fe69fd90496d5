// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISDocumentTypeNode: the navigator node of
// a document type.
package com.softwareag.is.ui.navigator.model;

public class ISDocumentTypeNode extends ISLeafNode {

    public ISDocumentTypeNode(String name, Object rawIsData) {
        super(name, rawIsData);
    }
}
