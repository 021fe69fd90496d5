/*
 * Declares the identity of a generated process (version, name and id) plus a flag for whether this
 * run regenerates it.
 */
package com.talrero.process.generator.model;

public interface IGeneratedProcessModel {
	public void setProcessVersion(String builderProcessVersion);
	public void setProcessName(String builderProcessName);
	public void setProcessId(String builderProcessId);
	public void setisRegeneration(boolean regen);
	public String getProcessVersion();
	public String getProcessName();
	public String getProcessId();
	public boolean getIsRegeneration();
}
