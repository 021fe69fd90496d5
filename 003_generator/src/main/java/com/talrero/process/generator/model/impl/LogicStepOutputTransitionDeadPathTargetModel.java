/*
 * Holds three string identifiers: a source step id, a target step id and a target server id. Each
 * one is written by its setter and returned unchanged by its getter, with no checks when it is
 * set.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicStepOutputTransitionDeadPathTargetModel;

public class LogicStepOutputTransitionDeadPathTargetModel implements ILogicStepOutputTransitionDeadPathTargetModel
{
	private String targetStepId;
	private String targetServerId;
	private String sourceStepId;
	
	public void LogicStepOutputTransitionDeadPathTargetModel()
	{
		targetStepId = "";
		targetServerId = "";
		sourceStepId = "";
	}
	
	public String getSourceStepId()
	{
		return sourceStepId;
	}

	public String getTargetServerId()
	{
		return targetServerId;
	}

	public String getTargetStepId()
	{
		return targetStepId;
	}

	/**
	 * Accepts null or empty ids as given, and the getters pass back whatever was stored.
	 */
	public void setSourceStepId(String id)
	{
		sourceStepId = id;
	}

	public void setTargetServerId(String id)
	{
		targetServerId = id;
	}

	public void setTargetStepId(String id)
	{
		targetStepId = id;
	}

}
