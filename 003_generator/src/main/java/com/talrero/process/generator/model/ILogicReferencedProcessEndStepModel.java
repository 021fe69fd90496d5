/*
 * Models the end step of a referenced process. It marks the step as a subprocess end, collects
 * return document models in a String-keyed HashMap, and flags a dynamic reference.
 */
package com.talrero.process.generator.model;

import java.util.HashMap;

public interface ILogicReferencedProcessEndStepModel extends
		ILogicISProcessStepModel {

	public void setIsSubprocessEndStep(Boolean isSubprocessEndStep);

	public HashMap getSubProcessStepReturnDocumentModel();

	public void addSubProcessStepReturnDocumentModel(String key,
			ILogicProcessStepDocumentModel subProcessStepReturnDocumentModel);
	
	public void setIsDynamicReferencedProcess(boolean isDynamicReferencedProcess);
	
	public boolean getIsDynamicReferenceProcess();
}
