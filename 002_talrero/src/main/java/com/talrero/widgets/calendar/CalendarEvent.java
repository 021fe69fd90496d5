package com.talrero.widgets.calendar;

import java.util.Calendar;
import java.util.EventObject;

/**
 * A change of the date or time chosen in a CalendarPanel; it carries the new choice.
 */
public class CalendarEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private Calendar calendar;

    public CalendarEvent(Object source, Calendar calendar) {
        super(source);
        // Kept as given, not copied, so it may be the sender's live Calendar.
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
