// Stand-in for the vendor's com.wm.app.prt.model.IntermediateCatchSignalEvent: an intermediate event that waits for a signal.
package com.wm.app.prt.model;

public class IntermediateCatchSignalEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
