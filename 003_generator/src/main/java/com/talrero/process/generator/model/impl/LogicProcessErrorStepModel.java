package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessErrorStepModel;

/**
 * User-implementation model describing a ProcessErrorStep.
 */
public class LogicProcessErrorStepModel extends LogicProcessStepModel implements ILogicProcessErrorStepModel{

}
