package com.talrero.widgets.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * A panel for picking a date (month calendar) and a time of day. It holds the chosen moment as a
 * Calendar in the default time zone and tells its listeners about every change.
 */
public class CalendarPanel extends Composite {

    /**
     * Starts at the current moment in the default time zone; the pickers show it from
     * construction.
     */
    private Calendar calendar = Calendar.getInstance();

    private int selectionMode;

    private DateTime datePicker;

    private DateTime timePicker;

    private List<CalendarListener> listeners = new ArrayList<CalendarListener>();

    /**
     * The style bits are kept for the panel's own use; the composite itself is created plain.
     */
    public CalendarPanel(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        datePicker = new DateTime(this, SWT.CALENDAR);
        datePicker.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        timePicker = new DateTime(this, SWT.TIME);
        timePicker.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        showCalendar();

        SelectionAdapter changed = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both pickers are read on either change, so a time edit keeps the chosen date and
                // a date edit keeps the time. DateTime and Calendar both count months from 0, so
                // March is 2 in each and no shift is needed. Milliseconds keep their old value.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(),
                        timePicker.getHours(), timePicker.getMinutes(), timePicker.getSeconds());
                fireDateChanged();
            }
        };
        datePicker.addSelectionListener(changed);
        timePicker.addSelectionListener(changed);
    }

    /**
     * Returns the calendar the panel holds; changes made to it show after setCalendar.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // The given Calendar itself is held; later outside changes to it show only after another
        // setCalendar.
        this.calendar = calendar;
        showCalendar();
        // Fires even when the value did not change, unlike the pickers, which fire on user
        // selection.
        fireDateChanged();
    }

    public TimeZone getTimeZone() {
        return calendar.getTimeZone();
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void addSWTCalendarListener(CalendarListener listener) {
        listeners.add(listener);
    }

    private void showCalendar() {
        // Fields are read in the calendar's own time zone, so a Calendar from another zone shows
        // its local wall time.
        datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    private void fireDateChanged() {
        CalendarEvent event = new CalendarEvent(this, calendar);
        // Iterates a copy, so a listener may add listeners while being told without a
        // ConcurrentModificationException.
        for (CalendarListener listener : new ArrayList<CalendarListener>(listeners)) {
            listener.dateChanged(event);
        }
    }
}
