/*
 * Holds the data for a subprocess step on top of the base process step model: named input and
 * output pipeline documents, the input and output mapping service names, a start-flow flag and an
 * ordered list of start activity names. The document maps are keyed by the document's user name.
 * The getters hand out the live maps and list, so callers that change them change this model.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LogicSubprocessStepModel extends LogicProcessStepModel implements ILogicSubprocessStepModel
{
	/**
	 * Keyed by document user name, so putting the same name again replaces the earlier document
	 * model, as HashMap does.
	 */
	private HashMap _subprocessInputs;
	private HashMap _subprocessOutputs;
	String inputMapping;
	String outputMapping;
	/**
	 * Defaults to true until setStartFlow changes it.
	 */
	private boolean startFlow = true;
	/**
	 * Keeps activities in the order they were added and allows duplicates; addStartActivity
	 * appends to the end.
	 */
	private List<String> startActivities = new LinkedList<String>();
	
	public LogicSubprocessStepModel()
	{
		_subprocessInputs = new HashMap();
		_subprocessOutputs = new HashMap();
	}
	
	public void addSubprocessInputs(String docUserName, ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel)
	{
		_subprocessInputs.put(docUserName, logicProcessStepDocumentModel);
	}
	public void addSubprocessOutputs(String docUserName, ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel)
	{
		_subprocessOutputs.put(docUserName, logicProcessStepDocumentModel);
	}
	public void removeSubprocessInputs(String docUserName)
	{
		// Removing a name that is not present leaves the map unchanged, and the same holds for
		// removeSubprocessOutputs.
		_subprocessInputs.remove(docUserName);
	}
	public void removeSubprocessOutputs(String docUserName)
	{
		_subprocessOutputs.remove(docUserName);
	}
	public HashMap getSubprocessInputs()
	{
		return _subprocessInputs;
	}
	public HashMap getSubprocessOutputs()
	{
		return _subprocessOutputs;
	}
	public void setInputMappingService(String map)
	{
		inputMapping = map;
	}
	public String getInputMappingService()
	{
		return inputMapping;
	}
	public void setOutputMappingService(String map)
	{
		outputMapping = map;
	}
	public String getOutputMappingService()
	{
		return outputMapping;
	}
	public void setStartFlow(boolean s) 
	{
		startFlow = s;
		
	} 
	public boolean getStartFlow()
	{
		return startFlow;
	} 
	public List<String> getStartActivities()
	{
		return startActivities;
	} 
	public void addStartActivity(String s)
	{
		startActivities.add(s);
	} 

}
