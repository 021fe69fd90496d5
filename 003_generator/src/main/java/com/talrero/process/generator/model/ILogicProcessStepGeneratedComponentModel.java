/*
 * Declares the receipt entry kept for one generated step: plain getters and setters for names and
 * settings, and add methods that grow the input, output and subscribed-document collections one
 * item at a time. The EDA generator fills the scalar-record and event names after a step's records
 * are built. When it regenerates, it reads the previous entry's logic server and record names back
 * to decide which records to delete.
 */
package com.talrero.process.generator.model;

import java.util.HashMap;
import java.util.HashSet;

/**
 * What was generated for one process step, as kept in the generation receipt: the step's generated
 * flow service and the service it invokes, its mapping services and scalar-data records, the
 * documents it takes, returns and subscribes to (by name), and the task, rule, case and referenced
 * process settings it was generated with. A later generation compares against it.
 */
public interface ILogicProcessStepGeneratedComponentModel {

	public String getProcessStepId();

	public void setProcessStepId(String processStepId);

	public String getProcessStepLabel();

	public void setProcessStepLabel(String processStepLabel);

	public String getStepType();

	public void setStepType(String stepType);

	/**
	 * The logic server is paired with each scalar record name as the key "server|record". On
	 * regeneration an old record is deleted on this server unless a record of the same name was
	 * produced on the same server, so a record that moved to another server counts as stale.
	 */
	public String getLogicServer();

	public void setLogicServer(String logicServer);

	public String getGeneratedComponentQualifiedName();

	public void setGeneratedComponentQualifiedName(String generatedComponentQualifiedName);

	public String getGeneratedComponentToInvokeQualName();

	public void setGeneratedComponentToInvokeQualName(String generatedComponentToInvokeQualName);

	public String getInputMappingService();

	public void setInputMappingService(String inputMappingService);

	public String getOutputMappingService();

	public void setOutputMappingService(String outputMappingService);

	/**
	 * Qualified name of the step's input scalar data record, the component folder with "_Input"
	 * followed by ':' and the record's local name. It is null when the step logs no scalar input
	 * field, and a null or empty name means there is nothing to remove on regeneration.
	 */
	public String getInputScalarRecordName();

	public void setInputScalarRecordName(String inputScalarRecordName);

	public String getOutputScalarRecordName();

	public void setOutputScalarRecordName(String outputScalarRecordName);

	/**
	 * The event type is derived from the input record name: the EDA namespace, a slash, then the
	 * part before ':' with dots turned into slashes. For example, "a.b_Input:X" gives the
	 * namespace followed by "/a/b_Input". It is null when there is no record.
	 */
	public String getInputScalarNSEventName();

	public void setInputScalarNSEventName(String inputScalarNSEventName);

	public String getOutputScalarNSEventName();

	public void setOutputScalarNSEventName(String outputScalarNSEventName);

	/**
	 * Maps each input name to its type, so a name appears at most once.
	 */
	public HashMap<String, String> getInputs();

	public void setInputs(HashMap<String, String> inputs);

	public void addInput(String name, String type);

	public HashMap<String, String> getOutputs();

	public void setOutputs(HashMap<String, String> outputs);

	public void addOutput(String name, String type);

	public HashSet<String> getInputSubscribedDocs();

	public void setInputSubscribedDocs(HashSet<String> inputSubscribedDocs);

	public void addInputSubscribedDoc(String documentName);

	public HashSet<String> getSubProcessInputSubscribedDocs();

	public void setSubProcessInputSubscribedDocs(HashSet<String> subProcessInputSubscribedDocs);

	public void addSubProcessInputSubscribedDoc(String documentName);

	public HashSet<String> getSubProcessOutputSubscribedDocs();

	public void setSubProcessOutputSubscribedDocs(HashSet<String> subProcessOutputSubscribedDocs);

	public void addSubProcessOutputSubscribedDoc(String documentName);

	public HashMap<String, String> getTaskTypeInputDataItems();

	public void setTaskTypeInputDataItems(HashMap<String, String> taskTypeInputDataItems);

	public HashMap<String, String> getTaskTypeOutputDataItems();

	public void setTaskTypeOutputDataItems(HashMap<String, String> taskTypeOutputDataItems);

	public String getTaskTypeId();

	public void setTaskTypeId(String taskTypeId);

	public String getTaskTypeName();

	public void setTaskTypeName(String taskTypeName);

	public String getTaskRoutingRule();

	public void setTaskRoutingRule(String taskRoutingRule);

	public String getCaseId();

	public void setCaseId(String caseId);

	public String getChildProcessId();

	public void setChildProcessId(String childProcessId);

	public String getPublishDocname();

	public void setPublishDocname(String publishDocname);

	public String getSubscriptionFilter();

	public void setSubscriptionFilter(String subscriptionFilter);

	public String getEFormContentRepositoryFriendlyName();

	public void setEFormContentRepositoryFriendlyName(String eFormContentRepositoryFriendlyName);

	public void setProjectName(String projectName);

	public String getRuleSetName();

	public void setRuleSetName(String ruleSetName);

	public void setRuleSetCategory(String ruleSetCategory);

	public boolean getIsDynamicReferenceProcess();

	public void setIsDynamicReferencedProcess(boolean isDynamicReferenceProcess);

	public boolean isTask();

	public void setIsTask(boolean isTask);

	public boolean isWSReceive();

	public void setIsWSReceive(boolean isWSReceive);

	public boolean isWmRule();

	public void setIsWmRule(boolean isWmRule);
}
