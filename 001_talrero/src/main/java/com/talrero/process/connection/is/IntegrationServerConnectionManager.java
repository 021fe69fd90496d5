package com.talrero.process.connection.is;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.is.core.iscomm.server.ServerConnectionManager;

import java.util.HashMap;
import java.util.Properties;

/**
 * The IntegrationServerConnectionManager is in charge of creating, managing
 * and giving out Integration Server clients.
 */
public class IntegrationServerConnectionManager implements IIntegrationServerConnectionManager {

	// One client for each logical server name.
	private HashMap<String, IIntegrationServerClient> clients = new HashMap<String, IIntegrationServerClient>();

	// Mapping of logical server names to physical servers
	private Properties _logicalToPhysicalMapList;

	public IntegrationServerConnectionManager(Properties logicalToPhysicalMapList) {
		_logicalToPhysicalMapList = logicalToPhysicalMapList;
	}

	public Properties getLogicaltoPhysicalMapList() {
		return _logicalToPhysicalMapList;
	}

	/**
	 * In this implementation each call for the same logical server name
	 * returns the same client, created once using createIntegrationServerClient;
	 * other implementations may not guarantee the same.
	 */
	public IIntegrationServerClient getConnectionToIS(String logicalServerName)
			throws IntegrationServerConnectionException {
		{
			// The lookup and insert are not synchronized, so two threads calling at the same time
			// could each create a client.
			IIntegrationServerClient client = clients.get(logicalServerName);
			if (client == null) {
				client = createIntegrationServerClient(logicalServerName, false);
				clients.put(logicalServerName, client);
			}
			return client;
		}
	}

	protected IntegrationServerClient createIntegrationServerClient(String logicalServerName, boolean old)
			throws IntegrationServerConnectionException {

		try {

			ServerConnection serverConnection = getConnectionForLogicalServer(logicalServerName, old);

			// A connection that is present but not connected is treated as a failure, and no
			// client is cached for it.
			if (serverConnection == null || !serverConnection.isConnected()) {
				throw new IntegrationServerConnectionException(Messages
						.getString("IntegrationServerConnectionManager.Error.CannotGetISConnection"));
			}

			return new IntegrationServerClient(serverConnection);

		} catch (IntegrationServerConnectionException ie) {

			throw ie;
		}
	}

	/**
	 * Looks up the physical server mapped to the logical server name and
	 * returns a connection to it. Any exception thrown while getting the
	 * connection is rethrown as an IntegrationServerConnectionException.
	 * 
	 * @param logicalServerName
	 * @return ServerConnection
	 */
	private ServerConnection getConnectionForLogicalServer(String logicalServerName, boolean old)
			throws IntegrationServerConnectionException {

		ServerConnection serverConnection = null;
		String physicalServer = null;

		// An unmapped name gives null here, and getConnectionHostAndPort then throws a
		// NullPointerException outside the try block.
		physicalServer = (String) _logicalToPhysicalMapList.get(logicalServerName);

		String[] connectionParams = getConnectionHostAndPort(physicalServer);

		try {
			// The return value is ignored; only the static getConnection call that follows is
			// used.
			ServerConnectionManager.getConnectionManager();
			serverConnection = ServerConnectionManager.getConnection(connectionParams[0], connectionParams[1]);

			return serverConnection;

		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.toString());
		}
	}

	/**
	 * Splits "host:port" into { host, port }. With more than one colon, the port is the text
	 * between the first and the last colon, so "h:5555:x" gives { "h", "5555" }. Input with no
	 * colon throws StringIndexOutOfBoundsException.
	 */
	public static String[] getConnectionHostAndPort(String physicalServer) {
		String[] connectionParams = new String[2];
		int colonIndex = physicalServer.indexOf(':');
		int index2 = physicalServer.lastIndexOf(':');

		String physicalHostName = physicalServer.substring(0, colonIndex);
		connectionParams[0] = physicalHostName;

		String physicalHostPort = null;

		if (index2 == -1) {
			physicalHostPort = physicalServer.substring(colonIndex + 1, physicalServer.length());
		} else if (index2 != colonIndex) {
			// More than one colon: the port lies between the first and the last one
			physicalHostPort = physicalServer.substring(colonIndex + 1, index2);
		} else {
			physicalHostPort = physicalServer.substring(colonIndex + 1, physicalServer.length());
		}

		connectionParams[1] = physicalHostPort;
		return connectionParams;
	}
}
