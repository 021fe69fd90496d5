// Stand-in for the vendor's com.wm.app.prt.model.BoundaryTimerEvent: a boundary event fired when its timer runs out.
package com.wm.app.prt.model;

import com.wm.app.prt.model.timer.TimerEventDefinition;

public class BoundaryTimerEvent extends BoundaryEvent {

    private static final long serialVersionUID = 1L;

    private boolean interrupting;
    private TimerEventDefinition timerEventDefinition;

    public BoundaryTimerEvent(boolean interrupting, TimerEventDefinition timerEventDefinition) {
        this.interrupting = interrupting;
        this.timerEventDefinition = timerEventDefinition;
    }
}
