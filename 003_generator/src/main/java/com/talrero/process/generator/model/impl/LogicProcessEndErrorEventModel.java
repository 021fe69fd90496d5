package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessEndErrorEventModel;

/**
 * User-implementation model describing a EndErrorEvent.
 */
public class LogicProcessEndErrorEventModel extends LogicProcessStepModel implements ILogicProcessEndErrorEventModel{

}
