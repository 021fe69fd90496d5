/*
 * Shows a resizable dialog where the user picks a date and time on a CalendarPanel, and a label
 * below it shows the current choice in long date-time form. The constructor only stores the
 * starting time, because the panel does not exist until createDialogArea runs. createDialogArea
 * then builds the panel, applies the stored time through setInitialDate, and keeps the label in
 * step through a date-change listener. getDate and getDateInMillisecond read the panel's calendar,
 * so they need createDialogArea to have run first; before that calendarPanel is null.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.widgets.calendar.CalendarEvent;
import com.talrero.widgets.calendar.CalendarListener;
import com.talrero.widgets.calendar.CalendarPanel;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CalendarDialog extends Dialog {
    private CalendarPanel calendarPanel;

    private Composite composite;

    /**
     * Starting moment in epoch milliseconds; a value of zero or less leaves the panel at its own
     * calendar value.
     */
    private long time = 0;

    public CalendarDialog(Shell shell, long time) {
        super(shell);
        // Adds SWT.RESIZE to the default shell style so the user can resize the dialog.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.time = time;
        // The dialog area is built when the dialog opens; a date passed to setInitialDate before
        // then is kept and applied to the calendar panel at that point.
    }

    protected Control createDialogArea(Composite parent) {

        // Create the composite area
        composite = (Composite) super.createDialogArea(parent);

        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);

        // Create calendar panel
        calendarPanel = new CalendarPanel(composite, 285212672);

        // The panel fills the width and takes extra width, but not extra height.
        calendarPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false));
        // Applies the stored time now that calendarPanel exists; setInitialDate skips the panel
        // while it is null.
        setInitialDate(time);

        calendarPanel.setSelectionMode(4);

        // Selected time panel
        Composite selectedTimePanel = new Composite(composite, SWT.NONE);
        selectedTimePanel.setLayout(new GridLayout());

        final Label selectedTimeLabel = new Label(selectedTimePanel, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        selectedTimeLabel.setLayoutData(data);
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.LONG, Locale.getDefault());
        // Formats in the panel's time zone rather than the JVM default, so the label matches the
        // calendar shown.
        df.setTimeZone(calendarPanel.getTimeZone());
        selectedTimeLabel.setText(df.format(calendarPanel.getCalendar()
                .getTime()));

        // Each date change reformats the event's calendar into the label, using the same style and
        // zone as the first text.
        calendarPanel.addSWTCalendarListener(new CalendarListener() {
            public void dateChanged(CalendarEvent calendarEvent) {

                DateFormat df = DateFormat.getDateTimeInstance(
                        DateFormat.LONG, DateFormat.LONG,
                        Locale.getDefault());
                df.setTimeZone(calendarPanel.getTimeZone());
                selectedTimeLabel.setText(df.format(calendarEvent.getCalendar()
                        .getTime()));
            }
        });

        return composite;
    }

    /**
     * Only positive times are stored, so passing 0 keeps any earlier time. The panel is updated
     * only once it exists: its calendar is set to the time, milliseconds are cleared, and it is
     * handed back. Any exception is swallowed, which leaves the panel unchanged.
     */
    public void setInitialDate(long timeInMillis) {
        if (timeInMillis > 0) {
            this.time = timeInMillis;
        }
        if (timeInMillis > 0 && calendarPanel != null) {
            try {
                Date date = new Date(timeInMillis);
                Calendar cal = calendarPanel.getCalendar();
                cal.setTime(date);
                cal.set(Calendar.MILLISECOND, 0);
                calendarPanel.setCalendar(cal);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns the panel's moment with the millisecond field cleared, e.g. 12:00:00.789 becomes
     * 12:00:00.000.
     */
    public Date getDate() {
        Calendar calendar = calendarPanel.getCalendar();
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns the same moment as getDate in epoch milliseconds; e.g. 1000123 has a millisecond
     * field of 123, so the result is 1000000.
     */
    public long getDateInMillisecond() {
        Calendar calendar = calendarPanel.getCalendar();
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

}
