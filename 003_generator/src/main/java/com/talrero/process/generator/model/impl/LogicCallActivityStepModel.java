/*
 * Stores the settings of a call activity step: the child process id and version, and whether a
 * child process is called at all. It keeps two maps of pipeline documents, one for inputs and one
 * for outputs, each keyed by document user name. It also holds the names of the input and output
 * mapping services, a list of none start events, and the startFlow and isDynamic flags. Getters
 * return the stored maps and list themselves, so changes made through them reach this model.
 * startFlow begins true, while isDynamic and the call-activity flag begin false.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;

import java.util.HashMap;
import java.util.List;

/**
 * User-implementation model describing a CallActivityStep.
 */
public class LogicCallActivityStepModel extends LogicProcessStepModel implements ILogicCallActivityStepModel{
	/**
	 * Package-private fields, so other classes in this package can read or write them directly.
	 */
	String _childProcessId;
	String _childProcessVersion;
    private HashMap _callActivityInputs = new HashMap (); //map of pipeline document inputs
    private HashMap _callActivityOutputs = new HashMap (); //map of pipeline document outputs
    private boolean _isCallActivity; //indicates whether or not the call activity calls a child process
    /**
     * Null until setNoneStartEvents is called; the setter keeps the caller's list reference rather
     * than a copy.
     */
    List<String> noneStartEvents;
    boolean startFlow = true;
    
    String inputMapping;
    String outputMapping;
   
    boolean isDynamic = false;
    
	public void LogicCallActivityStep()
	{
		//map of pipeline document inputs
		_callActivityInputs = new HashMap ();
		
		//map of pipeline document outputs
		_callActivityOutputs = new HashMap ();
	}
	
	@Override
	public void addCallActivityInputs (String docUserName, ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel)
	{
		// A second document under the same user name replaces the first, because HashMap.put
		// overwrites the old value; removing by that name drops the entry.
		_callActivityInputs.put(docUserName, logicProcessStepDocumentModel);
	}
	
	@Override
	public void addCallActivityOutputs (String docUserName, ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel)
	{
		_callActivityOutputs.put(docUserName, logicProcessStepDocumentModel);
	}
	
	@Override
	public String getCallActivityChildProcessId ()
	{
		return _childProcessId;
	}
	
	@Override
	public String getCallActivityChildProcessVersion ()
	{
		return _childProcessVersion;
	}
    
	@Override
	public boolean getIsCallActivityProcess ()
	{
		return _isCallActivity;
	}
	
	@Override
	public List<String> getNoneStartEvents(){
		return this.noneStartEvents;
	}

	@Override
	public void removeCallActivityInputs (String docUserName)
	{
		_callActivityInputs.remove(docUserName);
	}
	
	@Override
	public void removeCallActivityOutputs (String docUserName)
	{
		_callActivityOutputs.remove(docUserName);
	}
	
	@Override
	public void setCallActivityChildProcessId (String processId)
	{
		_childProcessId = processId;
	}
	
	@Override
	public void setCallActivityChildProcessVersion (String processVersion)
	{
		_childProcessVersion = processVersion;
	}
	
	@Override
	public void setIsCallActivityProcess (boolean isCallActivityProcess)
	{
		_isCallActivity = isCallActivityProcess;
	}
	
	@Override
	public void setNoneStartEvents(List<String> NoneStartEvents){
		 this.noneStartEvents = NoneStartEvents;
	}
	
	@Override
	public void setStartFlow(boolean flow){
		this.startFlow = flow;
	}
	
	@Override
	public boolean  getStartFlow(){
		return this.startFlow;
	}
	
	/**
	 * Returns the live map, not a copy, so later additions are visible to the caller and the
	 * caller's edits change this model.
	 */
	@Override
	public HashMap getCallActivityInputs(){
		return _callActivityInputs;
	}
	
	@Override
	public HashMap getCallActivityOutputs(){
		return _callActivityOutputs;
	}
	
	
	@Override
	public void setInputMappingService(String mapping){
		inputMapping = mapping;
	}
	
	@Override
	public String getInputMappingService(){
		return inputMapping;
	}
	
	@Override
	public void setOutputMappingService(String mapping){
		this.outputMapping = mapping;
	}
	
	@Override
	public String getOutputMappingService(){
		return outputMapping;
	}
	
	/**
	 * isDynamic is set on its own and does not depend on the call-activity flag or on the mapping
	 * services.
	 */
	@Override
	public void setIsDynamic (boolean isDynamic){
		this.isDynamic = isDynamic;
	}
	
	@Override
	public boolean getIsDynamic (){
		return this.isDynamic ;
	}
    
}
