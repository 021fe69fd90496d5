// Stand-in for the vendor's com.wm.app.prt.model.StartMessageEvent: a start event triggered by a message document.
package com.wm.app.prt.model;

public class StartMessageEvent extends BaseStep {

    private static final long serialVersionUID = 1L;

    private boolean usesEDA;

    public void setUsesEDA(boolean usesEDA) {
        this.usesEDA = usesEDA;
    }
}
