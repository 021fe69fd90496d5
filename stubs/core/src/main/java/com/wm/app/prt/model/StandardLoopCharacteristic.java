// Stand-in for the vendor's com.wm.app.prt.model.StandardLoopCharacteristic: the loop settings of a step: condition, maximum count (fixed or from a
// pipeline field) and whether the condition is tested before each run.
package com.wm.app.prt.model;

import java.io.Serializable;

public class StandardLoopCharacteristic implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loopCondition;
    private int loopMaximum;
    private String loopMaximumField;
    private boolean testBefore;

    public void setLoopCondition(String loopCondition) {
        this.loopCondition = loopCondition;
    }

    public void setLoopMaximum(int loopMaximum) {
        this.loopMaximum = loopMaximum;
    }

    public void setLoopMaximumField(String loopMaximumField) {
        this.loopMaximumField = loopMaximumField;
    }

    public void setTestBefore(boolean testBefore) {
        this.testBefore = testBefore;
    }
}
