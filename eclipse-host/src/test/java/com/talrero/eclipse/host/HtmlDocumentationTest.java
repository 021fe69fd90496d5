package com.talrero.eclipse.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** The HTML documentation of the open process, written by the wizard into the chosen folder. */
public class HtmlDocumentationTest {

	@Test
	public void writesReportWithStyleAndImage() throws Exception {
		HostLauncher host = new HostLauncher("html-documentation");
		host.addFile("p", "/fixtures/OrderProcess.process");
		File dir = new File(host.workspace().getParentFile(), "report");
		Properties result = writeReport(host, dir);
		assertEquals("Process Documentation", result.getProperty("wizard.title"));
		// the page is handed to the workbench's browser support, which has a browser to try
		assertFalse(result.getProperty("dialogs"), result.getProperty("dialogs").contains("Problems Opening Link"));

		File html = new File(dir, "OrderProcess.html");
		File png = new File(dir, "OrderProcess.png");
		assertTrue(html + " written", html.isFile());
		String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		// the process, its steps and transitions
		assertTrue(text, text.contains("<title>Process Documentation: OrderProcess</title>"));
		assertTrue(text, text.contains("Receives an order, checks it and ships it"));
		for (String item : new String[] { "Step: Start", "Service: Check Order", "Service: Ship Order", "Step: End",
				"Transition: Transition from Start to Check Order", "Transition: Transition from Ship Order to End" }) {
			assertTrue(item + " in " + text, text.contains("<b>" + item + "</b>"));
		}
		// the classic style sheet embedded, the diagram image beside the page
		assertTrue(text, text.contains("font-family: \"Times New Roman\""));
		assertTrue(text, text.contains("src=\"OrderProcess.png\""));
		assertTrue(png + " written", png.isFile());
		byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 8);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, head);
	}

	@Test
	public void reportNamesManualStep() throws Exception {
		HostLauncher host = new HostLauncher("html-documentation-manual");
		File process = host.addFile("p", "/fixtures/OrderProcess.process");
		// Ship Order made a manual step
		HostLauncher.replaceIn(process, "invokeType=\"ISSERVICE\" invokeContainer=\"wm.server\" invokeName=\"ping\" label=\"Ship Order\"",
				"invokeType=\"MANUAL\" label=\"Ship Order\"");
		File dir = new File(host.workspace().getParentFile(), "report");
		writeReport(host, dir);

		String text = new String(Files.readAllBytes(new File(dir, "OrderProcess.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<b>Step: Ship Order</b>"));
	}

	/** Runs the documentation wizard on the workspace's OrderProcess, writing into dir. */
	private static Properties writeReport(HostLauncher host, File dir) throws Exception {
		dir.mkdirs();
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		settings.put("answer", "1");
		settings.put("dir", dir.getAbsolutePath());
		return host.run("HtmlDocumentationScenario", settings);
	}
}
