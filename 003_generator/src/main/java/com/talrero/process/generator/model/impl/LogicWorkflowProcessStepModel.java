/*
 * Adds a workflow project id and label to the base process step model. Each setter stores its
 * value as given and each getter returns it, null until set. The fields have package access, so
 * code in the same package can bypass the accessors.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicWorkflowProcessStepModel;

/**
 * Implementation of ILogicWorkflowProcessStepModel.
 * 
 */
public class LogicWorkflowProcessStepModel extends LogicProcessStepModel implements ILogicWorkflowProcessStepModel {

	String _workflowProjectId;
	String _workflowProjectLabel;
	
	@Override
	public String getWorkflowProjectId()
	{
		return _workflowProjectId;
	}

	@Override
	public void setWorkflowProjectId(String projectId)
	{
		_workflowProjectId = projectId;
	}

	@Override
	public String getWorkflowProjectLabel()
	{
		return _workflowProjectLabel;
	}

	@Override
	public void setWorkflowProjectLabel(String projectLabel)
	{
		_workflowProjectLabel = projectLabel;
	}

}
