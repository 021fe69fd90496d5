package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicISServerConnectionModel;

/**
 * User-implementation model describing a IS server connection partner dependency.
 */
public class LogicISServerConnectionModel extends LogicServerConnectionModel implements ILogicISServerConnectionModel{
   
}
