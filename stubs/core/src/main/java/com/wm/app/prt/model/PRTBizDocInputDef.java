// Stand-in for the vendor's com.wm.app.prt.model.PRTBizDocInputDef: a subscription of a step to a trading-networks business document.
package com.wm.app.prt.model;

import java.io.Serializable;

public class PRTBizDocInputDef implements Serializable {

    private static final long serialVersionUID = 1L;

    public String docName;
    public String docType;
    public String filter;
    public String[] attribs;
    public String senderRole;
    public String receiverRole;
    public String[] senderFields;
    public String[] receiverFields;
}
