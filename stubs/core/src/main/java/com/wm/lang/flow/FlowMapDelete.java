// Stand-in for the vendor's com.wm.lang.flow.FlowMapDelete: a map operation that drops a field from the pipeline.
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowMapDelete extends FlowElement {

    private static final long serialVersionUID = 1L;

    private String field;

    public FlowMapDelete(Values state) {
        super(state);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
