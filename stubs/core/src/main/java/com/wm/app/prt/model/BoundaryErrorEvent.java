// Stand-in for the vendor's com.wm.app.prt.model.BoundaryErrorEvent: a boundary event fired by an error of its activity; startingPipeline
// says whether the error path starts from the activity's starting pipeline.
package com.wm.app.prt.model;

public class BoundaryErrorEvent extends BoundaryEvent {

    private static final long serialVersionUID = 1L;

    private boolean startingPipeline;

    public void setStartingPipeline(boolean startingPipeline) {
        this.startingPipeline = startingPipeline;
    }
}
