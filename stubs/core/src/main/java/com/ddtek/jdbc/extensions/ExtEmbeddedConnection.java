// Stand-in for the vendor's com.ddtek.jdbc.extensions.ExtEmbeddedConnection (not available): the
// interface of embedded-driver connections that must be unlocked before use. No connection here
// implements it, so the unlock branch of the callers is never taken.
package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

public interface ExtEmbeddedConnection {

	void unlock(String key) throws SQLException;
}
