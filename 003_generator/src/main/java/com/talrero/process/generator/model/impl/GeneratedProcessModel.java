/*
 * Plain holder for the name, id, version and regeneration flag of a generated process; the strings
 * start null, the flag starts false, and the setters store values as given.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.IGeneratedProcessModel;

public class GeneratedProcessModel implements IGeneratedProcessModel {
	private String _processName;
	private String _processId;
	private String _processVersion;
	private boolean _isRegen;

	@Override
	public String getProcessVersion() {
		return _processVersion;
	}

	@Override
	public String getProcessName() {
		return _processName;
	}

	@Override
	public String getProcessId() {
		return _processId;
	}

	@Override
	public boolean getIsRegeneration() {
		return _isRegen;
	}

	@Override
	public void setProcessVersion(String processVersion) {
		_processVersion = processVersion;
	}

	@Override
	public void setProcessName(String processName) {
		_processName = processName;
	}

	@Override
	public void setProcessId(String processId) {
		_processId = processId;
	}

	@Override
	public void setisRegeneration(boolean isRegen) {
		_isRegen = isRegen;
	}
}
