// Stand-in for the vendor's com.wm.lang.flow.FlowInvoke: a step that invokes a service, with optional input and output maps
// applied to the pipeline before and after the call.
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;
import com.wm.util.Values;

public class FlowInvoke extends FlowElement {

    private static final long serialVersionUID = 1L;

    private NSName service;
    private FlowMap inputMap;
    private FlowMap outputMap;

    public FlowInvoke(Values state) {
        super(state);
    }

    public NSName getService() {
        return service;
    }

    public void setService(NSName service) {
        this.service = service;
    }

    public FlowMap getInputMap() {
        return inputMap;
    }

    public void setInputMap(FlowMap inputMap) {
        this.inputMap = inputMap;
        if (inputMap != null) {
            inputMap.parent = this;
        }
    }

    public FlowMap getOutputMap() {
        return outputMap;
    }

    public void setOutputMap(FlowMap outputMap) {
        this.outputMap = outputMap;
        if (outputMap != null) {
            outputMap.parent = this;
        }
    }
}
