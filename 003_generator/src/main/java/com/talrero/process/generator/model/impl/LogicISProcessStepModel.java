package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicISProcessStepModel;

/**
 * User-implementation model that contains information about a invoke IS service step.
 */
public class LogicISProcessStepModel extends LogicProcessStepModel implements ILogicISProcessStepModel
{
	/**
	 * Adds nothing beyond the base step model. It exists so the step can be recognised by its
	 * type.
	 */
	public LogicISProcessStepModel ()
	{
		super ();
	}
}
