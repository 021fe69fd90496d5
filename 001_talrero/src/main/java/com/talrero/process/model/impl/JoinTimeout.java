/*
 * Timeout whose type is fixed as "joinTimeout", used by Join as its AND-join timeout. The copy
 * constructor lets clone return a JoinTimeout rather than a plain Timeout.
 */
package com.talrero.process.model.impl;

public class JoinTimeout extends Timeout {
	public JoinTimeout() {
		super("joinTimeout");
	}
	/**
	 * Copies every listed field, including timeoutType, which overwrites the "joinTimeout" set by
	 * super.
	 */
	public JoinTimeout(Timeout t) {
		super("joinTimeout");
		this.timeoutValue = t.timeoutValue;
		this.isXPathTimeout = t.isXPathTimeout;
		this.xpathTimeoutString = t.xpathTimeoutString;
		this.timeoutStyle = t.timeoutStyle;
		this.isJoinType = t.isJoinType;
		this.dateFormat = t.dateFormat;
		this.isStaticTimeout = t.isStaticTimeout;
		this.fieldName = t.fieldName;
		this.timeoutType = t.timeoutType;
		this.isCalendarTimeout = t.isCalendarTimeout;
		this.calendarAlias = t.calendarAlias;
		this.calendarTime = t.calendarTime;
		
	}
	
	public JoinTimeout clone() throws CloneNotSupportedException {
		Timeout t = super.clone();
		JoinTimeout jt = new JoinTimeout(t);
		return jt;
	}
}
