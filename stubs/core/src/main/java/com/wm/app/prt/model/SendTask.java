// Stand-in for the vendor's com.wm.app.prt.model.SendTask: a step that sends a message.
package com.wm.app.prt.model;

public class SendTask extends BaseStep {

    private static final long serialVersionUID = 1L;
}
