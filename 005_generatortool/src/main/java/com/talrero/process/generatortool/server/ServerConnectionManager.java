package com.talrero.process.generatortool.server;

import com.softwareag.is.core.iscomm.server.IServerConnection;
import com.talrero.core.util.ILogger;
import com.talrero.core.util.Logger;
import com.talrero.process.generatortool.ISConnectionSpec;
import com.talrero.sc.connectionmanager.ConnectionCleanup;
import com.talrero.sc.connectionmanager.ISSystem;
import com.talrero.sc.connectionmanager.Messages;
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

/**
 * Manage a table of server connections and provide connections to the UI.
 *
 */
public class ServerConnectionManager   {
    /** The singleton instance. */
    private static ServerConnectionManager instance = null;
    /** Separator used in keys. */
    protected static final String COLON = ":"; //$NON-NLS-1$
    /** The key for the domain specific local host. */
    public static final String KEY_LOCALHOST = "localhost"; //$NON-NLS-1$
    /** Turn on debugging within this class. */
    private static boolean debugging = false;
    /** Instance of the connection cleanup thread. */
    protected static ConnectionCleanup connectionCleanup = null;

    /**
     * Get the singleton instance.
     */
    public static ServerConnectionManager getInstance() {
        return getConnectionManager();
    }

    /**
     * Get the instance.
     *
     * @return server connection manager.
     */
    public static ServerConnectionManager getConnectionManager() {
        // BasicConfigurator.configure() runs only when the instance is created, so lookups do not
        // add further log4j appender configurations.

        // Locking on the class object makes creation happen once per lifetime of the instance;
        // closeServerConnectionManager sets instance back to null without taking this lock, and
        // the next call then builds a new manager.
        synchronized (ServerConnectionManager.class) {
            if (null == instance) {
                BasicConfigurator.configure();
                instance = new ServerConnectionManager();
            }
        }
        return instance;
    }

    /**
     * Constructor. Starts the connection cleanup thread if a cleanup interval is configured.
     */
    protected ServerConnectionManager() {
        // connectionCleanup is static, so a second manager built after a close reuses the running
        // thread unless close nulled it first.
        if (connectionCleanup == null) {
            final String cleanupStr = Messages
                    .getString("NXL.ConnMgr.ConnectionManager.ConnectionCleanupInterval"); //$NON-NLS-1$
            // Integer.valueOf throws NumberFormatException if the configured interval is not a
            // whole number, and the constructor then fails; zero or a negative value means no
            // cleanup thread is started.
            int cleanupInterval = Integer.valueOf(cleanupStr);
            if (cleanupInterval > 0) {
                connectionCleanup = new ConnectionCleanup();
                // start the cleanup thread.
                connectionCleanup.start();
            }
        }

        if (connectionTable != null && connectionTable.size() <= 0) {
        }
    }

    /** Table of current server connections to the Integrated Servers. */
    private static Map<String, com.talrero.process.generatortool.server.ServerConnection> connectionTable;
    static {
        // The table is static and shared by every manager instance, so closing one manager and
        // creating another keeps no entries only because removeAllConnections clears it.
        connectionTable = new HashMap
                <String, com.talrero.process.generatortool.server.ServerConnection>();
    }

    /** Table of current server connections by name. (host for web). */
    private HashMap<String, ServerConnection> gServerNames = new HashMap<String, ServerConnection>();

    private Hashtable gServerBrokerConnection = new Hashtable();
    private Hashtable gServerBrokerConfigured = new Hashtable();

    /** Type of connection */
    protected static final String IS_TYPE = "IS"; //$NON-NLS-1$

    /**
     * String that contains nothing.
     */
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Create a new server connection.
     *
     * @param host
     *            The host of the Integration Server.
     * @param port
     *            The port of the Integration Server.
     * @param uid
     *            The user id to use with the server.
     * @param pass
     *            The password.
     */
    public IServerConnection createServerConnection(String host, String port, String uid,
            String pass) {
        return createServerConnection(host, port, uid, pass, false);
    }

    /**
     * Create a new server connection.
     *
     * @param host
     *            The host of the Integration Server.
     * @param port
     *            The port of the Integration Server.
     * @param uid
     *            The user id to use with the server.
     * @param pass
     *            The password.
     * @param ssl
     *            True to use SSL to the server.
     */
    public IServerConnection createServerConnection(String host, String port, String uid,
            String pass, boolean ssl) {
        ServerConnection conn = new ServerConnection(host, port, uid, pass, ssl);

        return conn;
    }

    /**
     * Get the server with the given name.
     *
     * @param name
     *            The server name.
     * @return The ServerConnection.
     */
    public IServerConnection getServerByName(String name) {
        return gServerNames.get(name);
    }

    /**
     * Add a server connection to the list of servers.
     */
    public static void add(ServerConnection aServer) {
        // Keys here take the form "IS:" + host, for example "IS:myhost";
        // getConnection(ISConnectionSpec) stores under "host:port" with no type prefix, so the two
        // paths do not find each other's entries.
        if (connectionTable.containsKey(getKey(aServer.getHost()))) {
        }
        // A second server with the same host replaces the first entry in the table.
        connectionTable.put(getKey(aServer.getHost()), aServer);
    }

    public void addName(ServerConnection aServer, String name) {
        gServerNames.put(name, aServer);
    }

    /**
     * Remove a server connection from the list.
     *
     * @param servFacade
     *            The server connection to delete.
     */
    public void remove(IServerConnection servFacade) {
        connectionTable.remove(getKey(servFacade.getHost()));
        connectionTable.values().remove(servFacade);
        // The cast requires the argument to be a ServerConnection; any other IServerConnection
        // fails here with ClassCastException after it has already been removed from the table.
        removeAllNamesForConnection((ServerConnection) servFacade);

        // remove connections to brokers used by the server
        this.gServerBrokerConnection.remove(servFacade.getHost());
        // The broker tables are keyed by the bare host, not by the "IS:" key used for
        // connectionTable.
        this.gServerBrokerConfigured.remove(servFacade.getHost());
    }

    /**
     * Remove this server name from the list.
     *
     * @param serverName
     *            Name to remove from the list.
     */
    public void removeName(String serverName) {
        gServerNames.remove(serverName);
    }

    /**
     * Count how many named servers point at this connection.
     *
     * @param conn
     *            The server connection to count.
     */
    public int countNamedServers(ServerConnection conn) {
        int count = 0;
        Iterator iter = gServerNames.values().iterator();

        while (iter.hasNext()) {
            ServerConnection connection = (ServerConnection) iter.next();
            // Matching uses identity, not equals, so a different object with the same host and
            // port is not counted.
            if (conn == connection) {
                count++;
            }
        }
        return count;
    }

    /**
     * Remove all named servers that point to the server connection.
     *
     * @param conn
     *            The server connection to remove.
     */
    public void removeAllNamesForConnection(ServerConnection conn) {
        // Removing through the iterator is the only way to delete entries while walking the map
        // without a ConcurrentModificationException; the lock covers only this method, and addName
        // and removeName do not take it.
        synchronized (gServerNames) {
            Iterator iter = gServerNames.values().iterator();

            while (iter.hasNext()) {
                ServerConnection connection = (ServerConnection) iter.next();
                if (conn == connection) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Get the server connections in an array.
     *
     * @return The array of ServerConnection objects.
     */
    public ServerConnection[] getServerConnections() {
        // Returns an empty array rather than null, so callers can loop over the result without a
        // check.
        if (connectionTable == null || connectionTable.isEmpty()) {
            return new ServerConnection[0];
        } else {
            ServerConnection[] conns = new ServerConnection[connectionTable.size()];
            int i = 0;
            Iterator iter = connectionTable.values().iterator();
            while (iter.hasNext()) {
                conns[i] = (ServerConnection) iter.next();
                i++;
            }
            return conns;
        }
    }

    /**
     * Creates a new IS connection, adds it to the table and loads its persisted settings.
     *
     * @param host
     *            The host of the Integration Server.
     * @param port
     *            The port of the Integration Server.
     * @return {@link ServerConnection}
     * @throws ServiceException
     *             If the Integration Server is not available.
     */
    private static ServerConnection getISConnection(final String host, final String port,
            final String user, final String password, final boolean useSSL)
            throws ServiceException {
        // This name is built but not used further in this method.
        String isServerName = new StringBuilder(String.valueOf(host)).append(COLON).append(port).toString();

        // create and register the IS connection
        ServerConnection conn = new ServerConnection(host, port, user, password, useSSL);
        // The connection is registered before the persisted settings load, so it stays in the
        // table even when the load fails.
        add(conn);
        ServerPersist serverPersist = new ServerPersist(new ISSystem(host, port, user, password,
                useSSL));
        try {
            serverPersist.load();
        } catch (StorageException ioException) {
            // log the exception, but continue
            final ILogger logger = Logger.getInstance();
            // Both log calls below record the same message, first with the stack trace and then as
            // an error line.
            final String format = Messages.getString("ConnMgr.ErrorLoadingConfigFile"); //$NON-NLS-1$
            final String msg = MessageFormat.format(format, host, ioException.getMessage());
            logger.log(msg, ioException);
            logger.error(msg);

            // clear the server information
            serverPersist.remove();
        }

        return conn;
    }

    /**
     * Build the key for the system.
     *
     * @return key = systemtype : host : port
     */
    protected static String getKey(ISSystem system) {
        // For host "h" and port "5555" the key is "IS:h:5555".
        return new StringBuilder(getSystemType(system)).append(COLON).append(system.getHost())
                .append(COLON).append(system.getPort()).toString();
    }

    /**
     * Build the key
     *
     * @return key = systemType : hostport
     */
    private static String getKey(String hostport) {
        return new StringBuilder(IS_TYPE).append(COLON).append(hostport).toString();
    }

    /**
     * Get the type of system.
     *
     * @param system
     *            - The server.
     * @return IS_TYPE.
     */
    protected static String getSystemType(ISSystem system) {
        String type = null;

        type = IS_TYPE;

        return type;
    }

    /**
     * Retrieve all persisted servers of the given type.
     *
     * @param serverType
     *            Specifies what type of servers to return. Could be Integration Server.
     */
    public ArrayList<ServerPersist> getPassManServers(final String serverType)
            throws StorageException {
        ISecurePreferences esbRoot = null;
        String[] handles = null;
        ArrayList<ServerPersist> mappedServers = new ArrayList<ServerPersist>();

        esbRoot = ServerPersist.getSecureStorageNode();
        if (esbRoot != null) {
            // get all persisted servers
            handles = esbRoot.childrenNames();

            // collect the servers whose handle starts with the type
            for (int i = 0; i < handles.length; i++) {
                final String handle = handles[i];
                // Only handles with the prefix serverType + ":" match, for example "IS:"; a null
                // type becomes the text "null:".
                if (handle.startsWith(new StringBuilder(String.valueOf(serverType)).append(COLON).toString())) {
                    ISecurePreferences node = esbRoot.node(handle);
                    ServerPersist serverPersistTemp = new ServerPersist(node);
                    mappedServers.add(serverPersistTemp);
                }
            }
            return mappedServers;
        } else {
            // With no secure storage node the result is an empty list, never null.
            return mappedServers;
        }
    }

    public void closeServerConnectionManager() {
        // stop the cleanup thread.
        if (connectionCleanup != null) {
            // interrupt only signals the cleanup thread; this method does not wait for it to end.
            connectionCleanup.interrupt();
        }

        removeAllConnections();

        connectionCleanup = null;
        // Resetting instance makes the next getConnectionManager call build a fresh manager and
        // maybe start a new cleanup thread.
        instance = null;
    }

    /**
     * Remove all the connections from the table.
     */
    private void removeAllConnections() {
        connectionTable.clear();
    }

    /**
     * Currently does nothing.
     *
     * @param staleTime
     *            A lapsed time of inactivity given in milliseconds.
     */
    public void removeStaleConnections(int staleTime) {

    }

    /**
     * Remove the connection for the system from the table.
     *
     * @param system
     *            the system whose connection is removed from the list.
     */
    protected static void removeConnection(ISSystem system) {
        String key = getKey(system);

        connectionTable.remove(key);
    }

    /**
     * Connect to a server with the default administrator account.
     */
    public static ServerConnection getConnection(String hostname, String port) {
        // The connection is returned even when connect fails; the exception is only printed, so
        // callers must check the connection's state themselves.
        ServerConnection svrCon = new ServerConnection(hostname, port, Messages.NXL_ServerConnection_Administrator, Messages.NXL_ServerConnection_manage, false);
        try {
            svrCon.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return svrCon;
    }

    //------------------------------------
    //---- event listener methods ---------
    //------------------------------------

    public static class ServerConnectionEvent {
        /** The change event type */
        public static final int CHANGE = 1;

        private int eventType = 0;
        private ServerConnection eventObject = null;

        /** Create a new ServerEvent. */
        public ServerConnectionEvent (ServerConnection object) {
            eventType = ServerConnectionEvent.CHANGE;
            eventObject = object;
        }

        /** Get the event type: ServerEvent.CHANGE. */
        public int getEventType() {
            return eventType;
        }

        /** Get the server connection. */
        public ServerConnection getEventObject() {
            return eventObject;
        }
    } // end class ServerConnectionEvent

    public static interface IServerConnectionEventListener {
        /** Notify when the serverconnection changes. */
        public void onServerConnectionEvent(ServerConnectionEvent element);
    } // end interface IServerConnectionEventListener

    /** The list of listeners. */
    private final List<IServerConnectionEventListener> listeners = new ArrayList<IServerConnectionEventListener>();

    /**
     * Notify those who care of change to Server Connection.
     * 
     * @param element
     *            {@link ServerConnectionEvent}
     */
    public void notifyListeners(final ServerConnectionEvent element) {
        // This loop does not take the listeners lock that add and remove use, so a listener added
        // or removed during notification can break the walk.
        for (int x = 0; x < listeners.size(); x++) {
            final IServerConnectionEventListener eventHandler = listeners.get(x);
            eventHandler.onServerConnectionEvent(element);
        } // end for
    } // end notifyListeners

    /**
     * Add a listener for connecting and disconnecting to a server.
     */
    public void addServerConnectionEventListener(
            final IServerConnectionEventListener aListener) {
        synchronized (listeners) {
            // Null listeners are ignored, and the contains check means each listener is registered
            // at most once.
            if (aListener != null) {
                if (!listeners.contains(aListener)) {
                    listeners.add(aListener);
                } // end if
            } // end if
        } // end sync
    } // end addServerConnectionEventListener

    /**
     * Removes listener.
     */
    public void removeServerConnectionEventListener(
            final IServerConnectionEventListener aListener) {
        synchronized (listeners) {
            listeners.remove(aListener);
        } // end sync
    } // end removeServerConnectionEventListener

    /**
     * Get the connection of a server's info.
     * 
     * @param serverInfo
     *            {@link ISConnectionSpec}
     * @return {@link ServerConnection} or null.
     * @throws Exception
     *             if a problem occurs.
     */
    public static ServerConnection getConnection(ISConnectionSpec serverInfo)
            throws Exception {
        if (serverInfo == null) {
            return null;
        }

        ServerConnection svrCon = null;

        // look in table
        final String key = new StringBuilder(String.valueOf(serverInfo.getHost())).append(COLON)
                .append(serverInfo.getPort()).toString();
        // The null check is only on the lookup; the put below assumes the table exists, which the
        // static initializer ensures.
        if(connectionTable != null) {
            svrCon = connectionTable.get(key);
        }
        if (null == svrCon) {
        	svrCon = new ServerConnection(serverInfo.getHost(), serverInfo.getPort(), serverInfo.getUser(), serverInfo.getPwd(), serverInfo.isUseSSL());
        	// A found entry is reused even if the spec's user, password or SSL flag differ from
        	// those it was made with.
        	connectionTable.put(key, svrCon);
        }
        
        try {
            svrCon.connect();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the two-argument getConnection, a failed connect is passed on to the caller
            // after printing.
            throw e;
        }

        return svrCon;
    }// end getConnection(ISConnectionSpec)
}
