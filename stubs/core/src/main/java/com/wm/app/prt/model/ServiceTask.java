// Stand-in for the vendor's com.wm.app.prt.model.ServiceTask: a step that runs an IS service.
package com.wm.app.prt.model;

public class ServiceTask extends BaseStep {

    private static final long serialVersionUID = 1L;
}
