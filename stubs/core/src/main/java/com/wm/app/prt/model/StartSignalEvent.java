// Stand-in for the vendor's com.wm.app.prt.model.StartSignalEvent: a start event triggered by a signal.
package com.wm.app.prt.model;

public class StartSignalEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
