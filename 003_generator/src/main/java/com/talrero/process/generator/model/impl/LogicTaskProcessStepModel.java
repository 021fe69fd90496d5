/*
 * Holds what a task step carries on top of the base process step model: task type id and display
 * name, routing set, input, output and case document models, input and output mapping service
 * names, case id and case type name, a sub type, the original step label, and two sets of custom
 * log models for input and output. Every member is a plain accessor over a field. The log-model
 * getters return the live sets that the matching add methods fill.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepCustomLogModel;
import com.talrero.process.generator.model.ILogicTaskDocumentModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;

import java.util.HashSet;

public class LogicTaskProcessStepModel extends LogicProcessStepModel implements ILogicTaskProcessStepModel
{
	String taskId;
	String taskTypeDisplayName;
	String taskRoutingSet;
	/**
	 * Set to true by the constructor and stays true until setFoundBusinessDataInTask is called
	 * with false.
	 */
	boolean foundBusinessData;
	/**
	 * The input, output and case document models are separate references, each null until its own
	 * setter runs.
	 */
	ILogicTaskDocumentModel inputDocModel;
	ILogicTaskDocumentModel outputDocModel;
	ILogicTaskDocumentModel caseDocModel;
	String inputMapService;
	String outputMapService;
	/**
	 * Raw sets, so a model equal to one already added is dropped, and iteration order does not
	 * follow the order of adding.
	 */
	HashSet logicProcessStepOutputCustomLogInfo= new HashSet();
	HashSet logicProcessStepInputCustomLogInfo = new HashSet();
	String stepSubType;
	String caseId;
	String caseTypeName;
	private String taskStepOriginalLabel;
	
	public LogicTaskProcessStepModel()
	{
		foundBusinessData = true;
	}
	
	public String getRoutingSet()
	{
		return taskRoutingSet;
	}
	
	public void setRoutingSet(String set)
	{
		taskRoutingSet = set;
	}

	
	public boolean getFoundBusinessDataInTask()
	{
		return foundBusinessData;
	}
	
	public void setFoundBusinessDataInTask(boolean data)
	{
		foundBusinessData = data;
	}
	
	/**
	 * Reads the field taskId, which setTaskTypeId fills; both names refer to the same value.
	 */
	public String getTaskTypeId()
	{
		return taskId;
	}


	public void setTaskTypeId(String taskTypeId)
	{
		taskId = taskTypeId;
	}

	public String getTaskTypeDisplayName()
	{
		return taskTypeDisplayName;
	}


	public void setTaskTypeDisplayName(String taskTypeLabel)
	{
		taskTypeDisplayName = taskTypeLabel;
	}

	public ILogicTaskDocumentModel getTaskInputDocumentModel()
	{
		return inputDocModel;
	}

	public void setTaskInputDocumentModel(ILogicTaskDocumentModel logicTaskInputDocument)
	{
		inputDocModel = logicTaskInputDocument;
	}

	public ILogicTaskDocumentModel getTaskOutputDocumentModel()
	{
		return outputDocModel;
	}

	public void setTaskOutputDocumentModel(ILogicTaskDocumentModel logicTaskOutputDocument)
	{
		outputDocModel = logicTaskOutputDocument;
	}

	public String getInputMappingService()
	{
		return inputMapService;
	}

	public void setInputMappingService(String inMapService)
	{
		inputMapService = inMapService;
	}
	
	public String getOutputMappingService()
	{
		return outputMapService;
	}

	public void setOutputMappingService(String outMapService)
	{
		outputMapService = outMapService;
	}

	/**
	 * Returns the live input set, so adding to it directly has the same effect as
	 * addProcessStepInputCustomLogModel.
	 */
	public HashSet getProcessStepInputCustomLogModel() {
		return logicProcessStepInputCustomLogInfo;
	}

	public void addProcessStepInputCustomLogModel(ILogicProcessStepCustomLogModel inputCustomLogInfo) {
		logicProcessStepInputCustomLogInfo.add(inputCustomLogInfo);
	}

	public HashSet getProcessStepOutputCustomLogModel() {
		return logicProcessStepOutputCustomLogInfo;
	}

	public void addProcessStepOutputCustomLogModel(ILogicProcessStepCustomLogModel outputCustomLogInfo) {
		logicProcessStepOutputCustomLogInfo.add(outputCustomLogInfo);
	}

	public void setStepSubType(String type) 
	{
		stepSubType = type;
	}

	public String getStepSubType() 
	{
		return stepSubType;
	}

	public void setCaseId(String string) 
	{
		caseId = string;
	}

	public String getCaseId() 
	{
		return caseId;
	}

	/**
	 * Returns caseDocModel, which is kept apart from the input and output document models even
	 * though all three share one type.
	 */
	public ILogicTaskDocumentModel getLogicCaseDocumentModel() 
	{
		return caseDocModel;
	}

	public void setLogicCaseDocumentModel(ILogicTaskDocumentModel model) 
	{
		caseDocModel = model;
	}

	public void setCaseTypeName(String name) 
	{
		caseTypeName = name;
	}

	public String getCaseTypeName() 
	{
		return caseTypeName;
	}
	
	public void setTaskStepOriginalLabel(String label) 
	{
		taskStepOriginalLabel = label;
	}


	public String getTaskStepOriginalLabel() 
	{
		return taskStepOriginalLabel;
	}

	

	
}
