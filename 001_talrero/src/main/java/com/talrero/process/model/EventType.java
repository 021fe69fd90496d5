/*
 * Three event kinds with display labels, converted to and from labels and positions; any unmatched
 * lookup falls back to MESSAGE.
 */
package com.talrero.process.model;

/**
 * Enum defining all event types: message, timer and conditional
 * 
 */
public enum EventType
{
	MESSAGE, TIMER, CONDITIONAL;

	@Override
	public String toString()
	{
		switch (this)
		{
			case MESSAGE:
				return "Message";
			case TIMER:
				return "Timer";
			case CONDITIONAL:
				return "Conditional";
			default:
				return "";
		}
	}
	
	/**
	 * Matches the toString labels exactly and is case-sensitive, so "timer" yields MESSAGE; null
	 * throws NullPointerException.
	 */
	public static EventType fromString(String v)
	{
		if(v.equals(MESSAGE.toString()))
		{
			return MESSAGE;
		}
		else if(v.equals(TIMER.toString()))
		{
			return TIMER;
		}
		else if(v.equals(CONDITIONAL.toString()))
		{
			return CONDITIONAL;
		}
		
		return MESSAGE;
	}
	
	/**
	 * Indices 0 to 2 follow declaration order, the same as ordinal(); 5 or -1 returns MESSAGE.
	 */
	public static EventType fromIndex(int i)
	{
		switch(i)
		{
			case 0:
				return MESSAGE;
			case 1:
				return TIMER;
			case 2:
				return CONDITIONAL;
				default:
					return MESSAGE;
		}
	}
}
