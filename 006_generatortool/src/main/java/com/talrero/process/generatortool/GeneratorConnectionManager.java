/*
 * Resolves logical Integration Server names to connection specs and hands out
 * IntegrationServerClient objects for them. Both the logical-to-physical map and the client cache
 * are static, so every instance and every static method shares them, and constructing a manager
 * replaces the map for all of them. getConnectionToIS and getISClient reuse one cached client per
 * host and port, while createIntegrationServerClient builds a fresh client and requires the
 * connection to be up. Requests for the old server are answered from the current map.
 */
package com.talrero.process.generatortool;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generatortool.server.ServerConnection;
import com.talrero.process.generatortool.server.ServerConnectionManager;

import java.util.HashMap;
import java.util.Properties;

public class GeneratorConnectionManager implements IGeneratorConnectionManager {
	/**
	 * Keyed by "host:port", for example "srv1:5555"; getISClient adds entries and nothing here
	 * removes them, though setClients can swap the whole map.
	 */
	private static HashMap<String,IIntegrationServerClient> clients = new HashMap<String, IIntegrationServerClient>();
	private HashMap<String, IIntegrationServerClient> oldClients = new HashMap<String, IIntegrationServerClient>();
	private static Properties _logicalToPhysicalMapList;
	private Properties _oldLogicalToPhysicalMapList;
	private ILogicProcessModel _logicProcessModel;


	
	public GeneratorConnectionManager(Properties _logicalToPhysicalMapList) {

		GeneratorConnectionManager._logicalToPhysicalMapList = _logicalToPhysicalMapList;
	}
	
	public Properties getLogicaltoPhysicalMapList()
	{
		return _logicalToPhysicalMapList;
		
	}

	@Override
	public IIntegrationServerClient getConnectionToIS(String logicalServerName)
			throws IntegrationServerConnectionException {
		if(_logicalToPhysicalMapList == null ){
			return null;
		}
		// Map values must be ISConnectionSpec objects, not strings. An unknown name yields a null
		// spec, so getISClient fails when reading its host. The catch turns that, like any other
		// failure, into a null return.
		ISConnectionSpec serverInfo = (ISConnectionSpec) _logicalToPhysicalMapList.get(logicalServerName);
		try {
			return getISClient(serverInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	
	/**
	 * Looks up the cache first and only opens a connection on a miss. Exceptions from
	 * ServerConnectionManager propagate to the caller, and unlike createIntegrationServerClient
	 * the connection state is not checked before caching.
	 */
	public static IIntegrationServerClient getISClient(ISConnectionSpec serverInfo) throws Exception{
		// clients are cached per host:port
		String key = serverInfo.getHost()+":"+serverInfo.getPort();
		IIntegrationServerClient client = getClients().get(key);
		if (client==null){
			ServerConnection serverConnection = ServerConnectionManager.getConnection(serverInfo);		
				client = new IntegrationServerClient(serverConnection);
				getClients().put(key, client);
		}
		return client;
	}
	
	public Properties getOldLogicaltoPhysicalMapList()
	{
		return _oldLogicalToPhysicalMapList;
		
	}

	public IIntegrationServerClient getConnectionToOldIS(String logicalServerName)
			throws IntegrationServerConnectionException {
		// old-server connections are not handled separately; the current mapping is used
		 return getConnectionToIS(logicalServerName);
	}
	
	
	
	public static IIntegrationServerClient createIntegrationServerClient(String logicalServerName,boolean old) throws IntegrationServerConnectionException {
		//server name is the logical name, need to be translated to the physical name
		
		ISConnectionSpec serverInfo = (ISConnectionSpec) _logicalToPhysicalMapList.get(logicalServerName);
		// The not-connected exception is thrown inside the try, so the catch rewraps it and the
		// final message becomes that exception's toString text.
		try {
			ServerConnection serverConnection = ServerConnectionManager.getConnection(serverInfo);
			if (serverConnection == null || !serverConnection.isConnected())
				throw new IntegrationServerConnectionException(com.talrero.process.generator.Messages
					.getString("GeneratorConnectionManager.Error.CannotGetISConnection"));
			return new IntegrationServerClient(serverConnection);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.toString());
		}
	}

	private static ServerConnection getConnectionForLogicalServer(String logicalServerName, boolean old)
			throws IntegrationServerConnectionException {
		ServerConnection serverConnection = null;
		String physicalServer = null;
		//server name is the logical name, need to be translated to the physical name
		
		ISConnectionSpec serverInfo = (ISConnectionSpec) _logicalToPhysicalMapList.get(logicalServerName);
		
		
		
		try {

				serverConnection = ServerConnectionManager.getConnection(serverInfo);
			
			return serverConnection;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.toString());
		}
	}

	/**
	 * Expects at least one colon, since substring(0, -1) throws otherwise. For "srv1:5555" both
	 * indexes are 4, giving {"srv1", "5555"}; for "srv1:5555:x" the port is the text between the
	 * first and last colon, "5555".
	 */
	public static String[] getConnectionHostAndPort(String physicalServer) {
		
		String[] connectionParams =  new String[2];
		
		int colonIndex = physicalServer.indexOf(':');
		int lastColonIndex = physicalServer.lastIndexOf(':');
		
		String physicalHostName = physicalServer.substring(0, colonIndex);
		
		connectionParams[0] = physicalHostName;
		
		String physicalHostPort = null;
		
		if(lastColonIndex == -1) {
			physicalHostPort = physicalServer.substring(colonIndex + 1,
					physicalServer.length());
		}
		// with more than one colon, the port is taken between the first and the last colon
		else if(lastColonIndex != colonIndex) {
			physicalHostPort = physicalServer.substring(colonIndex + 1,
					lastColonIndex);
		}
		else {
			physicalHostPort = physicalServer.substring(colonIndex + 1,
					physicalServer.length());
		}
		
		connectionParams[1] = physicalHostPort;
		
		return connectionParams;
		
	}

	public static void setClients(
			HashMap<String,IIntegrationServerClient> clients) {
		GeneratorConnectionManager.clients = clients;
	}

	public static HashMap<String,IIntegrationServerClient> getClients() {
		return clients;
	}

}
