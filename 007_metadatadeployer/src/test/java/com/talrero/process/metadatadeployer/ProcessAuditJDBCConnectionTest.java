/*
 * Integration tests of ProcessAuditJDBCConnection against the AuditDb database. A generation
 * receipt is written, committed and read back by process key and model version, and a second
 * receipt replaces the first. The connection test fails for an unreachable port or a wrong login.
 * The schema is loaded and the test key's rows are cleared before the class runs and again after
 * each test, so results don't depend on earlier runs.
 */
package com.talrero.process.metadatadeployer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcessAuditJDBCConnectionTest {

	private static final String KEY = "test/ProcessAuditJDBCConnectionTest";

	@BeforeClass
	public static void schema() throws Exception {
		AuditDb.loadSchema();
		AuditDb.deleteProcess(KEY);
	}

	@After
	public void cleanUp() throws Exception {
		AuditDb.deleteProcess(KEY);
	}

	/**
	 * Builds the map that addGenerationReceipt takes: the receipt text as UTF-8 bytes, the current
	 * time, and always model version "1".
	 */
	private static Map<String, Object> receipt(String text) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("procID", KEY);
		m.put("modelVersion", "1");
		m.put("receipt", text.getBytes(StandardCharsets.UTF_8));
		m.put("generationTime", new Timestamp(System.currentTimeMillis()));
		return m;
	}

	@Test
	public void generationReceiptIsStoredAndReadBackByKeyAndVersion() throws Exception {
		ProcessAuditJDBCConnection conn = new ProcessAuditJDBCConnection(AuditDb.properties());
		assertTrue(conn.testDBConn());
		assertFalse(conn.generationRecordExists(KEY, "1"));
		conn.addGenerationReceipt(receipt("<receipt>first</receipt>"));
		conn.commit();

		ProcessAuditJDBCConnection reader = new ProcessAuditJDBCConnection(AuditDb.properties());
		assertTrue(reader.generationRecordExists(KEY, "1"));
		assertFalse(reader.generationRecordExists(KEY, "2"));
		assertArrayEquals("<receipt>first</receipt>".getBytes(StandardCharsets.UTF_8), reader.getGenerationReceipt(KEY, "1"));
		assertNull(reader.getGenerationReceipt(KEY, "2"));

		// a second receipt for the same key and version replaces the first
		reader.addGenerationReceipt(receipt("<receipt>second</receipt>"));
		reader.commit();
		// Read through a new connection and the overload that takes only the key.
		assertArrayEquals("<receipt>second</receipt>".getBytes(StandardCharsets.UTF_8),
				new ProcessAuditJDBCConnection(AuditDb.properties()).getGenerationReceipt(KEY));
	}

	@Test
	public void unreachableDatabaseOrWrongUserFailsTheConnectionTest() {
		Properties unreachable = AuditDb.properties();
		// Nothing is expected to listen on port 1, so testDBConn must return false rather than
		// throw.
		unreachable.setProperty("url", "jdbc:postgresql://127.0.0.1:1/test");
		assertFalse(new ProcessAuditJDBCConnection(unreachable).testDBConn());

		Properties wrongUser = AuditDb.properties();
		wrongUser.setProperty("user", "no_such_audit_user");
		wrongUser.setProperty("password", "wrong");
		assertFalse(new ProcessAuditJDBCConnection(wrongUser).testDBConn());
		try {
			// Unlike the no-argument form, this overload takes the properties itself and must
			// throw the SQLException instead of returning false.
			new ProcessAuditJDBCConnection(false, null).testDBConn(wrongUser);
			fail("the connection test with a wrong user must fail");
		} catch (SQLException expected) {
		}
	}
}
