// Stand-in for the vendor's com.wm.lang.flow.FlowSequence: a sequence step of a flow service, running its child steps in order.
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowSequence extends FlowElement {

    private static final long serialVersionUID = 1L;

    public FlowSequence(Values state) {
        super(state);
    }
}
