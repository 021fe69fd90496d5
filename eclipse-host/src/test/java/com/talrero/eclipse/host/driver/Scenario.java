package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * One use of the program driven inside the assembled workbench. It runs on the UI thread and writes what it
 * finds into the result, which the JUnit test reads back.
 */
public interface Scenario {

	/**
	 * Every reported value goes into result as a string, so a value that is not text is written
	 * with String.valueOf.
	 */
	void run(IWorkbenchWindow window, Properties result) throws Exception;
}
