/*
 * Runs BreakpointScenario in a launched workbench on the OrderProcess fixture and checks the
 * properties it reports after each step action: toggle on, disable, toggle off. The second test
 * runs the scenario twice on the same launcher with once set, so the breakpoint from the first run
 * is present at the second start and its first toggle removes it.
 */
package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** The popup actions of a step toggle a step breakpoint on, disable it and toggle it off. */
public class BreakpointTest {

	@Test
	public void togglesAndDisablesStepBreakpoint() throws Exception {
		HostLauncher host = new HostLauncher("breakpoint");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		settings.put("answer", "1");
		Properties result = host.run("BreakpointScenario", settings);

		assertEquals("true", result.getProperty("toggle1.enabled"));
		assertEquals("1", result.getProperty("toggle1.breakpoints"));
		assertEquals("com.talrero.process.editor.debug.breakpoints.PDBreakpoint", result.getProperty("toggle1.class"));
		assertEquals("com.talrero.process.editor.PDBMarker", result.getProperty("toggle1.marker.type"));
		assertEquals("/p/OrderProcess.process", result.getProperty("toggle1.marker.file"));
		// The marker ties the breakpoint to the step and process by their ids and to the fixture
		// file's path in project p.
		assertEquals(result.getProperty("step.uid"), result.getProperty("toggle1.marker.stepID"));
		assertEquals(result.getProperty("process.id"), result.getProperty("toggle1.marker.modelID"));
		assertEquals("true", result.getProperty("toggle1.bp.enabled"));
		assertEquals("1", result.getProperty("toggle1.markers"));

		assertEquals("true", result.getProperty("disable.enabled"));
		assertEquals("1", result.getProperty("disable.breakpoints"));
		// Disabling keeps the breakpoint registered, still one, but clears its enabled flag.
		assertEquals("false", result.getProperty("disable.bp.enabled"));

		// The second toggle removes both the breakpoint and its marker.
		assertEquals("0", result.getProperty("toggle2.breakpoints"));
		assertEquals("0", result.getProperty("toggle2.markers"));
	}

	@Test
	public void breakpointKeptOverARestartIsToggledOff() throws Exception {
		HostLauncher host = new HostLauncher("breakpoint-restart");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		settings.put("answer", "1");
		settings.put("once", "true");
		Properties first = host.run("BreakpointScenario", settings);
		assertEquals("0", first.getProperty("start.breakpoints"));
		assertEquals("com.talrero.process.editor.debug.breakpoints.PDStepBreakpointAdapter",
				first.getProperty("toggle1.target"));
		assertEquals("1", first.getProperty("toggle1.breakpoints"));

		// the workbench starts again on the same workspace and restores the breakpoint from its marker
		Properties second = host.run("BreakpointScenario", settings);
		// Equal step uids show that the restored marker still refers to the same step.
		assertEquals(first.getProperty("step.uid"), second.getProperty("step.uid"));
		assertEquals("1", second.getProperty("start.breakpoints"));
		// As the breakpoint already exists, the first toggle of the second run removes it and its
		// marker.
		assertEquals("0", second.getProperty("toggle1.breakpoints"));
		assertEquals("0", second.getProperty("toggle1.markers"));
	}
}
