// Stand-in for the vendor's com.wm.app.prt.model.EndSignalEvent: an end event that sends a signal.
package com.wm.app.prt.model;

public class EndSignalEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
