/*
 * Adds a global-data flag, held as a String, to the step document model.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepPipelineDocumentModel extends
		ILogicProcessStepDocumentModel {

	public String getIsGlobalData();

	public void setIsGlobalData(String isGlobalData);
}
