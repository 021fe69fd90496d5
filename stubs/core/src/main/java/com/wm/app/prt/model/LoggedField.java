// Stand-in for the vendor's com.wm.app.prt.model.LoggedField: a logged scalar field with its runtime log type.
package com.wm.app.prt.model;

public class LoggedField extends LoggedElement {

    private static final long serialVersionUID = 1L;

    private int type;
    String recordName;
    String fieldId;
    boolean isInput;

    public LoggedField(String name, String alias, boolean global, int type) {
        super(name, alias, global);
        this.type = type;
    }
}
