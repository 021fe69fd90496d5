package com.talrero.eclipse.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The registered import wizard brings a process from the file system into a process project
 * (with a new .config and images), the export wizard writes the process with its .config and images
 * to a folder, and importing that again brings all four files into another project.
 */
public class ImportExportTest {

	@Test
	public void importsAndExportsProcess() throws Exception {
		HostLauncher host = new HostLauncher("import-export");
		File source = host.addFile("../source", "/fixtures/OrderProcess.process");
		File export = new File(host.workspace().getParentFile(), "export");
		Map<String, String> settings = new HashMap<>();
		settings.put("source", source.getAbsolutePath());
		settings.put("export", export.getAbsolutePath());
		settings.put("answer", "1");
		Properties result = host.run("ImportExportScenario", settings);

		assertEquals("p", result.getProperty("import1.project"));
		assertEquals("true", result.getProperty("import1.complete"));
		assertEquals("true", result.getProperty("import1.finished"));
		assertEquals("true", result.getProperty("import1.editor"));
		String[] files = { "OrderProcess.process", "OrderProcess.config", "OrderProcess.jpg", "OrderProcess.svg" };
		for (String name : files) {
			assertTrue(name + " in " + result.getProperty("p.files"), result.getProperty("p.files").contains(name));
		}
		// the editor the wizard opened saved the process to make its images
		String process = new String(Files.readAllBytes(new File(host.workspace(), "p/OrderProcess.process").toPath()), StandardCharsets.UTF_8);
		assertTrue(process, process.contains("Id=\"OrderProcessId\"") && process.contains("name=\"OrderProcess\""));

		assertEquals("true", result.getProperty("export.complete"));
		assertEquals("true", result.getProperty("export.finished"));
		File exported = new File(export, "p");
		for (String name : files) {
			File pFile = new File(host.workspace(), "p/" + name);
			assertArrayEquals(name, Files.readAllBytes(pFile.toPath()), Files.readAllBytes(new File(exported, name).toPath()));
		}

		assertEquals("q", result.getProperty("import2.project"));
		assertEquals("true", result.getProperty("import2.finished"));
		for (String name : files) {
			File qFile = new File(host.workspace(), "q/" + name);
			assertArrayEquals(name, Files.readAllBytes(new File(exported, name).toPath()), Files.readAllBytes(qFile.toPath()));
		}
	}
}
