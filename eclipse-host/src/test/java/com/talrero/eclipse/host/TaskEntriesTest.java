package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * A service step's task entries reach the task designer registered at the editor's extension
 * point (the host's stand-in): New Task makes the step a task step, Update Task Business Data gives the
 * task type the step's data, Open Task opens it.
 */
public class TaskEntriesTest {

	@Test
	public void taskEntriesReachTheTaskDesigner() throws Exception {
		HostLauncher host = new HostLauncher("task-entries");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		settings.put("step", "step2");
		Properties result = host.run("TaskEntriesScenario", settings);

		assertEquals("TASK", result.getProperty("invokeType"));
		// the step's invoke id names a task type the designer keeps
		assertEquals("Check Order", result.getProperty("taskName"));
		assertEquals("Check OrderInputEnv", result.getProperty("inputs"));
		assertEquals("Check OrderOutputEnv", result.getProperty("outputs"));
		assertEquals("orderNumber", result.getProperty("taskInputs"));
		// no error dialog: the editor's offer to upgrade the fixture, then the stand-in's word that no task
		// editor is installed
		assertEquals("Upgrade Process|Task type", result.getProperty("dialogs"));
	}
}
