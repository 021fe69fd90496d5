/*
 * Describes a step that refers to a workflow project by id and carries a separate label.
 */
package com.talrero.process.generator.model;

public interface ILogicWorkflowProcessStepModel extends
		ILogicProcessStepModel {
	public String getWorkflowProjectId();
	public void setWorkflowProjectId(String workflowProjectId);
	
	public String getWorkflowProjectLabel();
	public void setWorkflowProjectLabel(String workflowProjectLabel);
}
