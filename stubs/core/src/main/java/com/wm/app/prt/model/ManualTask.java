// Stand-in for the vendor's com.wm.app.prt.model.ManualTask: a manual task step.
package com.wm.app.prt.model;

public class ManualTask extends BaseStep {

    private static final long serialVersionUID = 1L;
}
