package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessCancelStepModel;

/**
 * User-implementation model describing a ProcessCancelStep.
 */
public class LogicProcessCancelStepModel extends LogicProcessStepModel implements ILogicProcessCancelStepModel{

}
