/*
 * Mutable holder for a process's name, project, file path and logical server properties, filled
 * through setters.
 */
package com.talrero.process.generatortool;

import java.util.Properties;

public class Process {
	private String processName;
	private String processProj;	
	/**
	 * GenerateProcessAction.run passes these properties to the generator as its
	 * logical-to-physical map list.
	 */
	private Properties logicalServers;
	private String processFilePath;
	
	public Properties getLogicalServers() {
		return logicalServers;
	}
	public void setLogicalServers(Properties logicalServers) {
		this.logicalServers = logicalServers;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getProcessProj() {
		return processProj;
	}
	public void setProcessProj(String processProj) {
		this.processProj = processProj;
	}
	public String getProcessFilePath() {
		return processFilePath;
	}
	public void setProcessFilePath(String processFilePath) {
		this.processFilePath = processFilePath;
	}
	
}
