/*
 * Stores one generated trigger: the logic server it belongs to, its qualified name, and a type
 * string. The components model keeps these keyed by logic server.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;

public class LogicProcessGeneratedTriggerModel implements
    ILogicProcessGeneratedTriggerModel {
	
	String _logicServer;
	String _generatedTriggerQualifiedName;
	/**
	 * The type is a free string that is not checked here, and it is null until setTriggerType is
	 * called.
	 */
	String triggerType;
	
	public String getGeneratedTriggerQualName() {
		return _generatedTriggerQualifiedName;
	}

	public void setGeneratedTriggerQualName(String generatedTriggerQualifiedName) {
		_generatedTriggerQualifiedName = generatedTriggerQualifiedName;
	}

	public String getLogicServer() {
		return _logicServer;
	}

	public void setLogicServer(String logicServer) {
		_logicServer = logicServer;
	}

	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}
	
}
