// Stand-in for the vendor's com.wm.app.prt.model.ParallelGateway: a parallel gateway: every output transition is taken.
package com.wm.app.prt.model;

public class ParallelGateway extends Gateway {

    private static final long serialVersionUID = 1L;
}
