// Stand-in for the vendor's com.wm.app.prt.model.EndTerminateEvent: an end event that terminates the process with a status action
// (e.g. COMPLETE, FAIL) and, on failure, optionally escalates.
package com.wm.app.prt.model;

public class EndTerminateEvent extends BaseStep {

    private static final long serialVersionUID = 1L;

    private String action;
    private boolean escalateFailure;

    public void setAction(String action) {
        this.action = action;
    }

    public void setEscalateFailure(boolean escalateFailure) {
        this.escalateFailure = escalateFailure;
    }
}
