/*
 * Contract for generating the workflow steps of a logic process model.
 */
package com.talrero.process.generator;

import com.talrero.process.generator.model.ILogicProcessModel;

public interface IWorkflowGenerator
{
	public void generateWorkflowSteps(ILogicProcessModel logicProcessModel);
}
