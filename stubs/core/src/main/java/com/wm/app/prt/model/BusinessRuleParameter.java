// Stand-in for the vendor's com.wm.app.prt.model.BusinessRuleParameter: an input or output parameter of a rule set.
package com.wm.app.prt.model;

import java.io.Serializable;

public class BusinessRuleParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameterName;
    private String className;

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
