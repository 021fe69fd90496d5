/*
 * Contract for generating triggers for a logic process model alongside its generated components
 * model, reporting failure as GenerationException.
 */
package com.talrero.process.generator;

import com.talrero.process.generator.exception.GenerationException;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;

public interface ITriggerGenerator
{
	public void generateTriggers(ILogicProcessModel logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents) throws GenerationException;
}
