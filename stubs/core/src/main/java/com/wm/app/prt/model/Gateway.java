// Stand-in for the vendor's com.wm.app.prt.model.Gateway: a gateway step (exclusive, inclusive or parallel); it routes over its output transitions.
package com.wm.app.prt.model;

public abstract class Gateway extends BaseStep {

    private static final long serialVersionUID = 1L;
}
