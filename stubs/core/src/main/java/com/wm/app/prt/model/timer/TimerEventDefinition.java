// Stand-in for the vendor's com.wm.app.prt.model.timer.TimerEventDefinition: the definition of a timer event: its time duration.
package com.wm.app.prt.model.timer;

import java.io.Serializable;

public class TimerEventDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private TimeDuration timeDuration;

    public void setTimeDuration(TimeDuration timeDuration) {
        this.timeDuration = timeDuration;
    }
}
