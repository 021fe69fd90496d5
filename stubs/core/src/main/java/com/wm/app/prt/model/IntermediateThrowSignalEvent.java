// Stand-in for the vendor's com.wm.app.prt.model.IntermediateThrowSignalEvent: an intermediate event that sends a signal.
package com.wm.app.prt.model;

public class IntermediateThrowSignalEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
