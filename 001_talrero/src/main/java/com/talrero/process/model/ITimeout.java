package com.talrero.process.model;

import com.talrero.core.xml.IXMLSerializable;

import java.beans.PropertyChangeListener;

/**
 * Defines an interface to be implemented by all classes that wish to support
 * the capability to specify and use timeouts. Timeouts are allowed to be
 * specified absolute or as a relative time. Timeouts also can represent a join
 * timeout.
 */

public interface ITimeout extends IXMLSerializable {
    // Types of timeouts
    public enum TimeoutStyle {
        /**
         * getTimeoutTypeString encodes RELATIVE as "2" and ABSOLUTE as "3". The "1" set first is
         * overwritten for both constants, so it is never returned.
         */
        RELATIVE, ABSOLUTE;

        /**
         * These codes are independent of ordinal(), so reordering the constants does not change
         * them.
         */
        public String getTimeoutTypeString() {
            String timeoutType = "1";
            switch (this) {
            case ABSOLUTE:
                timeoutType = "3";
                break;
            case RELATIVE:
                timeoutType = "2";
                break;
            }
            return timeoutType;

        }
    }

    /**
     * Names that tell a join timeout, a step timeout and a process timeout apart.
     */
    public static final String JOIN_TIMEOUT = "joinTimeout";
    public static final String STEP_TIMEOUT = "stepTimeout";
    public static final String PROCESS_TIMEOUT = "processTimeout";

    /**
     * Getter for timeout style
     */
    TimeoutStyle getTimeoutStyle();

    /**
     * Setter for timeout style
     */
    void setTimeoutStyle(TimeoutStyle ts);

    /**
     * Getter for timeout value
     */
    long getTimeoutValue();

    /**
     * Setter for timeout value
     */
    void setTimeoutValue(long value);

    /**
     * Returns true if this timeout is using dynamic variables to determine
     * runtime behavior. If you are setting dynamic variables make sure to call
     * setXPathTimeout(true)
     */
    boolean isXPathTimeout();

    /**
     * Setter for dynamic is being used by process instance
     */
    void setXPathTimeout(boolean isXPathTimeout);

    /**
     * Getter for XPath timeout value
     */
    String getXPathTimeoutValue();

    /**
     * Setter for XPath timeout value
     */
    void setXPathTimeoutValue(String value);

    /**
     * Retrieves logic representations as string
     * 
     * @param value
     * @return String containing value
     */
    public String toNegationString(String value);

    /**
     * Get timeout value as string
     * 
     * @return String containing value
     */
    public String getTimeoutValueAsString();

    /**
     * Add a listener to this timeout
     * 
     * @param pcl
     *            Listener object
     */
    void addPropertyChangeListener(PropertyChangeListener pcl);

    /**
     * Remove a listener from this timeout
     * 
     * @param pcl
     *            Listener to be removed
     */
    void removePropertyChangeListener(PropertyChangeListener pcl);

    /**
     * Fires a property change
     * 
     * @param propertyName
     *            Name of property being changed
     * @param oldValue
     *            Old value of property
     * @param newValue
     *            New value of property
     */
    void firePropertyChange(String propertyName, Object oldValue, Object newValue);

    /**
     * @return true if this timeout is owned by a step that supports multiple
     *         streams (i.e., a join step)
     */
    boolean isJoinTimeout();

    /**
     * Return true if timeout calendar time is fixed
     * 
     * @return boolean
     */
    boolean isTimeoutValueStatic();

    /**
     * Set whether timeout calendar time is fixed
     * 
     * @param staticValue
     *            boolean
     */
    void setIsTimeoutValueStatic(boolean staticValue);

    /**
     * @return true if timeout value relates to business calendar
     */
    boolean isTimeoutValueCalendar();

    /**
     * Sets if timeout value relates to business calendar
     * 
     * @param useCalendar
     */
    void setIsTimeoutValueCalendar(boolean useCalendar);

    /**
     * Return alias of calendar to be used for a static timeout
     * 
     * @return String
     */
    public String getCalendarAlias();

    /**
     * Sets the alias of calendar to be used for a static timeout
     * 
     * @param alias
     *            String
     */
    public void setCalendarAlias(String alias);

    /**
     * Return static calendar time used as timeout
     * 
     * @return String
     */
    public String getStaticCalendarTimeString();

    /**
     * Returns either the dynamic or static calendar time to be used as a
     * timeout
     * 
     * @return String
     */
    public String getCalendarTime();

    /**
     * Sets a static time to be used as a timeout
     * 
     * @param time
     *            String
     */
    public void setCalendarTime(String time);

    /**
     * Returns a name of a variable to retrieve the dynamic time from
     */
    public String getDynamicFieldName();

    /**
     * Sets the dynamic field name that will be used to retreive the dynamic
     * time from
     * 
     */
    public void setDynamicFieldName(String value);

    /**
     * The business calendar alias, days, hours and minutes each come either from a pipeline
     * variable or from a static value. The two kinds are kept as separate fields.
     */
    public void setDynamicBusinessCalendarAliasPipelineVariable(String value);

    public String getDynamicBusinessCalendarAliasPipelineVariable();

    public void setDynamicBusinessCalendarDaysPipelineVariable(String value);

    public String getDynamicBusinessCalendarDaysPipelineVariable();

    public void setDynamicBusinessCalendarHoursPipelineVariable(String value);

    public String getDynamicBusinessCalendarHoursPipelineVariable();

    public void setDynamicBusinessCalendarMinutesPipelineVariable(String value);

    public String getDynamicBusinessCalendarMinutesPipelineVariable();

    public void setDynamicBusinessCalendarAliasStaticVariable(String value);

    public String getDynamicBusinessCalendarAliasStaticVariable();

    public void setDynamicBusinessCalendarDaysStaticVariable(String value);

    public String getDynamicBusinessCalendarDaysStaticVariable();

    public void setDynamicBusinessCalendarHoursStaticVariable(String value);

    public String getDynamicBusinessCalendarHoursStaticVariable();

    public void setDynamicBusinessCalendarMinutesStaticVariable(String value);

    public String getDynamicBusinessCalendarMinutesStaticVariable();
}
