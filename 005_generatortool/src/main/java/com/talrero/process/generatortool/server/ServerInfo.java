package com.talrero.process.generatortool.server;

import com.talrero.sc.connectionmanager.HostNameCache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * Holds one server's connection settings; the UUID identifies the entry and is carried over by the
 * copy constructor, so copies share the same identity.
 */
public class ServerInfo {
	private String isLocation;
	private String isUserid;
	private String isPassword;
	private String logicalServer;
	private String host;
	private String port;
	private UUID uuid;
	private boolean isDefault;
	private boolean isOffline;
	private boolean connectAtStartup;
	private boolean addToNavigator;
	private boolean useHTTPS;
	

	public ServerInfo() {
		// all values at default
		isLocation = ""; //$NON-NLS-1$
		isUserid = ""; //$NON-NLS-1$
		isPassword = ""; //$NON-NLS-1$
		logicalServer = ""; //$NON-NLS-1$
		host = ""; //$NON-NLS-1$
		port = ""; //$NON-NLS-1$
		isDefault = false;
		isOffline = false;
		connectAtStartup = true;
		addToNavigator = true;
		useHTTPS = false;
		uuid = UUID.randomUUID();
	}
	
	/**
	 * Copy another ServerInfo and create a new one.
	 * 
	 * @param info
	 */
    public ServerInfo(ServerInfo info) {
    	// this() sets defaults and a random UUID first; every field is then overwritten from the
    	// source, including the UUID.
    	this();
    	logicalServer = info.logicalServer;
    	isLocation = info.isLocation;
    	isUserid = info.isUserid;
    	isPassword = info.isPassword;
    	host = info.host; 
    	port = info.port; 
    	isDefault = info.isDefault; 
    	isOffline = info.isOffline;
    	connectAtStartup = info.connectAtStartup;
    	addToNavigator = info.addToNavigator;
    	useHTTPS = info.useHTTPS;
    	// Sharing the source's UUID means the copy and the original compare as the same server
    	// wherever the UUID is used as the key.
    	uuid = info.uuid;
    }
	
	/**
	 * Create a serverInfo with the given name of the server.
	 * @param name The logical name of the server.
	 */
	public ServerInfo(String name) {
		this();
		logicalServer = name;
	}
	
	/**
	 * Returns the name of this ServerInfo
	 * @return the name
	 */
	public String getName() {
	    return getLogicalServer();
	}

	/**
	 * Sets the name of this ServerInfo
	 * @param name new name
	 */
	public void setName(String name) {
	    setLogicalServer(name);
	}

	/**
	 * @return the IS Location
	 */
	public String getISLocation() {
		return isLocation;
	}

	/**
	 * Return a URL or null for the isLocation string.
	 * 
	 * @return a URL, or null if the isLocation is invalid.
	 */
	public URL getISLocationURL() {
		// Only the empty string gives null here; a null isLocation throws NullPointerException.
		if (isLocation.equals("")) //$NON-NLS-1$
			return null;

		try {
			String scheme = isUseHTTPS() ? "https://" : "http://"; //$NON-NLS-1$ //$NON-NLS-2$
			return new URL(scheme + isLocation);
		} catch (MalformedURLException e) {
			// invalid location
			return null;
		}
	}

	/**
	 * @param isLocation
	 *            Set the Location of the Integration Server with host:port
	 */
	public void setISLocation(String isLocation) {
		this.isLocation = isLocation;

	}

	/**
	 * @return the ISPassword
	 */
	public String getISPassword() {
		// The setter accepts null, so this getter maps null to "" for callers such as
		// isNewConnectionRequired.
		if(isPassword == null) {
			return ""; //$NON-NLS-1$
		}
		return isPassword;
	}

	/**
	 * Sets the Integration Server password
	 * @param isPassword the ISPassword to set
	 */
	public void setISPassword(String isPassword) {
		this.isPassword = isPassword;
	}

	/**
	 * Gets Integration Server user id
	 * @return the ISUserid
	 */
	public String getISUserid() {
		
		if(isUserid == null) {
			return ""; //$NON-NLS-1$
		}
		return isUserid;
	}

	/**
	 * Sets the Integration Server user id
	 * @param isUserid the ISUserid to set
	 */
	public void setISUserid(String isUserid) {
		this.isUserid = isUserid;
	}
	
	/**
	 * Returns <code>true</code> if isUserid and ISPassword are both set.
	 * @return 
	 */
	public boolean hasISSecurity() {
		// Unlike canAuthenticate, this does not guard against null, and throws if either value was
		// set to null.
		return !isUserid.equals("") && !isPassword.equals(""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns the authorization realm string for this server.
	 * 
	 * @return authorization realm string
	 */
	public String getAuthorizationRealm() {
        // For logical name "dev_server" the realm is "developer.dev_server"; setLogicalServer has
        // already replaced dots, so the name adds no dot of its own.
        return "developer." + logicalServer; //$NON-NLS-1$
	}

	/**
	 * @return the connectAtStartup
	 */
	public boolean isConnectAtStartup() {
		return connectAtStartup;
	}

	/**
	 * @param connectAtStartup the connectAtStartup to set
	 */
	public void setConnectAtStartup(boolean connectAtStartup) {
		this.connectAtStartup = connectAtStartup;
	}

	/**
	 * @return the addToNavigator
	 */
	public boolean isAddToNavigator() {
		return addToNavigator;
	}

	/**
	 * @param addToNavigator the addToNavigator to set
	 */
	public void setAddToNavigator(boolean addToNavigator) {
		this.addToNavigator = addToNavigator;
	}

	/**
	 * @return the useHTTPS
	 */
	public boolean isUseHTTPS() {
		return useHTTPS;
	}

	/**
	 * @param useHTTPS the useHTTPS to set
	 */
	public void setUseHTTPS(boolean useHTTPS) {
		this.useHTTPS = useHTTPS;
	}

	/**
	 * @return the uuid
	 */
	public UUID getUUID() {
		return uuid;
	}

	/**
	 * Sets the UUID.
	 * 
	 * @param uuid the uuid to set
	 */
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the isDefault
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * @param isDefault isDefault Server flag
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}


	/**
	 * Get Integration Server unique qualified name
	 * @return  - unique qualified name of the Integration Server
	 */
	public String getLogicalServer() {
		return logicalServer;
	}

	/**
	 * @param logicalServer - logical qualified server name
	 */
	public void setLogicalServer(String logicalServer) {
		// Dots become underscores, so "my.server" is stored as "my_server"; a null name throws
		// NullPointerException.
		this.logicalServer = getValidLogicalServerName(logicalServer);
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}
	
	/**
	 * Given a logical name, make it valid
	 * @param logicalServerName
	 * @return
	 */
	public static String  getValidLogicalServerName(String logicalServerName ) {
	    return logicalServerName.replace('.', '_');	
	}

	/**
	 * The server info has enough information to authenticate ( attempt a connect)
	 * The userid and password may not be good, but they can be used
	 * @return true if userid and password have values.
	 */
	public boolean canAuthenticate(){
		// Both values must be non-null and non-empty; this check does not show whether the
		// credentials are correct.
		if (isUserid != null && isPassword != null && !isUserid.equals("") && !isPassword.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	/**
	 * @return the isOffline
	 */
	public boolean isOffline() {
		return isOffline;
	}

	/**
	 * @param workOffline the workOffline to set
	 */
	public void setIsOffline(boolean workOffline) {
		this.isOffline = workOffline;
	}

	public boolean isNewConnectionRequired(ServerInfo older) {
    	boolean newConnection = false;
    	// Hosts are compared by resolved address, so two names for the same IP need no new
    	// connection, while port, user, password and scheme must match exactly.
    	if(!HostNameCache.areHostsTheSameIP(getHost(), older.getHost()) ||
    		!getPort().equals(older.getPort()) ||
    		!getISUserid().equals(older.getISUserid()) ||
    		!getISPassword().equals(older.getISPassword()) ||
    		isUseHTTPS() != older.isUseHTTPS() ) {

    		newConnection = true;
    	}

    	return newConnection;
	}
}
