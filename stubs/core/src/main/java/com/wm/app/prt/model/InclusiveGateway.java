// Stand-in for the vendor's com.wm.app.prt.model.InclusiveGateway: an inclusive gateway: every output transition whose condition holds is taken.
package com.wm.app.prt.model;

public class InclusiveGateway extends Gateway {

    private static final long serialVersionUID = 1L;
}
