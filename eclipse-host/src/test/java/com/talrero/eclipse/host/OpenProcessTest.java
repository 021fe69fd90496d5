package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** A .process file of a workspace project opens in the process editor with its diagram and outline. */
public class OpenProcessTest {

	@Test
	public void opensProcessWithDiagramAndOutline() throws Exception {
		HostLauncher host = new HostLauncher("open-process");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		// "1" (Cancel) declines the editor's offer to save the file in the current format
		settings.put("answer", "1");
		Properties result = host.run("OpenProcessScenario", settings);
		assertEquals("com.talrero.process.editor", result.getProperty("editor.id"));
		assertEquals("com.talrero.process.editor.ProcessEditor", result.getProperty("editor.class"));
		assertEquals("OrderProcess", result.getProperty("process.name"));
		// the pool, four steps and three transitions at least
		assertTrue(result.getProperty("diagram.parts"), Integer.parseInt(result.getProperty("diagram.parts")) >= 8);
		assertEquals("com.talrero.process.editor.ProcessEditor$OutlinePage", result.getProperty("outline.page"));
	}
}
