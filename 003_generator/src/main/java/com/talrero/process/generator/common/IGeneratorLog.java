package com.talrero.process.generator.common;

import com.talrero.process.generator.CodeGenMessage;

/**
 * Receives the messages produced during generation and reports progress while it runs.
 */
public interface IGeneratorLog {
	/**
	 * Where log output goes: a file or the Eclipse console.
	 */
	public enum GENLOG_OUTPUTTYPE {
		FILE,ECLIPSECONSOLE
	}
	
	/**
	 * add one message to the log
	 * @param msg represents one message
	 */
	public void log(CodeGenMessage msg);
	
	/**
	 * Advances the progress indicator by one step; the size of a step is up to the implementation.
	 */
	public void updateProgress();

	/**
	 * sets whether any output will be presented
	 * @param logNone false shows all messages, else no messages
	 */
	public void setLogNone(boolean logNone);
	
	
}
