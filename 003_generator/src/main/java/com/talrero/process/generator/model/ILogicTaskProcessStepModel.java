/*
 * A process step model for steps whose sub-type is TASK or CASE. It carries a case id, a case type
 * name, a task type id and a display name. It also holds input, output and case document models,
 * input and output mapping service names, and a routing set. A business-data flag, separate input
 * and output custom log sets and the step's original label complete it.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicTaskProcessStepModel extends ILogicProcessStepModel {

	public enum StepSubType {
		TASK, CASE;
	}

	/**
	 * The sub-type is stored as a String rather than the StepSubType enum; a value can come from
	 * the enum, for example StepSubType.CASE.name() gives "CASE".
	 */
	public String getStepSubType();

	public void setStepSubType(String stepSubType);

	public void setCaseId(String caseId);

	public String getCaseId();

	public void setCaseTypeName(String caseTypeName);

	public String getCaseTypeName();

	public String getTaskTypeId();

	public void setTaskTypeId(String taskTypeId);

	public String getTaskTypeDisplayName();

	public void setTaskTypeDisplayName(String taskTypeDisplayName);

	public ILogicTaskDocumentModel getTaskInputDocumentModel();

	public void setTaskInputDocumentModel(
			ILogicTaskDocumentModel taskInputDocumentModel);

	public ILogicTaskDocumentModel getTaskOutputDocumentModel();

	public void setTaskOutputDocumentModel(
			ILogicTaskDocumentModel taskOutputDocumentModel);

	public String getInputMappingService();

	public void setInputMappingService(String inputMappingService);

	public String getOutputMappingService();

	public void setOutputMappingService(String outputMappingService);

	public String getRoutingSet();

	public void setRoutingSet(String routingSet);

	public boolean getFoundBusinessDataInTask();

	public void setFoundBusinessDataInTask(boolean foundBusinessDataInTask);

	public HashSet getProcessStepInputCustomLogModel();

	public void addProcessStepInputCustomLogModel(
			ILogicProcessStepCustomLogModel customLogModel);

	public HashSet getProcessStepOutputCustomLogModel();

	public void addProcessStepOutputCustomLogModel(
			ILogicProcessStepCustomLogModel customLogModel);

	public void setLogicCaseDocumentModel(
			ILogicTaskDocumentModel logicCaseDocumentModel);

	public ILogicTaskDocumentModel getLogicCaseDocumentModel();
	
	public void setTaskStepOriginalLabel(String taskStepOriginalLabel);

	public String getTaskStepOriginalLabel();
}
