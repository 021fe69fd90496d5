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

import com.talrero.stubs.server.StandInServer;

/**
 * The audit-database connection preference page, opened from the preference dialog: a local
 * JDBC connection tested against a database that does not exist and then against the machine's
 * PostgreSQL, and stored with OK; and the JDBC pool of a logical server's Integration Server (the
 * stand-in, started here), tested and stored.
 */
public class DbConnectionPreferenceTest {

	static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

	/** The driver settings that make the scenario set the page to the local PostgreSQL. */
	static Map<String, String> localDb() {
		Map<String, String> settings = new HashMap<>();
		settings.put("driver", "Sybase");
		settings.put("url", URL);
		settings.put("user", "postgres");
		return settings;
	}

	@Test
	public void testsAndStoresLocalJdbcConnection() throws Exception {
		HostLauncher host = new HostLauncher("db-connection-preference");
		Map<String, String> settings = localDb();
		// This database must not exist on the local server; the page's error text is expected to
		// name it.
		settings.put("badUrl", "jdbc:postgresql://127.0.0.1:5432/no_such_audit_db");
		Properties result = host.run("DbConnectionPreferenceScenario", settings);

		assertEquals("Audit Database Connection", result.getProperty("page.label"));
		// the wrong URL: the page shows the database's refusal; the right one: success
		assertTrue(result.getProperty("test.badUrl"), result.getProperty("test.badUrl").contains("no_such_audit_db"));
		assertEquals("Connection to the database succeeded.", result.getProperty("test.url"));

		// what the deployer reads back after OK
		assertEquals("use_local_db_setting", result.getProperty("pref.dbconnection"));
		assertEquals("com.wm.dd.jdbc.sybase.SybaseDriver", result.getProperty("db.driver"));
		assertEquals(URL, result.getProperty("db.url"));
		assertEquals("postgres", result.getProperty("db.user"));
		// The user is also kept in the run's secure storage, which HostLauncher opens with a
		// password file.
		assertEquals("postgres", result.getProperty("secure.user"));

		// and what the workbench wrote to the workspace
		Properties prefs = new Properties();
		// This is the instance-scope preference file of the deployer's bundle under the workspace
		// metadata.
		try (InputStream in = new FileInputStream(new File(host.workspace(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/com.talrero.process.metadatadeployer.prefs"))) {
			prefs.load(in);
		}
		assertEquals("use_local_db_setting", prefs.getProperty("dbconnection"));
		assertEquals("com.wm.dd.jdbc.sybase.SybaseDriver", prefs.getProperty("localJdbcDriverName"));
		assertEquals(URL, prefs.getProperty("localJdbcDriverUrl"));
	}

	@Test
	public void testsAndStoresIntegrationServerPool() throws Exception {
		HostLauncher host = new HostLauncher("db-connection-preference-is");
		Properties serverSettings = new Properties();
		serverSettings.setProperty("port", "0");
		// The server reports this URL as its pool's URL, so the pool test reaches the same local
		// database.
		serverSettings.setProperty("db.url", URL);
		StandInServer server = new StandInServer(serverSettings);
		try {
			// the logical server "Default" is the stand-in Integration Server, whose audit database is the PostgreSQL
			host.defaultLogicalServer(server);
			Map<String, String> settings = new HashMap<>();
			settings.put("mode", "is");
			// "Default" is the name that defaultLogicalServer registers.
			settings.put("logicalServer", "Default");
			Properties result = host.run("DbConnectionPreferenceScenario", settings);

			assertEquals("Connection to the database succeeded.", result.getProperty("test.pool"));
			assertEquals("use_is_db_setting", result.getProperty("pref.dbconnection"));
			assertEquals("Default", result.getProperty("pref.ISLogicalServer"));
			// the pool's settings as the Integration Server gave them ("JDBC SQL" names the SQL Server driver)
			assertEquals("com.wm.dd.jdbc.sqlserver.SQLServerDriver", result.getProperty("db.driver"));
			assertEquals(URL, result.getProperty("db.url"));
			assertEquals("postgres", result.getProperty("db.user"));
			assertEquals("Default", result.getProperty("db.logicalServer"));
			assertEquals("postgres", result.getProperty("secure.user"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void startsWhenTheServerNamesAnUnknownDriver() throws Exception {
		HostLauncher host = new HostLauncher("db-connection-preference-unknown-driver");
		Properties serverSettings = new Properties();
		serverSettings.setProperty("port", "0");
		// The server names a driver the deployer does not map; the test checks only that the
		// workbench still starts and that the local connection still works.
		serverSettings.setProperty("db.driver", "JDBC MySQL");
		StandInServer server = new StandInServer(serverSettings);
		try {
			// on its first start the deployer asks the logical server "Default" for its audit database
			host.defaultLogicalServer(server);
			// No "mode" setting, so the scenario takes the local JDBC path.
			Properties result = host.run("DbConnectionPreferenceScenario", localDb());

			assertEquals("Connection to the database succeeded.", result.getProperty("test.url"));
		} finally {
			server.stop();
		}
	}
}
