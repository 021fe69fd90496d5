/*
 * Uploads the fixture's process through UploadMetadataScenario in a launched host, using the local
 * database settings from DbConnectionPreferenceTest. It then reads the audit rows back over JDBC
 * by process key and compares them with fixed counts and with the step and transition strings the
 * scenario reported. The rows for the key are deleted from six audit tables before and after each
 * test, so rows left by an earlier upload cannot change the counts. It needs the PostgreSQL
 * database at DbConnectionPreferenceTest.URL to be reachable.
 */
package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talrero.process.model.ProcessIDUtil;

/**
 * With the audit database set to the machine's PostgreSQL on the preference page, the
 * "Upload Metadata" action of the window's menu stores the process open in the editor: its
 * definition, steps and transitions in the audit tables.
 */
public class UploadMetadataTest {

	private static final String PROJECT = "UploadMetadataTest";

	/**
	 * Set in cleanBefore and shared by rows and deleteProcess, which both bind it as the single
	 * query parameter.
	 */
	private String key;

	@Before
	public void cleanBefore() throws Exception {
		// The path matches the project and file given to the host, so the key equals the one the
		// scenario reports (checked below).
		key = ProcessIDUtil.getProcessIDFromWorkspacePath("/" + PROJECT + "/OrderProcess.process");
		deleteProcess();
	}

	@After
	public void cleanAfter() throws Exception {
		deleteProcess();
	}

	@Test
	public void uploadsOpenProcessToAuditTables() throws Exception {
		HostLauncher host = new HostLauncher("upload-metadata");
		host.addFile(PROJECT, "/fixtures/OrderProcess.process");
		Map<String, String> settings = DbConnectionPreferenceTest.localDb();
		settings.put("project", PROJECT);
		settings.put("file", "OrderProcess.process");
		// "1" (Cancel) declines the editor's offer to save the file in the current format
		settings.put("answer", "1");
		Properties result = host.run("UploadMetadataScenario", settings);

		// The scenario presses Test on the preference page first; this is the text of the status
		// label beside the button.
		assertEquals("Connection to the database succeeded.", result.getProperty("test.url"));
		assertEquals(key, result.getProperty("process.key"));
		assertEquals("Upload Metadata", result.getProperty("action.text"));
		// A substring check, since the dialog titles are joined with '|' and other dialogs may be
		// listed before this one.
		assertTrue(result.getProperty("dialogs"), result.getProperty("dialogs").contains("Upload Metadata OrderProcess"));

		// TreeSet.toString gives sorted, bracketed entries; "1|OrderProcess" is
		// DEPLOYMENTVERSION|PROCESSLABEL.
		assertEquals("[1|OrderProcess]", rows("SELECT * FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?",
				"DEPLOYMENTVERSION", "PROCESSLABEL").toString());
		// the diagram as the editor draws it, as JPEG (1) and SVG (2)
		assertEquals("[1, 2]", rows("SELECT * FROM WMPROCESSIMAGE WHERE PROCESSKEY = ?", "TYPE").toString());
		TreeSet<String> steps = rows("SELECT * FROM WMSTEPDEFINITION WHERE PROCESSKEY = ?", "STEPID", "STEPLABEL");
		assertEquals(4, steps.size());
		// Passes only if the scenario reports its steps as "STEPID|STEPLABEL" in the same sorted
		// order, comma-joined.
		assertEquals(result.getProperty("model.steps"), String.join(",", steps));
		TreeSet<String> transitions = rows("SELECT * FROM WMSTEPTRANSITIONDEFINITION WHERE PROCESSKEY = ?",
				"SOURCESTEPID", "TARGETSTEPID");
		assertEquals(3, transitions.size());
		assertEquals(result.getProperty("model.transitions"), String.join(",", transitions));
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(DbConnectionPreferenceTest.URL, "postgres", "");
	}

	/** The given columns of each row, joined with '|'. */
	private TreeSet<String> rows(String sql, String... columns) throws Exception {
		// A set, so identical rows collapse into one entry and the size counts distinct rows only.
		TreeSet<String> rows = new TreeSet<String>();
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			// Every query passed in must have exactly one placeholder, the process key.
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String[] values = new String[columns.length];
					for (int i = 0; i < columns.length; i++) {
						// A null column value ends up as the text "null" in the joined entry.
						values[i] = rs.getString(columns[i]);
					}
					rows.add(String.join("|", Arrays.asList(values)));
				}
			}
		}
		return rows;
	}

	private void deleteProcess() throws Exception {
		try (Connection c = connect()) {
			// Also clears custom field and stage tables that are never asserted on, so no upload
			// leaves rows behind.
			for (String table : new String[] { "WMPROCESSDEFINITION", "WMPROCESSIMAGE", "WMSTEPDEFINITION",
					"WMSTEPTRANSITIONDEFINITION", "WMCUSTOMFIELDDEFINITION", "WMSTAGEDEFINITION" }) {
				// Table names cannot be bound as JDBC parameters, so they come from the fixed
				// array and only the key is bound.
				try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE PROCESSKEY = ?")) {
					ps.setString(1, key);
					ps.executeUpdate();
				}
			}
		}
	}
}
