/*
 * Hands out Integration Server clients for logical server names, for both the current servers and
 * the old ones. Current clients come from ProcessEditorUtils on every call. Old clients are built
 * by looking up the logical name in the old logical-to-physical Properties map, parsing the mapped
 * host:port text and opening a ServerConnection. Each old client is cached per logical name in
 * oldClients, so later calls reuse it. The constructor sets both Properties maps once, and their
 * getters return them as given. Any failure to get a usable client surfaces as
 * IntegrationServerConnectionException.
 */
package com.talrero.process.generator.connection;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.is.core.iscomm.server.ServerConnectionManager;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.generator.Messages;
import com.talrero.process.generator.model.ILogicProcessModel;

import java.util.HashMap;
import java.util.Properties;

public class GeneratorConnectionManager implements IGeneratorConnectionManager {
    
    //This map keeps track of connections to the old integration servers
    private HashMap<String, IIntegrationServerClient> oldClients = new HashMap<String, IIntegrationServerClient> ();
    
    /**
     * Maps logical server names to physical "host:port" text for the current servers. It is read
     * when getConnectionForLogicalServer is called with old set to false.
     */
    private Properties _logicalToPhysicalMapList;
    /**
     * The same kind of mapping for the old servers; getConnectionToOldIS resolves names through
     * it.
     */
    private Properties _oldLogicalToPhysicalMapList;
    

    @SuppressWarnings("unused")
    private ILogicProcessModel _logicProcessModel;

    public GeneratorConnectionManager(Properties logicalToPhysicalMapList, Properties oldLogicalToPhysicalMapList)
    {
        _logicalToPhysicalMapList = logicalToPhysicalMapList;
        _oldLogicalToPhysicalMapList = oldLogicalToPhysicalMapList;

    }
    
    public Properties getLogicaltoPhysicalMapList()
    {
        return _logicalToPhysicalMapList;
    }
    
    /**
     * Not cached: each call asks ProcessEditorUtils again, and a null answer becomes
     * IntegrationServerConnectionException.
     */
    public IIntegrationServerClient getConnectionToIS(String logicalServerName) throws IntegrationServerConnectionException
    {
        IIntegrationServerClient client = ProcessEditorUtils.getISClientByLogicalServer(logicalServerName);
        if(client == null) {
            throw new IntegrationServerConnectionException(Messages.getString("GeneratorConnectionManager.Error.CannotGetISConnection"));
        }
        return client;
    }
    
    public Properties getOldLogicaltoPhysicalMapList()
    {
        return _oldLogicalToPhysicalMapList;
    }
    
    public IIntegrationServerClient getConnectionToOldIS(String logicalServerName) throws IntegrationServerConnectionException {
        IIntegrationServerClient client = oldClients.get(logicalServerName);

        // Only a missing entry triggers creation. If creation throws, nothing is put in the cache,
        // so the next call for that name tries again.
        if (client == null) {

            client = createIntegrationServerClient(logicalServerName, true);
            
            //Cache this connection
            oldClients.put(logicalServerName, client);
        }

        return client;
    }
    
    /**
     * With old false the client comes from ProcessEditorUtils, as in getConnectionToIS. With old
     * true a connection is opened through the old mapping and wrapped only if it reports being
     * connected. A null result on either path is turned into the same exception.
     */
    protected IntegrationServerClient createIntegrationServerClient(String logicalServerName, boolean old) throws IntegrationServerConnectionException
    {
        IntegrationServerClient isClient = null;
        try
        {
            if(!old) {
                isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServerName);
            } else {
                ServerConnection connection = getConnectionForLogicalServer(logicalServerName, old);
                if(connection != null && connection.isConnected()) {
                    isClient = new IntegrationServerClient(connection);
                }
            }
            
            if(isClient == null)
            {
                throw new IntegrationServerConnectionException(Messages.getString("GeneratorConnectionManager.Error.CannotGetISConnection"));	
            }
        }
        catch(IntegrationServerConnectionException ie)
        {
           throw ie;
        }
        
        return isClient;
    }

    private ServerConnection getConnectionForLogicalServer(String logicalServerName, boolean old) throws IntegrationServerConnectionException
    {
        ServerConnection connection = null;
        String physicalServer = null;
        if(old)
        {
            physicalServer = (String)_oldLogicalToPhysicalMapList.get(logicalServerName);
        }
        else
        {
            physicalServer = (String)_logicalToPhysicalMapList.get(logicalServerName);	
        }
        
        // The mapped value must be present and contain a colon. This parse runs outside the try,
        // so its exceptions are not wrapped.
        String[] connectionParams = getConnectionHostAndPort(physicalServer);
        try
        {
            // Called ahead of getConnection with its return value ignored. Any exception from
            // either call is rethrown as IntegrationServerConnectionException carrying its
            // toString text.
            ServerConnectionManager.getConnectionManager();
        
            connection = ServerConnectionManager.getConnection(connectionParams[0], connectionParams[1]);
        }
        catch(Exception e)
        {
            throw new IntegrationServerConnectionException(e.toString());
        }

        return connection;
    }

	/**
	 * Splits "host:port" at the first colon: the host is everything before it. The port runs to
	 * the last colon when there is a second one, else to the end of the text. Example: "host:5555"
	 * has its first and last colon at index 4, so it gives ["host", "5555"].
	 */
	public static String[] getConnectionHostAndPort(String physicalServer) {
		String[] connectionParams = new String[2];
		int colonIndex = physicalServer.indexOf(':');
		int index2 = physicalServer.lastIndexOf( ':');

		String physicalHostName = physicalServer.substring(0, colonIndex);
		connectionParams[0] = physicalHostName;
		String physicalHostPort = null;

		if (index2 == -1) {
			physicalHostPort = physicalServer.substring(colonIndex + 1,
					physicalServer.length());
		} else if (index2 != colonIndex) {
			// Two or more colons, e.g. "host:5555:x" with colons at 4 and 9: the port is
			// substring(5, 9) = "5555" and the text after the last colon is dropped.
			physicalHostPort = physicalServer.substring(colonIndex + 1, index2);
		} else {
			physicalHostPort = physicalServer.substring(colonIndex + 1,
					physicalServer.length());
		}
		connectionParams[1] = physicalHostPort;
		return connectionParams;
	}
}
