package com.talrero.process.db.common;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps the audit database user and password of one connection choice ("use_local_db_setting",
 * "use_is_db_setting") in the Eclipse secure storage; the password is stored encrypted.
 */
public class DbParamsPersist {

	private static final String ROOT_NODE = "/com.talrero.process.db.common"; //$NON-NLS-1$
	private static final String USER = "user"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$

	private String choice;
	private String user;
	private String password;

	public DbParamsPersist(String choice, String user, String password) {
		this.choice = choice;
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores user and password under the connection choice; a failure is only printed.
	 */
	public void storePassword() {
		try {
			// node() creates missing nodes. Any failure, no secure storage included, is printed
			// and nothing is stored.
			ISecurePreferences node = SecurePreferencesFactory.getDefault().node(ROOT_NODE).node(choice);
			node.put(USER, user, false);
			node.put(PASSWORD, password, true);
			node.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored user and password of the connection choice, or null when none are stored.
	 */
	public static DbParamsPersist getPassManDbConnParams(String choice) throws IOException {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		// The full path is checked first so a lookup never creates the node.
		if (root == null || !root.nodeExists(ROOT_NODE + "/" + choice)) { //$NON-NLS-1$
			return null;
		}
		ISecurePreferences node = root.node(ROOT_NODE).node(choice);
		try {
			// A key never stored reads as null. A password that cannot be decrypted ends as an
			// IOException.
			return new DbParamsPersist(choice, node.get(USER, null), node.get(PASSWORD, null));
		} catch (StorageException e) {
			throw new IOException(e);
		}
	}
}
