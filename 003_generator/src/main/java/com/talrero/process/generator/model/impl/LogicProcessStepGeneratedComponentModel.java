/*
 * Stores one step's receipt entry as plain fields: strings and flags set one by one, and maps and
 * sets that start empty and grow through the add methods. Getters hand out the live collections
 * rather than copies, so changes made through a returned map or set land in the entry itself. The
 * set methods likewise keep the caller's collection as the entry's own. The EDA generator writes
 * the scalar record and event names here and, when regenerating, reads an old entry's logic server
 * and record names to find records to delete.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Receipt entry of one generated process step. Strings are null (flags false) until set; the maps
 * and sets start empty.
 */
public class LogicProcessStepGeneratedComponentModel implements ILogicProcessStepGeneratedComponentModel
{
	/**
	 * Id of the step this entry records. The EDA generator looks entries up by step id and leaves
	 * a step that has no entry unrecorded.
	 */
	private String _processStepId;
	private String _processStepLabel;
	private String _stepType;
	/**
	 * Server the step's assets were generated on; together with a record name it forms the key
	 * compared on regeneration. For example, server "S1" and record "a.b_Input:X" give
	 * "S1|a.b_Input:X".
	 */
	private String _logicServer;
	private String _generatedComponentQualifiedName;
	private String _generatedComponentToInvokeQualName;
	private String _inputMappingService;
	private String _outputMappingService;
	/**
	 * A scalar record name is null when that direction logs no scalar field. A null or empty name
	 * is skipped when stale records are removed.
	 */
	private String _inputScalarRecordName;
	private String _outputScalarRecordName;
	/**
	 * As the EDA generator sets them, each event name is derived from its record name at the same
	 * time, so it is null exactly when that record name is null or empty.
	 */
	private String _inputScalarNSEventName;
	private String _outputScalarNSEventName;
	/**
	 * Name-to-type maps of the step's inputs and outputs. A HashMap holds one entry per name, so
	 * adding a name twice keeps the later type.
	 */
	private HashMap<String, String> _inputs = new HashMap<String, String>();
	private HashMap<String, String> _outputs = new HashMap<String, String>();
	/**
	 * Sets of document names; adding a name that is already present leaves the set unchanged.
	 */
	private HashSet<String> _inputSubscribedDocs = new HashSet<String>();
	private HashSet<String> _subProcessInputSubscribedDocs = new HashSet<String>();
	private HashSet<String> _subProcessOutputSubscribedDocs = new HashSet<String>();
	/**
	 * Task type data items, mapped name to type. They are filled only through the setters or the
	 * live getters, since no add method exists for them.
	 */
	private HashMap<String, String> _taskTypeInputDataItems = new HashMap<String, String>();
	private HashMap<String, String> _taskTypeOutputDataItems = new HashMap<String, String>();
	private String _taskTypeId;
	private String _taskTypeName;
	private String _taskRoutingRule;
	private String _caseId;
	private String _childProcessId;
	private String _publishDocname;
	private String _subscriptionFilter;
	private String _eFormContentRepositoryFriendlyName;
	private String _projectName;
	private String _ruleSetName;
	private String _ruleSetCategory;
	/**
	 * Flags default to false, so an entry whose flags were never set reads as neither a task, a
	 * web-service receive, a rule nor a dynamic referenced process.
	 */
	private boolean _isDynamicReferenceProcess;
	private boolean _isTask;
	private boolean _isWSReceive;
	private boolean _isWmRule;

	@Override
	public String getProcessStepId()
	{
		return _processStepId;
	}

	@Override
	public void setProcessStepId(String processStepId)
	{
		_processStepId = processStepId;
	}

	@Override
	public String getProcessStepLabel()
	{
		return _processStepLabel;
	}

	@Override
	public void setProcessStepLabel(String processStepLabel)
	{
		_processStepLabel = processStepLabel;
	}

	@Override
	public String getStepType()
	{
		return _stepType;
	}

	@Override
	public void setStepType(String stepType)
	{
		_stepType = stepType;
	}

	@Override
	public String getLogicServer()
	{
		return _logicServer;
	}

	@Override
	public void setLogicServer(String logicServer)
	{
		_logicServer = logicServer;
	}

	@Override
	public String getGeneratedComponentQualifiedName()
	{
		return _generatedComponentQualifiedName;
	}

	@Override
	public void setGeneratedComponentQualifiedName(String generatedComponentQualifiedName)
	{
		_generatedComponentQualifiedName = generatedComponentQualifiedName;
	}

	@Override
	public String getGeneratedComponentToInvokeQualName()
	{
		return _generatedComponentToInvokeQualName;
	}

	@Override
	public void setGeneratedComponentToInvokeQualName(String generatedComponentToInvokeQualName)
	{
		_generatedComponentToInvokeQualName = generatedComponentToInvokeQualName;
	}

	@Override
	public String getInputMappingService()
	{
		return _inputMappingService;
	}

	@Override
	public void setInputMappingService(String inputMappingService)
	{
		_inputMappingService = inputMappingService;
	}

	@Override
	public String getOutputMappingService()
	{
		return _outputMappingService;
	}

	@Override
	public void setOutputMappingService(String outputMappingService)
	{
		_outputMappingService = outputMappingService;
	}

	@Override
	public String getInputScalarRecordName()
	{
		return _inputScalarRecordName;
	}

	/**
	 * The EDA generator sets this right after building the step's input record, and sets the
	 * matching event name in the same pass.
	 */
	@Override
	public void setInputScalarRecordName(String inputScalarRecordName)
	{
		_inputScalarRecordName = inputScalarRecordName;
	}

	@Override
	public String getOutputScalarRecordName()
	{
		return _outputScalarRecordName;
	}

	@Override
	public void setOutputScalarRecordName(String outputScalarRecordName)
	{
		_outputScalarRecordName = outputScalarRecordName;
	}

	@Override
	public String getInputScalarNSEventName()
	{
		return _inputScalarNSEventName;
	}

	@Override
	public void setInputScalarNSEventName(String inputScalarNSEventName)
	{
		_inputScalarNSEventName = inputScalarNSEventName;
	}

	@Override
	public String getOutputScalarNSEventName()
	{
		return _outputScalarNSEventName;
	}

	@Override
	public void setOutputScalarNSEventName(String outputScalarNSEventName)
	{
		_outputScalarNSEventName = outputScalarNSEventName;
	}

	@Override
	public HashMap<String, String> getInputs()
	{
		return _inputs;
	}

	/**
	 * Keeps the given map itself, not a copy. Passing null makes a later addInput throw
	 * NullPointerException.
	 */
	@Override
	public void setInputs(HashMap<String, String> inputs)
	{
		_inputs = inputs;
	}

	/**
	 * Writes into whatever map the entry currently holds. After setInputs that is the caller's
	 * map, so the caller sees the new input too.
	 */
	@Override
	public void addInput(String name, String type)
	{
		_inputs.put(name, type);
	}

	@Override
	public HashMap<String, String> getOutputs()
	{
		return _outputs;
	}

	/**
	 * Same rule as setInputs: the caller's map is kept, and passing null breaks addOutput.
	 */
	@Override
	public void setOutputs(HashMap<String, String> outputs)
	{
		_outputs = outputs;
	}

	@Override
	public void addOutput(String name, String type)
	{
		_outputs.put(name, type);
	}

	@Override
	public HashSet<String> getInputSubscribedDocs()
	{
		return _inputSubscribedDocs;
	}

	/**
	 * Replaces the set by reference, so passing null here makes addInputSubscribedDoc throw
	 * NullPointerException.
	 */
	@Override
	public void setInputSubscribedDocs(HashSet<String> inputSubscribedDocs)
	{
		_inputSubscribedDocs = inputSubscribedDocs;
	}

	/**
	 * HashSet.add ignores duplicates, and a null name is kept as a single member.
	 */
	@Override
	public void addInputSubscribedDoc(String documentName)
	{
		_inputSubscribedDocs.add(documentName);
	}

	@Override
	public HashSet<String> getSubProcessInputSubscribedDocs()
	{
		return _subProcessInputSubscribedDocs;
	}

	@Override
	public void setSubProcessInputSubscribedDocs(HashSet<String> subProcessInputSubscribedDocs)
	{
		_subProcessInputSubscribedDocs = subProcessInputSubscribedDocs;
	}

	@Override
	public void addSubProcessInputSubscribedDoc(String documentName)
	{
		_subProcessInputSubscribedDocs.add(documentName);
	}

	@Override
	public HashSet<String> getSubProcessOutputSubscribedDocs()
	{
		return _subProcessOutputSubscribedDocs;
	}

	@Override
	public void setSubProcessOutputSubscribedDocs(HashSet<String> subProcessOutputSubscribedDocs)
	{
		_subProcessOutputSubscribedDocs = subProcessOutputSubscribedDocs;
	}

	@Override
	public void addSubProcessOutputSubscribedDoc(String documentName)
	{
		_subProcessOutputSubscribedDocs.add(documentName);
	}

	@Override
	public HashMap<String, String> getTaskTypeInputDataItems()
	{
		return _taskTypeInputDataItems;
	}

	@Override
	public void setTaskTypeInputDataItems(HashMap<String, String> taskTypeInputDataItems)
	{
		_taskTypeInputDataItems = taskTypeInputDataItems;
	}

	@Override
	public HashMap<String, String> getTaskTypeOutputDataItems()
	{
		return _taskTypeOutputDataItems;
	}

	@Override
	public void setTaskTypeOutputDataItems(HashMap<String, String> taskTypeOutputDataItems)
	{
		_taskTypeOutputDataItems = taskTypeOutputDataItems;
	}

	@Override
	public String getTaskTypeId()
	{
		return _taskTypeId;
	}

	@Override
	public void setTaskTypeId(String taskTypeId)
	{
		_taskTypeId = taskTypeId;
	}

	@Override
	public String getTaskTypeName()
	{
		return _taskTypeName;
	}

	@Override
	public void setTaskTypeName(String taskTypeName)
	{
		_taskTypeName = taskTypeName;
	}

	@Override
	public String getTaskRoutingRule()
	{
		return _taskRoutingRule;
	}

	@Override
	public void setTaskRoutingRule(String taskRoutingRule)
	{
		_taskRoutingRule = taskRoutingRule;
	}

	@Override
	public String getCaseId()
	{
		return _caseId;
	}

	@Override
	public void setCaseId(String caseId)
	{
		_caseId = caseId;
	}

	@Override
	public String getChildProcessId()
	{
		return _childProcessId;
	}

	@Override
	public void setChildProcessId(String childProcessId)
	{
		_childProcessId = childProcessId;
	}

	@Override
	public String getPublishDocname()
	{
		return _publishDocname;
	}

	@Override
	public void setPublishDocname(String publishDocname)
	{
		_publishDocname = publishDocname;
	}

	@Override
	public String getSubscriptionFilter()
	{
		return _subscriptionFilter;
	}

	@Override
	public void setSubscriptionFilter(String subscriptionFilter)
	{
		_subscriptionFilter = subscriptionFilter;
	}

	@Override
	public String getEFormContentRepositoryFriendlyName()
	{
		return _eFormContentRepositoryFriendlyName;
	}

	@Override
	public void setEFormContentRepositoryFriendlyName(String eFormContentRepositoryFriendlyName)
	{
		_eFormContentRepositoryFriendlyName = eFormContentRepositoryFriendlyName;
	}

	@Override
	public void setProjectName(String projectName)
	{
		_projectName = projectName;
	}

	@Override
	public String getRuleSetName()
	{
		return _ruleSetName;
	}

	@Override
	public void setRuleSetName(String ruleSetName)
	{
		_ruleSetName = ruleSetName;
	}

	@Override
	public void setRuleSetCategory(String ruleSetCategory)
	{
		_ruleSetCategory = ruleSetCategory;
	}

	/**
	 * Reads the flag written by setIsDynamicReferencedProcess. The two method names differ by one
	 * letter, so search for both when tracing this flag.
	 */
	@Override
	public boolean getIsDynamicReferenceProcess()
	{
		return _isDynamicReferenceProcess;
	}

	@Override
	public void setIsDynamicReferencedProcess(boolean isDynamicReferenceProcess)
	{
		_isDynamicReferenceProcess = isDynamicReferenceProcess;
	}

	@Override
	public boolean isTask()
	{
		return _isTask;
	}

	@Override
	public void setIsTask(boolean isTask)
	{
		_isTask = isTask;
	}

	@Override
	public boolean isWSReceive()
	{
		return _isWSReceive;
	}

	@Override
	public void setIsWSReceive(boolean isWSReceive)
	{
		_isWSReceive = isWSReceive;
	}

	@Override
	public boolean isWmRule()
	{
		return _isWmRule;
	}

	@Override
	public void setIsWmRule(boolean isWmRule)
	{
		_isWmRule = isWmRule;
	}
}
