/*
 * Publish step type adding only its interface to the inherited step model.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicPublishStepModel;

public class LogicPublishStepModel extends LogicProcessStepModel implements
		ILogicPublishStepModel
{
 
	  
}
