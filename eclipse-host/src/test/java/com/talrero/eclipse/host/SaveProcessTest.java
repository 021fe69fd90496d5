package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The process opens with its upgrade saved (the editor's "Upgrade Process" prompt answered
 * OK); after the transition into the end step is deleted, saving the editor writes the .process,
 * .config, .jpg and .svg files and marks the validation problem on the file.
 */
public class SaveProcessTest {

	@Test
	public void savesProcessWithImagesAndProblemMarkers() throws Exception {
		HostLauncher host = new HostLauncher("save-process");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		Properties result = host.run("SaveProcessScenario", settings);

		// the upgrade prompt was answered OK and the editor opened, valid and saved with its image
		assertEquals("Upgrade Process", result.getProperty("dialogs"));
		assertEquals("com.talrero.process.editor.ProcessEditor", result.getProperty("opened.editor"));
		assertTrue(Long.parseLong(result.getProperty("opened.jpg")) > 0);
		assertEquals("0", result.getProperty("opened.markers"));

		assertEquals("2", result.getProperty("transitions"));
		assertEquals("true", result.getProperty("dirty.before"));
		assertEquals("false", result.getProperty("dirty.after"));
		assertEquals("1", result.getProperty("markers"));
		assertTrue(result.getProperty("marker.list"), result.getProperty("marker.list").startsWith("step4 error The none end event End"));

		File dir = new File(host.workspace(), "p");
		String process = new String(Files.readAllBytes(new File(dir, "OrderProcess.process").toPath()), StandardCharsets.UTF_8);
		assertEquals(2, process.split("<transition ").length - 1);
		assertTrue(process.contains("target=\"step3\""));
		assertFalse(process.contains("target=\"step4\""));
		String config = new String(Files.readAllBytes(new File(dir, "OrderProcess.config").toPath()), StandardCharsets.UTF_8);
		assertTrue(config, config.contains("<businessProcessConfig"));
		byte[] jpg = Files.readAllBytes(new File(dir, "OrderProcess.jpg").toPath());
		assertTrue(jpg.length > 100 && (jpg[0] & 0xff) == 0xff && (jpg[1] & 0xff) == 0xd8);
		String svg = new String(Files.readAllBytes(new File(dir, "OrderProcess.svg").toPath()), StandardCharsets.UTF_8);
		assertTrue(svg, svg.contains("<svg ") && svg.contains("data:image/png;base64,"));
	}
}
