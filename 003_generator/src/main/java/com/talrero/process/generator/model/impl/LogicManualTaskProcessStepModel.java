package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicManualTaskProcessStepModel;

/**
 * User-implementation model that contains information about a manual task step.
 */
public class LogicManualTaskProcessStepModel extends LogicTaskProcessStepModel
	implements ILogicManualTaskProcessStepModel
{

}
