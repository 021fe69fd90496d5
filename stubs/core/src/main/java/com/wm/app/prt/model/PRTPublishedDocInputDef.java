// Stand-in for the vendor's com.wm.app.prt.model.PRTPublishedDocInputDef: a subscription of a step to a published document (or an e-form).
package com.wm.app.prt.model;

import java.io.Serializable;

public class PRTPublishedDocInputDef implements Serializable {

    private static final long serialVersionUID = 1L;

    public String docName;
    public String docType;
    public String filter;
    public boolean isSubprocessDoc;
    public String eFormTemplate;
    public String contentRepository;
}
