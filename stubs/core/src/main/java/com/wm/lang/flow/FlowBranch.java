// Stand-in for the vendor's com.wm.lang.flow.FlowBranch: a branch step of a flow service; its children are the alternatives,
// each labelled by its name (or, when the branch evaluates conditions, by its condition).
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowBranch extends FlowElement {

    private static final long serialVersionUID = 1L;

    private boolean isCondition;

    public FlowBranch(Values state) {
        super(state);
    }

    public boolean isCondition() {
        return isCondition;
    }

    public void setIsCondition(boolean isCondition) {
        this.isCondition = isCondition;
    }
}
