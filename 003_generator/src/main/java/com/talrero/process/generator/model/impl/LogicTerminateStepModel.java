/*
 * Adds a terminate status and an escalate-failure flag to the base step model.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicTerminateStepModel;
import com.talrero.process.model.TerminateStatus;

public class LogicTerminateStepModel extends LogicProcessStepModel implements ILogicTerminateStepModel {
	
	/**
	 * Starts as TerminateStatus.DONE, so a step whose status is never set reports DONE.
	 */
	private TerminateStatus terminateStatus = TerminateStatus.DONE;
	/**
	 * Defaults to false until setEscalateFailure is called.
	 */
	private boolean isEscalateFailure = false;

	@Override
	public TerminateStatus getTerminateStatus()
	{
		return terminateStatus;
	}
	
	@Override
	public void setTerminateStatus(TerminateStatus status) 
	{
		terminateStatus = status;
	}
	
	public boolean isEscalateFailure() {
		return isEscalateFailure;
	}
	
	public void setEscalateFailure(boolean isEscalateFailure) {
		this.isEscalateFailure = isEscalateFailure;
	}

}
