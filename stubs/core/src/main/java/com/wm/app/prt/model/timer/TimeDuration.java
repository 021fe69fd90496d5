// Stand-in for the vendor's com.wm.app.prt.model.timer.TimeDuration: how long a timer runs: a fixed or pipeline-given time in milliseconds, or a
// business-calendar time (fixed or from pipeline variables) with its calendar alias.
package com.wm.app.prt.model.timer;

import java.io.Serializable;

public class TimeDuration implements Serializable {

    private static final long serialVersionUID = 1L;

    private long staticTimeout;
    private String dynamicTimeout;
    private String staticBusinessTimeout;
    private String staticBusinessCalendarAlias;
    private String dynamicBusinessCalendarAlias;
    private String dynamicBusinessTimeoutDays;
    private String dynamicBusinessTimeoutHours;
    private String dynamicBusinessTimeoutMinutes;

    public void setStaticTimeout(long staticTimeout) {
        this.staticTimeout = staticTimeout;
    }

    public void setDynamicTimeout(String dynamicTimeout) {
        this.dynamicTimeout = dynamicTimeout;
    }

    public void setStaticBusinessTimeout(String staticBusinessTimeout) {
        this.staticBusinessTimeout = staticBusinessTimeout;
    }

    public void setStaticBusinessCalendarAlias(String staticBusinessCalendarAlias) {
        this.staticBusinessCalendarAlias = staticBusinessCalendarAlias;
    }

    public void setDynamicBusinessCalendarAlias(String dynamicBusinessCalendarAlias) {
        this.dynamicBusinessCalendarAlias = dynamicBusinessCalendarAlias;
    }

    public void setDynamicBusinessTimeoutDays(String dynamicBusinessTimeoutDays) {
        this.dynamicBusinessTimeoutDays = dynamicBusinessTimeoutDays;
    }

    public void setDynamicBusinessTimeoutHours(String dynamicBusinessTimeoutHours) {
        this.dynamicBusinessTimeoutHours = dynamicBusinessTimeoutHours;
    }

    public void setDynamicBusinessTimeoutMinutes(String dynamicBusinessTimeoutMinutes) {
        this.dynamicBusinessTimeoutMinutes = dynamicBusinessTimeoutMinutes;
    }
}
