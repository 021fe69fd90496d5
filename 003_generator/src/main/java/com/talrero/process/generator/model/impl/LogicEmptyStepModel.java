package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicEmptyStepModel;

/**
 * User-implementation model describing a Empty Step.
 */
public class LogicEmptyStepModel extends LogicProcessStepModel implements ILogicEmptyStepModel{

}
