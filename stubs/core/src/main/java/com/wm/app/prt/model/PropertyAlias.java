// Stand-in for the vendor's com.wm.app.prt.model.PropertyAlias: a property alias of the process: where a property is found in a message.
package com.wm.app.prt.model;

import java.io.Serializable;

public class PropertyAlias implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public int type;
    public String part;
    public String messageType;
    public String query;
}
