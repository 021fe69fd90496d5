// Stand-in for the vendor's com.wm.app.prt.model.BoundaryEvent: an event attached to an activity; it may cancel the activity when it fires.
package com.wm.app.prt.model;

public abstract class BoundaryEvent extends BaseStep {

    private static final long serialVersionUID = 1L;

    private String attachedToStepId;
    private boolean cancelActivity;

    public void setAttachedToStepId(String attachedToStepId) {
        this.attachedToStepId = attachedToStepId;
    }

    public void setCancelActivity(boolean cancelActivity) {
        this.cancelActivity = cancelActivity;
    }
}
