/*
 * A process step model for an assign step that collects copy models one at a time.
 */
package com.talrero.process.generator.model;

public interface ILogicWebServiceAssignStepModel extends ILogicProcessStepModel {

	
	public void addCopyStepModel(ILogicWebServiceAssignCopyStepModel copyStepModel);
}
