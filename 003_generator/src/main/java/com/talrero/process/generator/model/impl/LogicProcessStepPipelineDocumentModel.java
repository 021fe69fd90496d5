/*
 * Adds a String global-data marker to the inherited document model fields.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;

public class LogicProcessStepPipelineDocumentModel extends
		LogicProcessStepDocumentModel implements
		ILogicProcessStepPipelineDocumentModel
{
	/**
	 * Starts as an empty string, so the getter returns non-null until null is set.
	 */
	private String _isGlobalData = "";

	@Override
	public String getIsGlobalData()
	{
		return _isGlobalData;
	}

	@Override
	public void setIsGlobalData(String isGlobalData)
	{
		_isGlobalData = isGlobalData;
	}
}
