package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * In the opened process editor a step is created from the palette, connected with a
 * transition, moved, deleted and brought back with undo; the Properties view shows the selected
 * step's tabs and sections, and its service field changes the step. The editor's tool bar holds the
 * contributed buttons, one of which adds a step, and its "Step types" check box is kept per file.
 * Context menu entries: a boundary event's interrupting kind, the transitions' line shape and a
 * step's default size change; a step's type and an event's flavor change, keeping their documentation
 * and KPIs.
 */
public class EditProcessTest {

	@Test
	public void editsProcessInEditorAndPropertiesView() throws Exception {
		HostLauncher host = new HostLauncher("edit-process");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		// "1" (Cancel) declines the editor's offer to save the file in the current format
		settings.put("answer", "1");
		Properties result = host.run("EditProcessScenario", settings);

		assertTrue(result.getProperty("palette.tools"), Integer.parseInt(result.getProperty("palette.tools")) > 20);
		// the fixture's four steps and three transitions, one step more, then one transition more
		assertEquals("5", result.getProperty("created.steps"));
		assertEquals("ISSERVICE", result.getProperty("created.type"));
		assertEquals("330,220", result.getProperty("created.location"));
		assertEquals("4", result.getProperty("connected.transitions"));
		assertEquals("step3", result.getProperty("connected.source"));
		assertEquals("370,248", result.getProperty("moved.location"));
		// deleting the step takes its transition along
		assertEquals("4", result.getProperty("deleted.steps"));
		assertEquals("3", result.getProperty("deleted.transitions"));
		assertEquals("false", result.getProperty("deleted.shown"));
		assertEquals("5", result.getProperty("undone.steps"));
		assertEquals("4", result.getProperty("undone.transitions"));
		assertEquals("true", result.getProperty("undone.shown"));
		assertEquals("330,220", result.getProperty("undone.location"));

		assertEquals("Check Order", result.getProperty("properties.title"));
		assertEquals("Transitions: StepTransitionsPropertySection; KPIs: KPIPropertySection; Links: LinkWithMwsPropertySection",
				result.getProperty("properties.tabs"));
		assertTrue(result.getProperty("developer.tabs"), result.getProperty("developer.tabs")
				.contains("Implementation: ISServicePropertySection WrapperServicePropertySection LogicalServerPropertySection;"));
		// the service typed into the field goes to the step, and the field shows it for that step only
		assertEquals("orders.check:validateOrder", result.getProperty("service.invokeId"));
		assertEquals("orders.check", result.getProperty("service.container"));
		assertEquals("validateOrder", result.getProperty("service.name"));
		assertEquals("", result.getProperty("service.other"));
		assertEquals("orders.check:validateOrder", result.getProperty("service.shown"));

		// the 14 buttons of 002's plugin.xml; "Invoke" arms a step creation tool, which adds a sixth step;
		// given a source step, the tool links the step it adds, undone on its own
		assertEquals("14", result.getProperty("toolbar.buttons"));
		assertEquals("StepCreationTool", result.getProperty("toolbar.tool"));
		assertEquals("6", result.getProperty("toolbar.steps"));
		assertEquals("5 transitions, 4 after undo, 7 steps", result.getProperty("toolbar.linked"));
		// a pool's bottom edge dragged up past the step in its lane: the lane still holds the step
		assertEquals("true", result.getProperty("pool.shrunk"));
		// the "Step types" check box's preference, written to the workspace (a key with '/' is stored after "//")
		assertEquals("pref_show_steptype/p/OrderProcess.process", result.getProperty("steptypes.key"));
		Properties prefs = new Properties();
		try (InputStream in = new FileInputStream(new File(host.workspace(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/com.talrero.process.editor.prefs"))) {
			prefs.load(in);
		}
		assertEquals("true", prefs.getProperty("//pref_show_steptype/p/OrderProcess.process"));

		// context menu entries on the fixture, whose transitions have no shape and no terminals
		assertEquals("INTERMEDIATE_BOUNDARY_NONINTERRUPTING", result.getProperty("boundary.type"));
		assertEquals("CURVE", result.getProperty("lineshape.first"));
		assertEquals("93,60", result.getProperty("defaultsize"));

		// the process's Runtime tab shown a second time: one handler combo in each section, laid out
		assertEquals("shown", result.getProperty("handlers.error"));
		assertEquals("shown", result.getProperty("handlers.cancel"));

		// the start event's third protocol entry, labelled EDA, stores EDA (a none event has no simple service)
		assertEquals("EDA", result.getProperty("protocol.start"));

		// a step made a send step, and an event made a message event, keep their documentation and KPIs
		assertEquals("true", result.getProperty("send.documentation"));
		assertEquals("[Orders]", result.getProperty("send.kpis"));
		assertEquals("true", result.getProperty("message.documentation"));
		assertEquals("[Orders]", result.getProperty("message.kpis"));
	}

	@Test
	public void autoLayoutLeadsTheTransitionsBetweenFacingSidesAndUndoPutsThemBack() throws Exception {
		HostLauncher host = new HostLauncher("auto-layout");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		settings.put("answer", "1");
		Properties result = host.run("AutoLayoutScenario", settings);

		// the fixture's chain of four steps is laid out from left to right
		assertEquals("3", result.getProperty("layout.transitions"));
		assertEquals("3", result.getProperty("layout.facing"));
		assertEquals("3", result.getProperty("undo.same"));
	}

	@Test
	public void locksCollapsedContainer() throws Exception {
		HostLauncher host = new HostLauncher("edit-process-collapsed");
		File process = host.addFile("p", "/fixtures/OrderProcess.process");
		// a subprocess, saved collapsed, beside the fixture's steps
		HostLauncher.replaceIn(process, "    <transition uid=\"trans1\"",
				"    <container uid=\"step5\" label=\"Review\" containerType=\"BPMN_SUBPROCESS\" isCollapsed=\"true\" logicalServer=\"Default\""
						+ " x=\"600\" y=\"90\" width=\"250\" height=\"150\" collapsedWidth=\"93\" collapsedHeight=\"60\"/>\n    <transition uid=\"trans1\"");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		settings.put("answer", "1");
		settings.put("step", "step5");
		Properties result = host.run("LockCollapsedContainerScenario", settings);

		assertEquals("true", result.getProperty("collapsed"));
		assertEquals("true", result.getProperty("locked"));
	}
}
