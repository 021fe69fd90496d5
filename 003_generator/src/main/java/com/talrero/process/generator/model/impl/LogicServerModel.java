/*
 * Wraps one logic server name in a bean with a getter and a setter, with no checks applied.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicServerModel;

public class LogicServerModel implements ILogicServerModel {

	String _logicServer;

	@Override
	public String getLogicServer() {
		return _logicServer;
	}

	@Override
	public void setLogicServer(String logicServer) {
		_logicServer = logicServer;
	}
}
