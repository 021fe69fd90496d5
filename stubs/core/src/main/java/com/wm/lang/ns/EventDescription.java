// Stand-in for the vendor's com.wm.lang.ns.EventDescription: the publishing settings of a
// publishable document type (its messaging connection alias).
package com.wm.lang.ns;

import java.io.Serializable;

public class EventDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String connectionAliasName;

    public EventDescription(String connectionAliasName) {
        this.connectionAliasName = connectionAliasName;
    }

    public String getConnectionAliasName() {
        return connectionAliasName;
    }
}
