/*
 * Converts between the boolean event flags of an EDAEvents object and one integer bit mask. Each
 * getter returns its flag's bit or 0, and getQOSSetting ORs all eight results into a single value.
 * generateEDAEvents goes the other way, reading a decimal mask string into a fresh EDAEvents. Both
 * directions use the same bit constants, so the value from getQOSSetting, passed back as a decimal
 * string, restores the same flags.
 */
package com.talrero.process.metadatadeployer.actions;

import com.talrero.process.model.EDAEvents;

public class DbEDAEvents {
	/**
	 * Each event kind owns one distinct bit. The custom-ID bit 0x10 is declared last, but its
	 * value sits between step transition (0x08) and process log (0x20).
	 */
	final int _BITMASK_PROCESS_CHANGE_EVENT=0x00000001;
	final int _BITMASK_STEP_CHANGE_EVENT=0x00000002;
	final int _BITMASK_STEP_LOOP_CHANGE_EVENT=0x00000004;
	final int _BITMASK_STEP_TRANSITION_EVENT=0x00000008;
	final int _BITMASK_PROCESS_LOG_MESSAGE_EVENT=0x00000020;
	final int _BITMASK_PROCESS_ERROR_EVENT=0x00000040;
	final int _BITMASK_STEP_ERROR_EVENT=0x00000080;
	final int _BITMASK_PROCESS_LOG_CUSTOMID_EVENT=0x00000010;

	EDAEvents edaEvents = null;
	
	public DbEDAEvents(EDAEvents edaEvents) {
		this.edaEvents = edaEvents;
	}
	
	public EDAEvents getEdaEvents() {
		return edaEvents;
	}

	public void setEdaEvents(EDAEvents edaEvents) {
		this.edaEvents = edaEvents;
	}

	/**
	 * The getters dereference edaEvents, so it must be set through the constructor, the setter or
	 * generateEDAEvents before any of them is called.
	 */
	public int getProcessLevel()
	{
		if(edaEvents.isProcess())
			return _BITMASK_PROCESS_CHANGE_EVENT;
		return 0;
	}
	
	public int getProcessLogLevel()
	{
		if(edaEvents.isProcessLog())
			return _BITMASK_PROCESS_LOG_MESSAGE_EVENT;
		return 0;
	}
	
	public int getProcessErrorLevel()
	{
		if(edaEvents.isProcessError())
			return _BITMASK_PROCESS_ERROR_EVENT;
		return 0;
	}
	
	public int getProcessCustomIdLevel()
	{
		if(edaEvents.isProcessLogCustomId())
			return _BITMASK_PROCESS_LOG_CUSTOMID_EVENT;
		return 0;
	}
	 
	public int getStepChangeLevel()
	{
		if(edaEvents.isStep())
			return _BITMASK_STEP_CHANGE_EVENT;
		return 0;
	}
	
	public int getStepLoopLevel()
	{
		if(edaEvents.isStepLoop())
			return _BITMASK_STEP_LOOP_CHANGE_EVENT;
		return 0;
	}
	
	public int getStepTransitionLevel()
	{
		if(edaEvents.isStepTransition())
			return _BITMASK_STEP_TRANSITION_EVENT;
		return 0;
	}
	
	public int getStepErrorEvent()
	{
		if(edaEvents.isStepError())
			return _BITMASK_STEP_ERROR_EVENT;
		return 0;
	}
	
	public int getQOSSetting()
	{
		int bVal=0;

		// Turning the int into a hex string and parsing it back as hex gives the same int, so each
		// line just ORs in one bit. Example: with only the process and step-error flags set, the
		// result is 0x01 | 0x80 = 129.
		bVal|= (Integer.parseInt(Integer.toHexString((getProcessLogLevel())), 16));
		bVal|= (Integer.parseInt(Integer.toHexString(getProcessLevel()), 16));
		bVal|= (Integer.parseInt(Integer.toHexString(getProcessErrorLevel()), 16));
		bVal|= (Integer.parseInt(Integer.toHexString(getProcessCustomIdLevel()), 16));
		
		bVal|= (Integer.parseInt(Integer.toHexString(getStepChangeLevel()), 16));
		bVal|= (Integer.parseInt(Integer.toHexString(getStepLoopLevel()), 16));
		bVal|= (Integer.parseInt(Integer.toHexString(getStepErrorEvent()), 16));
		bVal|= (Integer.parseInt(Integer.toHexString(getStepTransitionLevel()), 16));
		
		return bVal;
	}
	
	public void generateEDAEvents(String eventLoggingLevel) {
		// The old object is replaced before the input is checked, so a null or empty level leaves
		// a fresh EDAEvents instead of the previous flags.
		edaEvents = new EDAEvents();	
		
		if(eventLoggingLevel== null || eventLoggingLevel.isEmpty())
			return;
		
		// The string is parsed as decimal, so "129" sets process and step error. A non-numeric
		// string throws NumberFormatException after edaEvents has already been replaced.
		if((Integer.parseInt(eventLoggingLevel) & _BITMASK_PROCESS_CHANGE_EVENT)>0)
		{
			edaEvents.setProcess(true);
		}
		
		if((Integer.parseInt(eventLoggingLevel) & _BITMASK_PROCESS_LOG_MESSAGE_EVENT)>0)
		{
			edaEvents.setProcessLog(true);
		}
		
		if((Integer.parseInt(eventLoggingLevel) & _BITMASK_PROCESS_ERROR_EVENT)>0)
		{
			edaEvents.setProcessError(true);
		}
		
		if((Integer.parseInt(eventLoggingLevel) & _BITMASK_PROCESS_LOG_CUSTOMID_EVENT)>0)
		{
			edaEvents.setProcessLogCustomId(true);
		}
		
		if((Integer.parseInt(eventLoggingLevel) & _BITMASK_STEP_ERROR_EVENT)>0)
		{
			edaEvents.setStepError(true);
		}
		
		if((Integer.parseInt(eventLoggingLevel) &_BITMASK_STEP_CHANGE_EVENT)>0)
		{
			edaEvents.setStep(true);
		}
		
		if((Integer.parseInt(eventLoggingLevel) & _BITMASK_STEP_LOOP_CHANGE_EVENT)>0)
		{
			edaEvents.setStepLoop(true);
		}
		
		if((Integer.parseInt(eventLoggingLevel) & _BITMASK_STEP_TRANSITION_EVENT)>0)
		{
			edaEvents.setStepTransition(true);
		}
	}
}
