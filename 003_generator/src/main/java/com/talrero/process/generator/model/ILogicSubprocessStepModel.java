/*
 * A process step model that adds a start-flow flag, String-keyed maps of input and output pipeline
 * documents, input and output mapping service names, and a list of start activities.
 */
package com.talrero.process.generator.model;

import java.util.HashMap;
import java.util.List;

public interface ILogicSubprocessStepModel extends ILogicProcessStepModel {

	public void setStartFlow(boolean startFlow);

	public boolean getStartFlow();

	public void addSubprocessOutputs(String key,
			ILogicProcessStepPipelineDocumentModel documentModel);

	public void removeSubprocessOutputs(String key);

	public void addSubprocessInputs(String key,
			ILogicProcessStepPipelineDocumentModel documentModel);

	public void removeSubprocessInputs(String key);

	public HashMap getSubprocessInputs();

	public HashMap getSubprocessOutputs();

	public void setInputMappingService(String inputMappingService);

	public String getInputMappingService();

	public void setOutputMappingService(String outputMappingService);

	public String getOutputMappingService();

	/**
	 * Start activities are read as a List and grown one at a time through addStartActivity; no
	 * setter or remove is declared.
	 */
	public List<String> getStartActivities();

	public void addStartActivity(String activity);

}
