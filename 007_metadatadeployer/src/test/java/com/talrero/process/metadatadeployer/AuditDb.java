/*
 * Test helper for the audit database: builds connection properties from system properties with
 * defaults, loads the schema script, opens connections, deletes one process key's rows from the
 * process tables and reads query results back as strings. Each helper opens and closes its own
 * connection, so calls share no state.
 */
package com.talrero.process.metadatadeployer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The audit database of the tests: the PostgreSQL at 127.0.0.1:5432/test (system property
 * auditdb.url overrides), reached through the stand-in SQL Server driver as the code does.
 */
class AuditDb {

	/**
	 * Read once when the class loads, so auditdb.url must be set before AuditDb is first used.
	 */
	static final String URL = System.getProperty("auditdb.url", "jdbc:postgresql://127.0.0.1:5432/test");

	/**
	 * A fresh Properties on each call, so a test may change url or user on its copy; connect()
	 * hands the whole set to DriverManager.
	 */
	static Properties properties() {
		Properties p = new Properties();
		p.setProperty("driver", "com.wm.dd.jdbc.sqlserver.SQLServerDriver");
		p.setProperty("url", URL);
		p.setProperty("user", System.getProperty("auditdb.user", "postgres"));
		p.setProperty("password", System.getProperty("auditdb.password", ""));
		return p;
	}

	/** Loads the shipped schema (idempotent). */
	static void loadSchema() throws Exception {
		try (InputStream in = AuditDb.class.getResourceAsStream("db/processaudit-postgresql.sql");
				Connection c = connect(); Statement s = c.createStatement()) {
			s.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static Connection connect() throws Exception {
		Properties p = properties();
		return DriverManager.getConnection(p.getProperty("url"), p);
	}

	static void deleteProcess(String key) throws Exception {
		try (Connection c = connect()) {
			for (String table : new String[] { "WMPROCESSDEFINITION", "WMPROCESSIMAGE", "WMSTEPDEFINITION",
					"WMSTEPTRANSITIONDEFINITION", "WMCUSTOMFIELDDEFINITION", "WMSTAGEDEFINITION", "WMGENERATIONRECEIPT" }) {
				// The table name comes from the fixed list above; the key goes through a bind
				// parameter.
				try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE PROCESSKEY = ?")) {
					ps.setString(1, key);
					ps.executeUpdate();
				}
			}
		}
	}

	/** The values of the given columns, joined with '|', one entry per row. */
	static List<String> rows(String sql, String key, String... columns) throws Exception {
		List<String> result = new ArrayList<String>();
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			// The first placeholder of sql receives the key.
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					StringBuilder b = new StringBuilder();
					for (String col : columns) {
						// A separator goes in once text is present, e.g. columns A,B holding 1 and
						// x give "1|x"; a SQL NULL appears as "null".
						b.append(b.length() > 0 ? "|" : "").append(rs.getString(col));
					}
					result.add(b.toString());
				}
			}
		}
		return result;
	}
}
