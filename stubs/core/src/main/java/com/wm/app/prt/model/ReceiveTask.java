// Stand-in for the vendor's com.wm.app.prt.model.ReceiveTask: a step that waits for a message; it may instantiate the process.
package com.wm.app.prt.model;

public class ReceiveTask extends BaseStep {

    private static final long serialVersionUID = 1L;

    private boolean instantiate;

    public void setInstantiate(boolean instantiate) {
        this.instantiate = instantiate;
    }
}
