// Stand-in for the vendor's com.wm.app.prt.model.IntermediateThrowMessageEvent: an intermediate event that sends a message document.
package com.wm.app.prt.model;

public class IntermediateThrowMessageEvent extends BaseStep {

    private static final long serialVersionUID = 1L;

    private boolean usesEDA;

    public void setUsesEDA(boolean usesEDA) {
        this.usesEDA = usesEDA;
    }
}
