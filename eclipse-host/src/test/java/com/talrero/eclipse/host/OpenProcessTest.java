package com.talrero.eclipse.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * A .process file of a workspace project opens in the process editor with its diagram and outline;
 * one that does not parse is not opened, so no save can overwrite it.
 */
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

	@Test
	public void aProcessFileThatDoesNotParseIsNotOpenedAndNotOverwritten() throws Exception {
		HostLauncher host = new HostLauncher("open-broken-process");
		File file = host.addFile("p", "/fixtures/OrderProcess.process");
		HostLauncher.replaceIn(file, "</businessProcessDiagram>", "");
		byte[] broken = Files.readAllBytes(file.toPath());
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		Properties result = host.run("OpenBrokenProcessScenario", settings);
		// the workbench shows its error part in place of the editor, and its save leaves the file as it was
		assertEquals("org.eclipse.ui.internal.ErrorEditorPart", result.getProperty("editor.class"));
		assertArrayEquals(broken, Files.readAllBytes(file.toPath()));
	}
}
