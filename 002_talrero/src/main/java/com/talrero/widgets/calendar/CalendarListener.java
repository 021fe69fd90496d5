package com.talrero.widgets.calendar;

/**
 * Told whenever the date or time chosen in a CalendarPanel changes.
 */
public interface CalendarListener {

    /**
     * Called after the panel's calendar already holds the new choice.
     */
    public void dateChanged(CalendarEvent calendarEvent);
}
