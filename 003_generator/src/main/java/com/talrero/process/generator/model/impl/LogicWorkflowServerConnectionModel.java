package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicWorkflowServerConnectionModel;

/**
 * Implementation of ILogicWorkflowServerConnectionModel.
 * 
 */
public class LogicWorkflowServerConnectionModel extends LogicServerConnectionModel implements ILogicWorkflowServerConnectionModel {

}
