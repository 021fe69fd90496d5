// Stand-in for the vendor's com.wm.app.prt.model.PRTStepDef: a plain process step (start/end steps, web service receive and reply steps, gateways of
// no particular kind).
package com.wm.app.prt.model;

public class PRTStepDef extends BaseStep {

    private static final long serialVersionUID = 1L;
}
