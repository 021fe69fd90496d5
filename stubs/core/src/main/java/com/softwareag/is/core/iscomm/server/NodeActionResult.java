// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.NodeActionResult: the outcome of an
// action on namespace nodes: the server's answer or the error that stopped it.
package com.softwareag.is.core.iscomm.server;

import com.wm.data.IData;

public class NodeActionResult {

    public static final NodeActionResult SUCCEEDED = new NodeActionResult((IData) null);

    private IData result;
    private Throwable error;
    private boolean successful;

    public NodeActionResult(IData result) {
        this.result = result;
        this.successful = true;
    }

    public NodeActionResult(Throwable error) {
        this.error = error;
    }

    public void setActionSuccessful(boolean successful) {
        this.successful = successful;
    }
}
