// Stand-in for the vendor's com.wm.app.prt.model.EndErrorEvent: an end event that raises an error.
package com.wm.app.prt.model;

public class EndErrorEvent extends BaseStep {

    private static final long serialVersionUID = 1L;
}
