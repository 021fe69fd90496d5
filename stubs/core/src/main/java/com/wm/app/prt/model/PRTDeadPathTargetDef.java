// Stand-in for the vendor's com.wm.app.prt.model.PRTDeadPathTargetDef: a step (and its logical server) that becomes a dead path when the
// transition holding it is taken, so that joins waiting on it do not wait forever.
package com.wm.app.prt.model;

import java.io.Serializable;

public class PRTDeadPathTargetDef implements Serializable {

    private static final long serialVersionUID = 1L;

    public String targetStepId;
    public String targetServerId;
}
