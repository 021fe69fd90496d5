// Stand-in for the vendor's com.wm.app.prt.model.IntermediateCatchMessageEvent: an intermediate event that waits for a message document.
package com.wm.app.prt.model;

public class IntermediateCatchMessageEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
