// Stand-in for the vendor's com.wm.app.prt.model.PRTTransitionOutputDef: a transition out of a step: the target step and its logical server,
// the condition, the pipeline keys carried over, the transition destination, and the steps that
// become dead paths when the transition is taken.
package com.wm.app.prt.model;

import java.io.Serializable;

public class PRTTransitionOutputDef implements Serializable {

    private static final long serialVersionUID = 1L;

    public String targetStepId;
    public String targetServerId;
    public String destination;
    public String condition;
    public boolean compensating;
    public String[] pipeKeys;
    public PRTDeadPathTargetDef[] deadPathTargets;
}
