// Stand-in for the vendor's com.wm.lang.flow.FlowMapCopy: a map operation that copies one pipeline field to another.
// Fields are given as paths such as "/name;1;0" (path;type;dimension[;record reference]).
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowMapCopy extends FlowElement {

    private static final long serialVersionUID = 1L;

    private String mapFrom;
    private String mapTo;

    public FlowMapCopy(Values state) {
        super(state);
    }

    public String getMapFrom() {
        return mapFrom;
    }

    public void setMapFrom(String mapFrom) {
        this.mapFrom = mapFrom;
    }

    public String getMapTo() {
        return mapTo;
    }

    public void setMapTo(String mapTo) {
        this.mapTo = mapTo;
    }
}
