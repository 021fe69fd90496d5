// Stand-in for the vendor's DB2 JDBC driver class com.wm.dd.jdbc.db2.DB2Driver (not available): a
// java.sql.Driver that hands every connection on to the PostgreSQL JDBC driver for the URL it is given.
package com.wm.dd.jdbc.db2;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Takes only jdbc:postgresql: URLs, and loading its parent also registers the plain PostgreSQL
 * driver; the real driver does neither.
 */
public class DB2Driver extends org.postgresql.Driver {

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
