// Stand-in for the vendor's com.wm.app.prt.model.PRTPublishedDocOutputDef: a document a step publishes, possibly to a referenced process or a JMS
// destination, or as the reply of a web service receive step.
package com.wm.app.prt.model;

import java.io.Serializable;

public class PRTPublishedDocOutputDef implements Serializable {

    private static final long serialVersionUID = 1L;

    public String docName;
    public String docType;
    public boolean isSubprocessDoc;
    public String referencedProcessId;
    public String destination;
    public String aliasName;
    public boolean isWebserviceReply;
    public String sourceDocName;
}
