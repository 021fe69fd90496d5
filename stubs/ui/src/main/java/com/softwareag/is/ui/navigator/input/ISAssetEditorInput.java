// Stand-in for the vendor's com.softwareag.is.ui.navigator.input.ISAssetEditorInput: names one
// Integration Server asset (a namespace node) on a navigator server node.
package com.softwareag.is.ui.navigator.input;

import com.softwareag.is.ui.navigator.model.ISServerNode;
import com.wm.lang.ns.NSNode;

public class ISAssetEditorInput {

    private final ISServerNode serverNode;
    private final NSNode node;

    public ISAssetEditorInput(ISServerNode serverNode, NSNode node) {
        this.serverNode = serverNode;
        this.node = node;
    }

    public ISServerNode getServerNode() {
        return serverNode;
    }

    public NSNode getNode() {
        return node;
    }
}
