// Stand-in for the vendor's com.wm.app.prt.model.EndNoneEvent: an end event without a result.
package com.wm.app.prt.model;

public class EndNoneEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
