// Stand-in for the vendor's com.wm.app.prt.model.PartnerLink: a web service partner link of the process.
package com.wm.app.prt.model;

import java.io.Serializable;

public class PartnerLink implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String myPortType;
    public String partnerPortType;
    public String messageSignature;
}
