// Stand-in for the vendor's com.wm.app.prt.model.IntermediateThrowNoneEvent: an intermediate event without a trigger.
package com.wm.app.prt.model;

public class IntermediateThrowNoneEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
