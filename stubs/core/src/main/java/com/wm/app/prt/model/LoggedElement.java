// Stand-in for the vendor's com.wm.app.prt.model.LoggedElement: an element of a step's logged data: a document or a field.
package com.wm.app.prt.model;

import java.io.Serializable;

public abstract class LoggedElement implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String name;
    protected String alias;
    protected boolean global;

    protected LoggedElement(String name, String alias, boolean global) {
        this.name = name;
        this.alias = alias;
        this.global = global;
    }

    public String getName() {
        return name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
