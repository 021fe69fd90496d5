// Stand-in for the vendor's com.wm.lang.flow.FlowRoot: the top node of a flow service's step tree.
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowRoot extends FlowElement {

    private static final long serialVersionUID = 1L;

    public FlowRoot(Values state) {
        super(state);
    }
}
