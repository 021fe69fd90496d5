/*
 * Runs the preference-page scenario in a launched workbench and checks what it reports and writes
 * to disk. The first test checks the page classes, the category label, the stored font size and
 * bold flag in both the store and the workspace prefs file, and a documentation registry entry.
 * The second test passes a defaults setting and checks that the stored font values equal the
 * reported defaults.
 */
package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** The process designer's preference pages, opened from the workbench preferences, store what is changed on them. */
public class PreferencePagesTest {

	@Test
	public void preferencePagesStoreTheirValues() throws Exception {
		HostLauncher host = new HostLauncher("preference-pages");
		// An empty settings map passes only the scenario name and the result path to the
		// workbench.
		Properties result = host.run("PreferencePagesScenario", new HashMap<>());

		assertEquals("com.talrero.process.editor.preferences.ProcessDesignerPreferenceCategoryPage", result.getProperty("category.page"));
		assertEquals("Settings of the process editor.", result.getProperty("category.label"));
		assertEquals("com.talrero.process.editor.preferences.ColorsAndFontsPreferencePage", result.getProperty("colors.page"));
		assertEquals("com.talrero.process.editor.preferences.DocumentationPreferencePage", result.getProperty("documentation.page"));
		assertEquals("true", result.getProperty("dialog.closed"));

		assertEquals("14", result.getProperty("store.pref_label_font_size"));
		assertEquals("true", result.getProperty("store.pref_label_bold_font"));
		assertEquals("false", result.getProperty("store.needsSaving"));
		// The prefs file is searched as raw text, so the assertions depend on the exact key=value
		// form written to it.
		String prefs = read(new File(host.workspace(), ".metadata/.plugins/org.eclipse.core.runtime/.settings/com.talrero.process.editor.prefs"));
		assertTrue(prefs, prefs.contains("pref_label_font_size=14"));
		assertTrue(prefs, prefs.contains("pref_label_bold_font=true"));

		assertEquals("true", result.getProperty("documentation.add.enabled"));
		assertEquals("PROCESS/Reviewer", result.getProperty("registry.field"));
		// The registry file's location comes from the scenario's result, not from a fixed path.
		String registry = read(new File(result.getProperty("registry.file")));
		assertTrue(registry, registry.contains("Reviewer"));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void restoreDefaultsThenOkStoresTheDefaultFont() throws Exception {
		HostLauncher host = new HostLauncher("preference-pages-defaults");
		Map<String, String> settings = new HashMap<>();
		// This becomes -Dtalrero.driver.defaults=true, which selects the scenario's Restore
		// Defaults path.
		settings.put("defaults", "true");
		Properties result = host.run("PreferencePagesScenario", settings);

		// size 14 and bold were chosen, then Restore Defaults and OK: the store holds the defaults
		assertEquals("14", result.getProperty("colors.size"));
		// If the default size were 14, the equality check below would pass even if Restore
		// Defaults had no effect.
		assertNotEquals("14", result.getProperty("default.pref_label_font_size"));
		assertEquals(result.getProperty("default.pref_label_font_size"), result.getProperty("store.pref_label_font_size"));
		assertEquals(result.getProperty("default.pref_label_bold_font"), result.getProperty("store.pref_label_bold_font"));
	}
}
