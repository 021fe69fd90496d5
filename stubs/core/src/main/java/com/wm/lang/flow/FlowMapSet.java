// Stand-in for the vendor's com.wm.lang.flow.FlowMapSet: a map operation that sets a pipeline field to a given value.
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowMapSet extends FlowElement {

    private static final long serialVersionUID = 1L;

    private String field;
    private Object input;
    private boolean overwrite;

    public FlowMapSet(Values state) {
        super(state);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Object getInput() {
        return input;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
