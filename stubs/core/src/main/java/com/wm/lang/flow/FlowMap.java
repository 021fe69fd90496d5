// Stand-in for the vendor's com.wm.lang.flow.FlowMap: a map step (or an invoke's input/output map)
// whose children are FlowMapCopy, FlowMapSet and FlowMapDelete operations.
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowMap extends FlowElement {

    private static final long serialVersionUID = 1L;

    public FlowMap(Values state) {
        super(state);
    }
}
