// Stand-in for the vendor's com.wm.app.prt.model.StartNoneEvent: a start event without a trigger.
package com.wm.app.prt.model;

public class StartNoneEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
