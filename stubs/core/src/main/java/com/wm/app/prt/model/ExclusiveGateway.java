// Stand-in for the vendor's com.wm.app.prt.model.ExclusiveGateway: an exclusive gateway: one output transition whose condition holds is taken.
package com.wm.app.prt.model;

public class ExclusiveGateway extends Gateway {

    private static final long serialVersionUID = 1L;
}
