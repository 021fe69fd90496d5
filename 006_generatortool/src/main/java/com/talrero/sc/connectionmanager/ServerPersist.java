package com.talrero.sc.connectionmanager;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps the settings of an Integration Server system in the Eclipse secure storage, one node per
 * system named "IS:host:port" under the connection manager's root node; the password is stored
 * encrypted.
 */
public class ServerPersist {

	private static final String ROOT_NODE = "/com.talrero.sc.connectionmanager"; //$NON-NLS-1$
	private static final String HOST = "host"; //$NON-NLS-1$
	private static final String PORT = "port"; //$NON-NLS-1$
	private static final String USER = "user"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$
	private static final String USE_SSL = "useSSL"; //$NON-NLS-1$

	private ISSystem system;
	private ISecurePreferences node;

	public ServerPersist(ISSystem system) {
		this.system = system;
	}

	/**
	 * For a node already in storage. load then only reads it, as there is no system to store.
	 */
	public ServerPersist(ISecurePreferences node) {
		this.node = node;
	}

	/**
	 * Returns the root node of the stored systems, or null when none has been stored yet.
	 */
	public static ISecurePreferences getSecureStorageNode() {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		// Checked first because node() would create the missing root node.
		if (root == null || !root.nodeExists(ROOT_NODE)) {
			return null;
		}
		return root.node(ROOT_NODE);
	}

	/**
	 * Reads the stored settings into the system. A system that has no stored settings yet gets its
	 * own settings stored.
	 */
	public void load() throws StorageException {
		// Only the system constructor gets here, so system is set. Its node is named e.g.
		// "IS:localhost:5555".
		if (node == null) {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			if (root == null) {
				throw new StorageException(StorageException.NO_SECURE_MODULE, "No secure storage"); //$NON-NLS-1$
			}
			node = root.node(ROOT_NODE).node("IS:" + system.getHost() + ":" + system.getPort()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A node without a host has never been written. The system check keeps a node-built
		// instance from writing.
		if (node.get(HOST, null) == null && system != null) {
			node.put(HOST, system.getHost(), false);
			node.put(PORT, system.getPort(), false);
			node.put(USER, system.getUser(), false);
			node.put(PASSWORD, system.getPassword(), true);
			node.putBoolean(USE_SSL, system.isUseSSL(), false);
			try {
				node.flush();
			} catch (IOException e) {
				throw new StorageException(StorageException.INTERNAL_ERROR, e);
			}
		}
		// Rebuilt from the node, so values already stored win over those passed to the
		// constructor.
		system = new ISSystem(node.get(HOST, null), node.get(PORT, null), node.get(USER, null),
				node.get(PASSWORD, null), node.getBoolean(USE_SSL, false));
	}

	/**
	 * Removes the stored settings of the system.
	 */
	public void remove() {
		if (node != null) {
			// The parent is taken first: the removed node can no longer be used, and flushing the
			// parent persists the removal.
			ISecurePreferences parent = node.parent();
			node.removeNode();
			node = null;
			try {
				parent.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
