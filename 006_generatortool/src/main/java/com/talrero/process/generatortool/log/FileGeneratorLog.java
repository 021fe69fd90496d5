/*
 * Adapts the generator's logging interface to GenerationConsoleUtil, forwarding messages, progress
 * updates and the silencing flag to its static methods and shared instance.
 */
package com.talrero.process.generatortool.log;

import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generatortool.console.GenerationConsoleUtil;

public class FileGeneratorLog implements IGeneratorLog {
	/**
	 * This method handles logging for the file system implementation
	 * 
	 * @param msg
	 */
	@Override
	public void log(CodeGenMessage msg) {
		GenerationConsoleUtil.log(msg);
	}

	public void updateProgress() {
		// The first call here creates the shared instance.
		GenerationConsoleUtil.getInstance().updateProgress();
	}

	public void setLogNone(boolean log) {
		GenerationConsoleUtil.setLogNone(log);
	}
}
