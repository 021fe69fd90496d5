package com.talrero.process.model.impl;

import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.ITimeout;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * General purpose implementation of ITimeout. Can be used as basis for other
 * timeout classes.
 */
public class Timeout implements ITimeout, IXmlTags
{

	/**
	 * Milliseconds. Its meaning depends on timeoutStyle: for RELATIVE it is a duration, and for
	 * ABSOLUTE it is an epoch time passed to Date.
	 */
	protected long timeoutValue = 0;

	/**
	 * Signifies whether or not an xpath formula gets passed in instead of a
	 * value
	 */
	protected boolean isXPathTimeout = false;

	/**
	 * String representation of the xpath formula used for the timeout.
	 */
	protected String xpathTimeoutString = "";

	protected TimeoutStyle timeoutStyle = TimeoutStyle.RELATIVE;

	protected boolean isJoinType = false;

	protected SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss z");

	protected boolean isStaticTimeout = true;

	protected String fieldName;

	protected String timeoutType;
	protected boolean isCalendarTimeout = false;
	protected String calendarAlias = "";
	protected String calendarTime = "0:0:0";

	/**
	 * These are the unit sizes used by formatTimeoutValue to split timeoutValue, each the count of
	 * the smaller unit in the next larger one.
	 */
	protected int hours = 24;
	protected int minutes = 60;
	protected int seconds = 60;
	protected int milliseconds = 1000;
	/**
	 * Localized unit labels are resolved once, when the instance is created.
	 */
	protected String DAY = Messages.getString("Timeout.day");
	protected String HOUR = Messages.getString("Timeout.hour");
	protected String MINUTE = Messages.getString("Timeout.minute");
	protected String SECOND = Messages.getString("Timeout.second");
	protected String MILLI = Messages.getString("Timeout.millisecond");

	// Pipeline Dynamic Calendar
	protected String pipelineDynamicBusinessCalendarAlias = "";
	protected String pipelineDynamicBusinessCalendarDays = "";
	protected String pipelineDynamicBusinessCalendarHours = "";
	protected String pipelineDynamicBusinessCalendarMinutes = "";
	// Static Dynamic Calendar
	protected String dynamicBusinessCalendarStaticAlias = "";
	protected String dynamicBusinessCalendarStaticDays = "";
	protected String dynamicBusinessCalendarStaticHours = "";
	protected String dynamicBusinessCalendarStaticMinutes = "";

	/**
	 * Support for listeners that are notified when a property changes.
	 */
	protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(
			this);

	/**
	 * Construct a step Timeout.
	 */
	public Timeout()
	{
		// The default constructor skips setTimeoutType, which leaves isJoinType false.
		this.timeoutType = "stepTimeout";
	}

	/**
	 * Construct a Timeout of the specified type.
	 * 
	 * @param timeoutType
	 *            from IXmlTags
	 * 
	 * @see IXmlTags
	 */
	public Timeout(String timeoutType)
	{
		setTimeoutType(timeoutType);
	}

	public boolean isJoinTimeout()
	{
		return isJoinType;
	}

	protected void setTimeoutType(String timeoutType)
	{
		// Only the exact string "joinTimeout" marks a join timeout; every other type clears the
		// flag. A null type throws NullPointerException.
		if (timeoutType.equals("joinTimeout"))
			isJoinType = true;
		else
			isJoinType = false;
		this.timeoutType = timeoutType;
	}

	/**
	 * @return RELATIVE or ABSOLUTE
	 * 
	 * @advanced
	 */
	public TimeoutStyle getTimeoutStyle()
	{
		return timeoutStyle;
	}

	/**
	 * @return a number of milliseconds that represent this Timeout
	 */
	public long getTimeoutValue()
	{
		return timeoutValue;
	}

	/**
	 * @return the xpath String use for this Timeout
	 */
	public String getXPathTimeoutValue()
	{
		return xpathTimeoutString;
	}

	/**
	 * @return true is the timeout formula is an xpath and not a value
	 */
	public boolean isXPathTimeout()
	{
		return isXPathTimeout;
	}

	/**
	 * Set the timeout style for this Timeout instance.
	 * 
	 * @param timeoutStyle
	 * 
	 * @advanced
	 */
	public void setTimeoutStyle(TimeoutStyle timeoutStyle)
	{
		this.timeoutStyle = timeoutStyle;
	}

	/**
	 * Set the timeout value for this Timeout instance. Value should have
	 * resolution of milliseconds. Can be a style RELATIVE or ABSOLUTE.
	 * 
	 * @param timeoutValue
	 * 
	 * @advanced
	 */
	public void setTimeoutValue(long timeoutValue)
	{
		long previousTimeoutValue = this.timeoutValue;
		this.timeoutValue = timeoutValue;
		// The long values are boxed, so equal old and new values fire no event.
		this.firePropertyChange("timeout", previousTimeoutValue,
				timeoutValue);
	}

	/**
	 * Set to true if you are passing in an xpath formula instead of a timeout
	 * value.
	 * 
	 * @param isXPath
	 */
	public void setXPathTimeout(boolean isXPath)
	{
		isXPathTimeout = isXPath;
	}

	/**
	 * Set the xpath string that constitutes the timeout value when
	 * isXPathTimeout is set to true.
	 * 
	 * @param xpathTimeoutString
	 */
	public void setXPathTimeoutValue(String xpathTimeoutString)
	{
		this.xpathTimeoutString = xpathTimeoutString;
	}

	/**
	 * @return true if the Timeout is static rather than dynamic.
	 * 
	 * @see getDynamicFieldName()
	 * @see setDynamicFieldName(String)
	 */
	public boolean isTimeoutValueStatic()
	{
		return isStaticTimeout;
	}

	/**
	 * True if the Timeout is static rather than dynamic.
	 * 
	 * @param isStatic
	 * 
	 * @advanced
	 */
	public void setIsTimeoutValueStatic(boolean isStatic)
	{
		boolean previous = isTimeoutValueStatic();
		isStaticTimeout = isStatic;
		this.firePropertyChange("isStaticTimeout", previous,
				isStatic);
	}

	/**
	 * @return the name of the field to be used for the Timeout value
	 * 
	 * @advanced
	 */
	public String getDynamicFieldName()
	{
		return fieldName;
	}

	/**
	 * Set the field name of the Timeout to be used when
	 * isStatic=false(dynamic).
	 * 
	 * @param fieldName
	 * 
	 * @advanced
	 */
	public void setDynamicFieldName(String fieldName)
	{
		String previous = getDynamicFieldName();
		this.fieldName = fieldName;
		this.firePropertyChange("timeoutFieldName", previous,
				fieldName);
	}

	/**
	 * @return true if the Timeout should be treated as a business calendar
	 *         value
	 * 
	 */
	public boolean isTimeoutValueCalendar()
	{
		return isCalendarTimeout;
	}

	/**
	 * Set to true to treat the timeout as a business calendar time instead of
	 * a standard Timeout value.
	 * 
	 * @see setCalendarAlias
	 * @see setCalendarTime
	 * 
	 * @param isCalendarTimeout
	 */
	public void setIsTimeoutValueCalendar(boolean isCalendarTimeout)
	{
		boolean previous = this.isCalendarTimeout;
		this.isCalendarTimeout = isCalendarTimeout;
		this.firePropertyChange("timeoutisCalendarTimeout", previous,
				isCalendarTimeout);
	}

	/**
	 * @return the alias of the business calendar to use for the Timeout
	 */
	public String getCalendarAlias()
	{
		return calendarAlias;
	}

	/**
	 * Set the business calendar alias to use for the Timeout. When using a
	 * business calendar instead of a standard timeout value.
	 * 
	 * @see setIsTimeoutValueCalendar
	 * @see setCalendarTime
	 * 
	 * @param calendarAlias
	 */
	public void setCalendarAlias(String calendarAlias)
	{
		String previous = this.calendarAlias;
		this.calendarAlias = calendarAlias;
		this.firePropertyChange("timeoutCalendarAlias", previous,
				calendarAlias);
	}

	public String getStaticCalendarTimeString()
	{
		// Builds "days:hours:minutes" from the static calendar fields, with null or empty parts
		// shown as "0". For example, days "2", hours "" and minutes "30" give "2:0:30". The parts
		// are not parsed or checked here.
		String timeString = (getDynamicBusinessCalendarDaysStaticVariable() != null && !getDynamicBusinessCalendarDaysStaticVariable().equals(
				"") ? getDynamicBusinessCalendarDaysStaticVariable() : "0")
				+ ":"
				+ (getDynamicBusinessCalendarHoursStaticVariable() != null && !getDynamicBusinessCalendarHoursStaticVariable().equals(
						"") ? getDynamicBusinessCalendarHoursStaticVariable()
						: "0")
				+ ":"
				+ (getDynamicBusinessCalendarMinutesStaticVariable() != null && !getDynamicBusinessCalendarMinutesStaticVariable().equals(
						"") ? getDynamicBusinessCalendarMinutesStaticVariable()
						: "0");
		return timeString;
	}

	/**
	 * @return the time that this Timeout represents with respect to the
	 *         businessCalendarAlias.
	 */
	public String getCalendarTime()
	{
		return calendarTime;
	}

	/**
	 * Set the time that this Timeout represents with respect to the
	 * businessCalendarAlias.
	 */
	public void setCalendarTime(String calendarTime)
	{
		String previous = getCalendarTime();
		this.calendarTime = calendarTime;
		this.firePropertyChange("timeoutCalendarTime", previous,
				calendarTime);
	}

	// Pipeline Dynamic Business Calendar  
	public void setDynamicBusinessCalendarAliasPipelineVariable(String pipelineDynamicBusinessCalendarAlias)
	{
		String previous = getDynamicBusinessCalendarAliasPipelineVariable();
		this.pipelineDynamicBusinessCalendarAlias = pipelineDynamicBusinessCalendarAlias;
		this.firePropertyChange("timeoutCalendarPipelineAlias", previous, pipelineDynamicBusinessCalendarAlias);
	}

	public String getDynamicBusinessCalendarAliasPipelineVariable()
	{
		return pipelineDynamicBusinessCalendarAlias;
	}

	public void setDynamicBusinessCalendarDaysPipelineVariable(String pipelineDynamicBusinessCalendarDays)
	{
		String previous = getDynamicBusinessCalendarDaysPipelineVariable();
		this.pipelineDynamicBusinessCalendarDays = pipelineDynamicBusinessCalendarDays;
		this.firePropertyChange("timeoutCalendarPipelineDays", previous, pipelineDynamicBusinessCalendarDays);
	}

	public String getDynamicBusinessCalendarDaysPipelineVariable()
	{
		return pipelineDynamicBusinessCalendarDays;
	}

	public void setDynamicBusinessCalendarHoursPipelineVariable(String pipelineDynamicBusinessCalendarHours)
	{
		String previous = getDynamicBusinessCalendarHoursPipelineVariable();
		this.pipelineDynamicBusinessCalendarHours = pipelineDynamicBusinessCalendarHours;
		// This publishes under the same property name as the days setter, so listeners cannot tell
		// the two changes apart by name.
		this.firePropertyChange("timeoutCalendarPipelineDays", previous, pipelineDynamicBusinessCalendarHours);
	}

	public String getDynamicBusinessCalendarHoursPipelineVariable()
	{
		return pipelineDynamicBusinessCalendarHours;
	}

	public void setDynamicBusinessCalendarMinutesPipelineVariable(String pipelineDynamicBusinessCalendarMinutes)
	{
		String previous = getDynamicBusinessCalendarMinutesPipelineVariable();
		this.pipelineDynamicBusinessCalendarMinutes = pipelineDynamicBusinessCalendarMinutes;
		this.firePropertyChange("timeoutCalendarPipelineMinutes", previous, pipelineDynamicBusinessCalendarMinutes);
	}

	public String getDynamicBusinessCalendarMinutesPipelineVariable()
	{
		return pipelineDynamicBusinessCalendarMinutes;
	}

	// Static Dynamic Business Calendar  
	public void setDynamicBusinessCalendarAliasStaticVariable(String calendarAlias)
	{
		String previous = getDynamicBusinessCalendarAliasStaticVariable();
		this.dynamicBusinessCalendarStaticAlias = calendarAlias;
		this.firePropertyChange("timeoutCalendarStaticAlias", previous, calendarAlias);
	}

	public String getDynamicBusinessCalendarAliasStaticVariable()
	{
		return dynamicBusinessCalendarStaticAlias;
	}

	public void setDynamicBusinessCalendarDaysStaticVariable(String dynamicBusinessCalendarDays)
	{
		String previous = getDynamicBusinessCalendarDaysStaticVariable();
		this.dynamicBusinessCalendarStaticDays = dynamicBusinessCalendarDays;
		this.firePropertyChange("timeoutCalendarStaticDays", previous, dynamicBusinessCalendarDays);
	}

	public String getDynamicBusinessCalendarDaysStaticVariable()
	{
		return dynamicBusinessCalendarStaticDays;
	}

	public void setDynamicBusinessCalendarHoursStaticVariable(String dynamicBusinessCalendarHours)
	{
		String previous = getDynamicBusinessCalendarHoursStaticVariable();
		this.dynamicBusinessCalendarStaticHours = dynamicBusinessCalendarHours;
		// This publishes under the same property name as the static days setter.
		this.firePropertyChange("timeoutCalendarStaticDays", previous, dynamicBusinessCalendarHours);
	}

	public String getDynamicBusinessCalendarHoursStaticVariable()
	{
		return dynamicBusinessCalendarStaticHours;
	}

	public void setDynamicBusinessCalendarMinutesStaticVariable(String dynamicBusinessCalendarMinutes)
	{
		String previous = getDynamicBusinessCalendarMinutesStaticVariable();
		this.dynamicBusinessCalendarStaticMinutes = dynamicBusinessCalendarMinutes;
		this.firePropertyChange("timeoutCalendarStaticMinutes", previous, dynamicBusinessCalendarMinutes);
	}

	public String getDynamicBusinessCalendarMinutesStaticVariable()
	{
		return dynamicBusinessCalendarStaticMinutes;
	}

	public String formatTimeoutValue()
	{
		long tmp = getTimeoutValue();
		long milli = 0, sec = 0, min = 0, hr = 0, day = 0;
		// Splits the millisecond total by the unit sizes in turn. For example, 90061001 gives 1
		// ms, 1 second, 1 minute, 1 hour and 1 day. Each unit is taken modulo its size, and
		// whatever remains after hours becomes the day count.
		milli = (tmp % milliseconds);
		tmp /= milliseconds;
		sec = (tmp % seconds);
		tmp /= seconds;
		min = (tmp % minutes);
		tmp /= minutes;
		hr = (tmp % hours);
		tmp /= hours;
		day = tmp;
		StringBuffer sb = new StringBuffer();
		// A unit is printed only when it is greater than zero, so a value of 0 formats to an empty
		// string. A negative value also yields an empty string, because every remainder is then
		// zero or negative.
		sb.append((day > 0 ? new Long(day).toString() + " " + DAY + " " : ""));
		sb.append((hr > 0 ? new Long(hr).toString() + " " + HOUR + " " : ""));
		sb
				.append((min > 0 ? new Long(min).toString() + " " + MINUTE
						+ " " : ""));
		sb
				.append((sec > 0 ? new Long(sec).toString() + " " + SECOND + " "
						: ""));
		sb.append((milli > 0 ? new Long(milli).toString() + " " + MILLI : ""));
		// Each unit text except milliseconds ends with a space, so a value with no millisecond
		// part ends in a trailing space. trimToSize only shrinks the buffer's capacity and does
		// not remove that space.
		sb.trimToSize();
		return sb.toString();
	}

	/**
	 * Return a user presentable value of the timeout.
	 */
	public String getTimeoutValueAsString()
	{

		String value = "";
		// An xpath timeout returns its formula text as is, whatever the timeout style.
		if (isXPathTimeout())
		{
			value = getXPathTimeoutValue();
			return value;
		}
		switch (this.getTimeoutStyle())
		{

			case RELATIVE:
				value = formatTimeoutValue();
				break;
			case ABSOLUTE:
				Date d = new Date(this.getTimeoutValue());
				// This replaces the pattern of the shared dateFormat for good, so the "yyyy-MM-dd
				// HH:mm:ss z" pattern given at construction is never used for formatting.
				// SimpleDateFormat is not thread safe, and clone hands the same instance to the
				// copy, so two timeouts can end up sharing it.
				dateFormat.applyPattern("MM/dd/yyyy HH:mm:ss z");
				value = dateFormat.format(d);
				break;
		}
		return value;

	}

	/**
	 * Return a user presentable negation of the timeout.
	 */
	public String toNegationString(String propertyName)
	{

		String value = "";
		// For an xpath timeout, valueStr holds the formula text, and it is placed into the
		// relative or absolute message according to the style.
		String valueStr = this.getTimeoutValueAsString();
		switch (this.getTimeoutStyle())
		{

			case RELATIVE:
				value = Messages.getString("Timeout.relativeNegationString",
						new Object[] { propertyName, valueStr });
				break;
			case ABSOLUTE:
				value = Messages.getString("Timeout.absoluteNegationString",
						new Object[] { propertyName, valueStr });
				break;
		}
		return value;

	}

	public void readXML(Element parent, IXMLSerializerInfo info)
			throws WmException
	{

		// A missing or empty timeoutType attribute keeps the type set by the constructor.
		String tmpString = parent.getAttribute("timeoutType");
		if (StringUtils.isNotEmpty(tmpString))
		{
			setTimeoutType(tmpString);
		}

		setXPathTimeout(XmlUtils.getBooleanAttribute(parent,
				"isXPathTimeout", false));
		// Only one of the two values is read, depending on the flag. writeXML still writes both,
		// so the other one in the XML is ignored on read.
		if (isXPathTimeout())
			setXPathTimeoutValue(parent.getAttribute("xpathTimeoutValue"));
		else
		{
			tmpString = parent.getAttribute("timeoutValue");

			if (StringUtils.isNotEmpty(tmpString))
			{
				// A timeoutValue that is not a number throws NumberFormatException, which is not a
				// WmException.
				setTimeoutValue((new Long(tmpString)).longValue());
			}
		}
		tmpString = parent.getAttribute("timeoutStyle");

		if (StringUtils.isNotEmpty(tmpString))
		{
			// The name must match a TimeoutStyle constant exactly, as name() writes it in
			// writeXML; any other text throws IllegalArgumentException.
			setTimeoutStyle(TimeoutStyle.valueOf(tmpString));
		}
		// When the attribute is absent this defaults to false, while a new instance starts with
		// true. Reading XML without the attribute therefore makes the timeout dynamic.
		setIsTimeoutValueStatic(XmlUtils.getBooleanAttribute(parent,
				"isStaticTimeout", false));

		// getAttribute returns an empty string, not null, for a missing attribute, so absent
		// fields become "" here.
		setDynamicFieldName(parent.getAttribute("dynamicFieldName"));
		
		// pipeline dynamic business calendar
		setDynamicBusinessCalendarAliasPipelineVariable(parent.getAttribute("pipelineCalendarAlias"));
		setDynamicBusinessCalendarDaysPipelineVariable(parent.getAttribute("pipelineCalendarDays"));
		setDynamicBusinessCalendarHoursPipelineVariable(parent.getAttribute("pipelineCalendarHours"));
		setDynamicBusinessCalendarMinutesPipelineVariable(parent.getAttribute("pipelineCalendarMinutes"));
		// static dynamic business calendar
		setDynamicBusinessCalendarAliasStaticVariable(parent.getAttribute("dynamicCalendarStaticAlias"));
		setDynamicBusinessCalendarDaysStaticVariable(parent.getAttribute("dynamicCalendarStaticDays"));
		setDynamicBusinessCalendarHoursStaticVariable(parent.getAttribute("dynamicCalendarStaticHours"));
		setDynamicBusinessCalendarMinutesStaticVariable(parent.getAttribute("dynamicCalendarStaticMinutes")); 

		// A property change event fires only for values that differ from the current ones. The
		// shared PropertyChangeSupport suppresses events whose old and new values are equal and
		// non-null.
		setIsTimeoutValueCalendar(XmlUtils.getBooleanAttribute(parent,
				"isCalendarTimeout", false));
		setCalendarAlias(parent.getAttribute("calendarAlias"));
		// A missing calendarTime attribute replaces the "0:0:0" default with an empty string.
		setCalendarTime(parent.getAttribute("calendarTime"));
	}

	public void writeXML(Element parent, IXMLSerializerInfo info)
			throws WmException
	{
		// Every field is written, including the xpath and value attributes at the same time;
		// readXML picks one based on isXPathTimeout. A null getter value is passed straight to
		// addAttribute, and how that is handled depends on XmlUtils.
		XmlUtils.addAttribute(parent, "timeoutType", timeoutType);
		XmlUtils.addAttribute(parent, "isXPathTimeout",
				isXPathTimeout());
		XmlUtils.addAttribute(parent, "xpathTimeoutValue",
				getXPathTimeoutValue());
		XmlUtils.addAttribute(parent, "timeoutValue", new Long(
				getTimeoutValue()).toString());
		XmlUtils.addAttribute(parent, "timeoutStyle",
				getTimeoutStyle().name());
		XmlUtils.addAttribute(parent, "isStaticTimeout",
				String.valueOf(isTimeoutValueStatic()));
		XmlUtils.addAttribute(parent, "dynamicFieldName",
				getDynamicFieldName());
		XmlUtils.addAttribute(parent, "isCalendarTimeout",
				String.valueOf(isTimeoutValueCalendar()));
		XmlUtils.addAttribute(parent, "calendarAlias",
				getCalendarAlias());
		XmlUtils.addAttribute(parent, "calendarTime", getCalendarTime());
		// pipeline dynamic business calendar
		XmlUtils.addAttribute(parent, "pipelineCalendarAlias", getDynamicBusinessCalendarAliasPipelineVariable());
		XmlUtils.addAttribute(parent, "pipelineCalendarDays", getDynamicBusinessCalendarDaysPipelineVariable());
		XmlUtils.addAttribute(parent, "pipelineCalendarHours", getDynamicBusinessCalendarHoursPipelineVariable());
		XmlUtils.addAttribute(parent, "pipelineCalendarMinutes", getDynamicBusinessCalendarMinutesPipelineVariable());
		// static dynamic business calendar
		XmlUtils.addAttribute(parent, "dynamicCalendarStaticAlias", getDynamicBusinessCalendarAliasStaticVariable());
		XmlUtils.addAttribute(parent, "dynamicCalendarStaticDays", getDynamicBusinessCalendarDaysStaticVariable());
		XmlUtils.addAttribute(parent, "dynamicCalendarStaticHours", getDynamicBusinessCalendarHoursStaticVariable());
		XmlUtils.addAttribute(parent, "dynamicCalendarStaticMinutes", getDynamicBusinessCalendarMinutesStaticVariable());
	}

	/**
	 * Add an PropertyChangeListener to the listener list. The listener is
	 * registered for all properties. The same listener object may be added more
	 * than once, and will be called as many times as it is added. If listener
	 * is null, no exception is thrown and no action is taken.
	 * 
	 * @param listener
	 *            The listener to add
	 * 
	 * @advanced
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a PropertyChangeListener from the listener list. This removes a
	 * PropertyChangeListener that was registered for all properties. If
	 * listener was added more than once to the same event source, it will be
	 * notified one less time after being removed. If listener is null, or was
	 * never added, no exception is thrown and no action is taken.
	 * 
	 * @param listener
	 *            The listener to remove
	 * 
	 * @advanced
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Report a bound property update to any registered listeners. No event is
	 * fired if old and new are equal and non-null.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property being changed
	 * @param old
	 *            The old value of the property
	 * @param latest
	 *            The new value of the property
	 */
	public void firePropertyChange(String propertyName, Object old,
			Object latest)
	{
		// Event delivery is synchronous on the caller's thread. Listeners see the new field value
		// already stored, because every setter assigns the field before it calls this.
		listeners.firePropertyChange(propertyName, old, latest);
	}

	/**
	 * Creates and returns a copy of this <code>Timeout</code>.
	 * 
	 * @return A clone of this instance.
	 */
	public Timeout clone() throws CloneNotSupportedException
	{
		// Builds a new instance instead of calling super.clone, so the copy gets a new
		// PropertyChangeSupport with no listeners. All fields are copied by reference, including
		// the mutable dateFormat. Any new field must be added here, or the copy will keep its
		// default value.
		Timeout copy = new Timeout();
		copy.timeoutValue = timeoutValue;
		copy.isXPathTimeout = isXPathTimeout;
		copy.xpathTimeoutString = xpathTimeoutString;
		copy.timeoutStyle = timeoutStyle;
		copy.isJoinType = isJoinType;
		copy.dateFormat = dateFormat;
		copy.isStaticTimeout = isStaticTimeout;
		copy.fieldName = fieldName;
		copy.timeoutType = timeoutType;
		copy.isCalendarTimeout = isCalendarTimeout;
		copy.calendarAlias = calendarAlias;
		copy.calendarTime = calendarTime;
		// pipeline dynamic business calendar
		copy.pipelineDynamicBusinessCalendarAlias = pipelineDynamicBusinessCalendarAlias;
		copy.pipelineDynamicBusinessCalendarDays = pipelineDynamicBusinessCalendarDays;
		copy.pipelineDynamicBusinessCalendarHours = pipelineDynamicBusinessCalendarHours;
		copy.pipelineDynamicBusinessCalendarMinutes = pipelineDynamicBusinessCalendarMinutes;
		// static dynamic business calendar
		copy.dynamicBusinessCalendarStaticAlias = dynamicBusinessCalendarStaticAlias;
		copy.dynamicBusinessCalendarStaticHours = dynamicBusinessCalendarStaticHours;
		copy.dynamicBusinessCalendarStaticDays = dynamicBusinessCalendarStaticDays;
		copy.dynamicBusinessCalendarStaticMinutes = dynamicBusinessCalendarStaticMinutes;

		return copy;
	}

}
