/*
 * Holds one run's settings: the config file path and the processes read from it, both null until
 * set. The credential flag is static and shared by all instances.
 */
package com.talrero.process.generatortool;

import java.util.List;

public class ProcessGeneratorParams {
	
	private List<Process> processes;
	private String configFilePath;
	/**
	 * Static and true by default, so the instance setter changes the value that every caller of
	 * isUseISDBCredential sees.
	 */
	private static boolean useISDBCredential = true;
	
	public static boolean isUseISDBCredential() {
		return useISDBCredential;
	}

	public void setUseISDBCredential(boolean useISDBCredential) {
		ProcessGeneratorParams.useISDBCredential = useISDBCredential;
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	public void setProcesses(List<Process> processes) {
		this.processes = processes;
	}

	public List<Process> getProcesses() {
		return processes;
	}

}
