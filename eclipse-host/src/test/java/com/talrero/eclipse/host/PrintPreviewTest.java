/*
 * Runs PrintPreviewScenario in a launched host on the OrderProcess fixture, then checks two
 * results. One is the editor's preference file that page setup wrote into the host's workspace.
 * The other is the before/after properties the scenario reported for the print preview. The stored
 * orientation, scale and margins must equal the "after" print job values, which ties the persisted
 * page setup to what the preview then uses.
 */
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

/** Page setup stores the print settings, and print preview shows the diagram's pages with them. */
public class PrintPreviewTest {

	@Test
	public void pageSetupChangesThePreview() throws Exception {
		HostLauncher host = new HostLauncher("print-preview");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Map<String, String> settings = new HashMap<>();
		settings.put("file", "OrderProcess.process");
		settings.put("answer", "1");
		Properties result = host.run("PrintPreviewScenario", settings);

		// the settings stored in the workspace: margins in points (72 an inch)
		Properties stored = new Properties();
		// The preferences live in the workspace's Eclipse runtime settings folder as a plain
		// properties file, so Properties.load can read them directly.
		try (InputStream in = new FileInputStream(new File(host.workspace(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/com.talrero.process.editor.prefs"))) {
			stored.load(in);
		}
		assertEquals("false", stored.getProperty("pref_orientation_portrait"));
		// The scale is stored as the string form of a double, so "3.0" and not "3".
		assertEquals("3.0", stored.getProperty("pref_scale_value"));
		// 36 points is half an inch at 72 points an inch, and 18 is a quarter inch.
		assertEquals("36", stored.getProperty("pref_page_margin_left"));
		assertEquals("36", stored.getProperty("pref_page_margin_right"));
		assertEquals("18", stored.getProperty("pref_page_margin_top"));
		assertEquals("18", stored.getProperty("pref_page_margin_bottom"));

		// the preview before: the defaults (portrait, 100 %, no margins)
		assertEquals("OrderProcess", result.getProperty("before.title"));
		assertEquals("OrderProcess", result.getProperty("before.job.name"));
		assertEquals("portrait", result.getProperty("before.job.orientation"));
		assertEquals("1.0", result.getProperty("before.image.scale"));
		assertEquals("0", result.getProperty("before.job.margin.left"));
		// Only a lower bound is asserted because the exact page count depends on the diagram's
		// size.
		int before = Integer.parseInt(result.getProperty("before.pages"));
		assertTrue("pages before: " + before, before >= 1);

		// and after: the stored settings, the diagram three times as large on more pages
		assertEquals("landscape", result.getProperty("after.job.orientation"));
		assertEquals("3.0", result.getProperty("after.image.scale"));
		assertEquals("36", result.getProperty("after.job.margin.left"));
		assertEquals("36", result.getProperty("after.job.margin.right"));
		assertEquals("18", result.getProperty("after.job.margin.top"));
		assertEquals("18", result.getProperty("after.job.margin.bottom"));
		int after = Integer.parseInt(result.getProperty("after.pages"));
		// Tripling the scale with margins added should need more pages than the unscaled,
		// marginless preview; equal counts fail.
		assertTrue("pages before " + before + ", after " + after, after > before);
	}
}
