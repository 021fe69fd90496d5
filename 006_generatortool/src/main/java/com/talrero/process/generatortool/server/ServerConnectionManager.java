/*
 * Keeps one shared manager that tracks IS server connections in a static table keyed by strings, a
 * separate name-to-connection map, and a list of change listeners. Callers get the manager through
 * getInstance or getConnectionManager, which also configure log4j once and may start the static
 * connection-cleanup thread from the constructor. Connections enter the table through add,
 * getISConnection or getConnection(ISConnectionSpec), and leave through remove, removeConnection
 * or closeServerConnectionManager. The table and the cleanup thread are static, so they outlive
 * any one instance until closeServerConnectionManager clears the table and drops both the cleanup
 * thread and the instance.
 */
package com.talrero.process.generatortool.server;

import com.softwareag.is.core.iscomm.server.IServerConnection;
import com.talrero.core.util.ILogger;
import com.talrero.core.util.Logger;
import com.talrero.process.generatortool.ISConnectionSpec;
import com.talrero.sc.connectionmanager.ConnectionCleanup;
import com.talrero.sc.connectionmanager.ISSystem;
import com.talrero.sc.connectionmanager.ServerPersist;
import com.wm.app.b2b.client.ServiceException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;

public class ServerConnectionManager
{

	private static ServerConnectionManager instance;

	private static boolean log4jConfigured = false;

	protected static final String COLON=":";
	
	/*
	 * Singleton ServerConnectionManager which provides access to the ServerConnection
	 * instances
	 */
    public static ServerConnectionManager getInstance()
    {
    	// Delegates to getConnectionManager, so both entry points share the same lock and the same
    	// instance.
    	return getConnectionManager();
    }
	
	/**
	 * Creates the single shared instance on first call under a class lock, so concurrent callers
	 * get the same object; log4j basic configuration runs once, under the lock.
	 */
	public static ServerConnectionManager getConnectionManager()
	{	
		synchronized (ServerConnectionManager.class) 
		{
			if (!log4jConfigured)
			{
				// log4jConfigured is never reset, so basic configuration runs once per class load,
				// even after closeServerConnectionManager clears the instance and a new one is
				// built.
				BasicConfigurator.configure();
				log4jConfigured = true;
			}
			if (instance == null)
			{
				instance = new ServerConnectionManager();
			}
		}
	
		return instance;
	}
 
	/**
	 * Protected, so outside the package instances come from getConnectionManager or a subclass.
	 */
	protected ServerConnectionManager() 
	{
		/* start the connection cleanup timer */
		 if(connectionCleanup == null) {
		 	// The interval comes from the message bundle as text; Integer.valueOf throws
		 	// NumberFormatException if it is not a whole number, and the constructor then fails.
		 	String cleanupStr = 
		 	
				com.talrero.sc.connectionmanager.Messages.getString("NXL.ConnMgr.ConnectionManager.ConnectionCleanupInterval");
		 	int cleanupInterval = Integer.valueOf(cleanupStr);
		 	// A zero or negative interval leaves connectionCleanup null, so no cleanup thread runs
		 	// and closeServerConnectionManager skips the interrupt.
		 	if (cleanupInterval > 0) {
		 		connectionCleanup = new ConnectionCleanup();
		 		connectionCleanup.start();
		 	}		 		
		 }	
  		
		if (connectionTable == null || connectionTable.size() <=0) {
			Boolean firstTime = Boolean.valueOf(true);
		 }
	}

	/*******************************************************
	 *  Instance Methods for ServerConnectionManager
	 *******************************************************/ 
	
	/* internal map containing the active server connections */
  	private static Map<String, ServerConnection> connectionTable = new 
  		HashMap<String, ServerConnection>();

  	/* Server Names */
  	private HashMap<String, ServerConnection> gServerNames = new HashMap<String, ServerConnection>();

  	/* Server Broker  Connections */
  	private Hashtable gServerBrokerConnection = new Hashtable();
  	
  	/* Server Broker Configurations */
  	private Hashtable gServerBrokerConfigured = new Hashtable();
  	
    protected static final String IS_TYPE = "IS"; //$NON-NLS-1$
    
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static boolean debugging = false;
	
    public static final String KEY_LOCALHOST = "localhost"; //$NON-NLS-1$
	 
    /**
     * Static and checked for null in the constructor, so one cleanup thread serves all instances
     * until closeServerConnectionManager clears it.
     */
    protected static  ConnectionCleanup connectionCleanup;
    
	/* create a server connection (not connected yet) */
    public IServerConnection createServerConnection(String host, String port, String uid, String pass) {
        // Defaults to plain, non-SSL transport; like the five-argument form, the result is not
        // added to the connection table.
        return createServerConnection(host, port, uid, pass, false);
    }
    
    public IServerConnection createServerConnection(String host, String port, String uid, String pass, boolean ssl) {
        ServerConnection conn = new ServerConnection(host, port, uid, pass, ssl);
        return conn;
    }
    
  	/**
  	 * Return the server connection registered under the given name.
  	 */
  	public IServerConnection getServerByName(String name) {
  		// Returns null for a name that was never registered or has been removed.
  		return (IServerConnection) gServerNames.get(name);
  	}
  	
    public static void add(ServerConnection aServer) {
        connectionTable.containsKey(getKey(aServer.getHost()));
        // Keys by getKey(host), which gives "IS:" plus the host. A second connection to the same
        // host replaces the first entry, whatever its port.
        connectionTable.put(getKey(aServer.getHost()), aServer);
    }

	public void addName(ServerConnection aServer, String name) {
		gServerNames.put(name, aServer);
        
	}

    public void remove(IServerConnection servFacade) {
		connectionTable.remove(
			  getKey(servFacade.getHost()));
		// Also removes the connection by value, which drops it even when it was stored under
		// another key form, such as the host:port key that getConnection(ISConnectionSpec) uses.
		connectionTable.values().remove(servFacade);
		removeAllNamesForConnection((ServerConnection)servFacade);
  		// The broker tables are keyed by the bare host, unlike connectionTable.
  		gServerBrokerConnection.remove(servFacade.getHost());
  		gServerBrokerConfigured.remove(servFacade.getHost());
  	} 
    
	/**
	  * Remove a server connection by name.
	  * Nothing occurs if the name does not exist.
	  */
	public void removeName(String serverName) {
		gServerNames.remove(serverName);
	}
	
	/**
	 * Compares by identity, so one connection registered as "a" and "b" counts 2, while an equal
	 * but separate object counts 0.
	 */
	public int countNamedServers(ServerConnection conn){
		int count = 0;
		Iterator iter = gServerNames.values().iterator();
        while (iter.hasNext()) {
            ServerConnection connection = (ServerConnection) iter.next();
            if(conn == connection )
            	count ++;
        }
		return count;
	}
             
	/**
	  * Remove all the names for a server connection
	 */
	public void removeAllNamesForConnection(ServerConnection conn) {
		synchronized (gServerNames) {
	        // Removing through the iterator avoids the ConcurrentModificationException that a
	        // direct map removal during iteration would raise.
	        Iterator iter = gServerNames.values().iterator();
	        while (iter.hasNext()) {
	            ServerConnection connection = (ServerConnection) iter.next();
	            if(conn == connection )
	            	iter.remove();
	        }
		}
	}
     
  	//used to return instantiated IS connections
	public ServerConnection[] getServerConnections() {
		// An empty table yields a zero-length array rather than null.
		if (connectionTable == null || connectionTable.isEmpty())
        	return new ServerConnection[0];
		
        ServerConnection[] conns = new ServerConnection[connectionTable.size()];
        int i = 0;
        // Copies into a new array in HashMap iteration order, which has no defined sequence.
        Iterator iter = connectionTable.values().iterator();
        while (iter.hasNext()) {
            conns[i] = (ServerConnection)iter.next();
            i++;
        }

        return conns;
	}
	
    private static ServerConnection getISConnection(String host, String port, String user, String password, boolean useSSL) throws ServiceException {
    	String hostPort = host + COLON + port;
        ServerConnection conn = new ServerConnection(host, port, user, password, useSSL);
        // The connection is registered before its persisted settings load, so it stays in the
        // table even when loading fails.
        add(conn);
        ServerPersist serverPersist = new ServerPersist(new ISSystem(host, port, user, password, useSSL));
        try {
            serverPersist.load();
        } catch (StorageException ioException) {
            ILogger logger = Logger.getInstance();
            String format = com.talrero.sc.connectionmanager.Messages.getString("ConnMgr.ErrorLoadingConfigFile");
            String msg = MessageFormat.format(format, host, ioException.getMessage());
            logger.log(msg, ioException);
            logger.error(msg);
            
            // On a storage error the persisted entry is logged and deleted, and the unloaded
            // connection is still returned.
            serverPersist.remove();
        }
        return conn;
    }
    
    protected static String getKey(ISSystem system) {
        // Builds keys such as "IS:myhost:5555", the form that removeConnection looks up.
        return getSystemType(system)+ COLON + system.getHost() + COLON + system.getPort();
    }
    private static String getKey(String hostport) {
        return IS_TYPE + COLON + hostport;        
    }
    
    protected static String getSystemType(ISSystem system) {
        String type = null;
        // Every system is treated as IS.
        type = IS_TYPE;
        return type;
    }
    
	
    
/**
 * Wraps each secure-storage child node whose name starts with the type and a colon. For serverType
 * "IS", "IS:abc" matches but "ISX:abc" does not. Returns an empty list when the storage root is
 * absent.
 */
public ArrayList<ServerPersist> getPassManServers(String serverType) throws StorageException {
    ArrayList<ServerPersist> mappedServers = new ArrayList<ServerPersist>();

    ISecurePreferences esbRoot = ServerPersist.getSecureStorageNode();
    if (esbRoot != null) // if node is non-existent just ignore
    {
        String handles[] = esbRoot.childrenNames();
        for (int i = 0; i < handles.length; i++) {
            String handle = handles[i];
            if (handle.startsWith(serverType + COLON)) {
                ISecurePreferences node = esbRoot.node(handle);
                ServerPersist serverPersistTemp = new ServerPersist(node);
                mappedServers.add(serverPersistTemp);
            }
        }
    }
    return mappedServers;
}

public void closeServerConnectionManager() {
    // the cleanup thread is only started when a positive interval is configured
    if (connectionCleanup != null)
        connectionCleanup.interrupt();
    // Only connectionTable is cleared; the name map, the broker tables and the listeners stay on
    // the dropped instance.
    removeAllConnections();
    connectionCleanup = null;
    // Clearing instance makes the next getConnectionManager build a fresh manager, whose
    // constructor starts a new cleanup thread because connectionCleanup is now null.
    instance = null;
}

private void removeAllConnections() {
    connectionTable.clear();
}


public void removeStaleConnections(int staleTime) {
}

protected static void removeConnection(ISSystem system) {
    String key = getKey(system);
    connectionTable.remove(key);
}


    /**
     * Always builds a new connection with the Messages login values and never adds it to the
     * table. A failed connect is printed, and the unconnected object is still returned.
     */
    public static ServerConnection getConnection(String hostname,String port)  {

    	ServerConnection svrCon = 	new ServerConnection(hostname, 
    			port, Messages.NXL_ServerConnection_Administrator, Messages.NXL_ServerConnection_manage, false);
    	try {
			svrCon.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return svrCon;
    }

    /*server connection events */
    
	private final List<IServerConnectionEventListener> listeners = new ArrayList<IServerConnectionEventListener>();
	
	/**
	 * Event fired when a server connection changes. It carries the affected
	 * connection and the event type.
	 */
	public static class ServerConnectionEvent  {
		/**
		 * CHANGE is the only event type; every constructor call sets it.
		 */
		public static final int CHANGE = 0x1;
		
		private int eventType = 0;
		private ServerConnection eventObject = null;
		
		public ServerConnectionEvent(ServerConnection object) {
			eventType = CHANGE;
			eventObject = object;
		}
		
		public int getEventType() {
			return eventType;
		}
		
		public ServerConnection getEventObject() {
			return eventObject;
		}
				
	}
	
	/**
	 * Listener interface for server connection events.
	 */
	public interface IServerConnectionEventListener {
		/**
		 * Event handler method
		 * @param element
		 */
		public void onServerConnectionEvent( ServerConnectionEvent element );
	}
	
	
	/**
	 * &nbsp;[public] notifyListeners<br>
	 *
	 * This method notifies all registered listeners of a ServerConnectionEvent.
	 * 
	 * @param	element - the event object
	 */
	public void notifyListeners(  ServerConnectionEvent element ) {
		
		// Calls handlers in registration order on the caller's thread; an exception from one
		// handler stops the rest.
		for ( int x=0; x<listeners.size(); x++){
			IServerConnectionEventListener eventHandler = 
				listeners.get(x);
			eventHandler.onServerConnectionEvent( element );
		}
	}
	 
	/**
	 * &nbsp;[public] addServerConnectionEventListener<br>
	 * 
	 * Add a listener (once) to the listener list
	 *
	 * @param aListener
	 */
	public void addServerConnectionEventListener(IServerConnectionEventListener aListener) {
		synchronized (listeners) {
			// Null listeners are ignored, and contains uses equals, so a listener already in the
			// list is not added twice.
			if (null != aListener) {
				if (!listeners.contains(aListener)) {
					listeners.add(aListener);
				}
			}
		}
	}

	/**
	 * &nbsp;[public] removeServerConnectionEventListener<br>
	 * 
	 * Removes a listener from the listener list.
	 *
	 * @param aListener
	 */
	public void removeServerConnectionEventListener(	IServerConnectionEventListener aListener) {
		synchronized (listeners) {
			listeners.remove(aListener);
		}
	}

    /****************************************************
     *   Connect to the server
     ****************************************************/
    public static ServerConnection getConnection(ISConnectionSpec serverInfo) throws Exception {
        
    	// A null spec returns null without touching the table.
    	if (serverInfo == null)
    		return null;
    	
        ServerConnection svrCon = null;
    
    	// The key is host:port, for example "srv:5555", with no "IS:" prefix, so it matches
    	// entries stored by this method rather than those stored by add.
    	String key = serverInfo.getHost() + ":" //$NON-NLS-1$
    	+ serverInfo.getPort();
    	if (connectionTable != null)
    			svrCon = connectionTable.get(key);
    	if (svrCon == null)  {
    		svrCon = 	new ServerConnection(serverInfo.getHost(), 
    		    			serverInfo.getPort(), serverInfo.getUser(), 
    		    					serverInfo.getPwd(), serverInfo.isUseSSL());
    		// A new connection is stored before it connects, so it stays in the table even if
    		// connect throws.
    		connectionTable.put(key, svrCon);	
    	}

    	try 
    	{
    		// Runs for reused connections too, so every call tries to connect again.
    		svrCon.connect();
    	} 
    	catch (Exception e) 
    	{
    		/* log and rethrow */
    		e.printStackTrace();
    		throw e;
    	}
    	
    	return svrCon;

 }
}
