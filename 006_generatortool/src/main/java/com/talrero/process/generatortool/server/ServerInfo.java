package com.talrero.process.generatortool.server;

import com.talrero.sc.connectionmanager.HostNameCache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * &nbsp;[public] ServerInfo<br>
 *
 * ServerInfo models the information needed to make a connection to an IS
 * server.
 *
 */
public class ServerInfo {

	private String isLocation = ""; //$NON-NLS-1$
	private String isUserid = ""; //$NON-NLS-1$
	private String isPassword = ""; //$NON-NLS-1$
	private String logicalServer = ""; //$NON-NLS-1$
	private String host = ""; //$NON-NLS-1$
	private String port = ""; //$NON-NLS-1$
	private boolean isDefault = false;
	private boolean isOffline = false;
	private boolean connectAtStartup = true;
	private boolean addToNavigator = true;
	private boolean useHTTPS = false;
	 /* id of the server */
    private UUID uuid = UUID.randomUUID();
  	
	/**
	 * &nbsp;[public] ServerInfo<br>
	 *
	 * Create this object with default values
	 */
	public ServerInfo() {
		
	}
	
	/**
	 * Copies every field, the uuid included, straight from the other instance, so
	 * setLogicalServer's dot replacement is not applied to the name.
	 */
	public ServerInfo(ServerInfo info) {
		this();
		
		this.logicalServer = info.logicalServer;
		this.isLocation = info.isLocation;
		this.isUserid = info.isUserid;
		this.isPassword = info.isPassword;
		this.host = info.host;
		this.port = info.port;
		this.isDefault = info.isDefault;
		this.isOffline = info.isOffline;
		this.connectAtStartup = info.connectAtStartup;
		this.addToNavigator = info.addToNavigator;
		this.useHTTPS = info.useHTTPS;
		this.uuid = info.uuid;
		
	}
	
	/**
	 * Stores the name unchanged, so dots are kept here, unlike setName or setLogicalServer.
	 */
	public ServerInfo(String name) {
		this();
		
		this.logicalServer = name;
	}
	
	/**
	 * &nbsp;[public] getName<br>
	 *
	 * Alias for getLogicalServer
	 *
	 * @return
	 */
	public String getName() {
		return getLogicalServer();
	}
	
	/**
	 * &nbsp;[public] setName<br>
	 *
	 * Alias for setLogicalServer
	 *
	 * @param name
	 */
	public void setName(String name) {
		setLogicalServer(name);
	}
	
	
	/**
	 * &nbsp;[public] getISLocation<br>
	 *
	 * Returns the location for the server this object represents.
	 *
	 * @return The ISLocation string for the IS connection.
	 */
	public String getISLocation() {
		return isLocation;
	}
	
	/**
	 * &nbsp;[public] getISLocationURL<br>
	 *
	 * return an instance of URL describing the connection path for the IS
	 * server for which this object is valid.
	 *
	 * @return URL - for the connection/location described in this instance
	 */
	public URL getISLocationURL() {
		URL url = null;
		if (isLocation.equals("")) //$NON-NLS-1$
			return null;
		
		try {
			String scheme = (this.isUseHTTPS() ? "https://" : "http://"); //$NON-NLS-1$ //$NON-NLS-2$
			url = new URL(scheme + isLocation);
		} catch (MalformedURLException e) {
			url = null;
			
					
		}
		
		return url;
	}
	
	
	
	/**
	 * &nbsp;[public] setISLocation<br>
	 *
	 * The ISLocation property describes the path and/or URL needed for 
	 * connecting to the IS server.
	 *
	 * @param isLocation - The ISLocation path
	 * @see #getISLocation()
	 */
	public void setISLocation(String isLocation) {
			this.isLocation = isLocation;
		}

	/**
	 * &nbsp;[public] getISPassword<br>
	 *
	 * returns the password associated with the ISUserid property.
	 * Never return null.
	 * 
	 * @return String - beware: may be empty but not null
	 */
	public String getISPassword() {
		if (isPassword == null)
			return ""; //$NON-NLS-1$
		else
			return isPassword;
	}

	/**
	 * &nbsp;[public] setISPassword<br>
	 *
	 * Sets the IS password used when establishing a connection
	 *
	 * @param isPassword - a null or string value
	 * 
	 */
	public void setISPassword(String isPassword) {
		this.isPassword = isPassword;
	}

	/**
	 * &nbsp;[public] getISUserid<br>
	 *
	 * Gets the string or empty userid.
	 *
	 * @return String - may be empty but never null
	 */
	public String getISUserid() {
		if (isUserid == null)
			return ""; //$NON-NLS-1$
		else
			return isUserid;
	}

	/**
	 * &nbsp;[public] setISUserid<br>
	 *
	 * Set the IS userid to use when connecting to the IS server
	 *
	 * @param isUserid
	 */
	public void setISUserid(String isUserid) {
		this.isUserid = isUserid;
	}

	/**
	 * &nbsp;[public] hasISSecurity<br>
	 *
	 * Helper method - returns true if there is a userid/password set for this
	 * instance of ServerInfo
	 *
	 * @return true only if both userid and password are not empty.
	 */
	public boolean hasISSecurity() {
		// True only when both userid and password are non-empty; a null value counts as empty
		// through the getters.
		return (getISUserid().equals("") || getISPassword().equals("")) ? false : true; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * &nbsp;[public] getAuthorizationRealm<br>
	 *
	 * Returns the developer realm value for this server.
	 *
	 * @return the realm value for this server instance.
	 */
	public String getAuthorizationRealm() {
		return "developer." + logicalServer; //$NON-NLS-1$
	}

	/**
	 * &nbsp[public] isConnectAtStartup<br>
	 * @return true if the server is to be set to connect at startup
	 */
	public boolean isConnectAtStartup() {
		return connectAtStartup;
	}

	/**
	 * &nbsp[public] setConnectAtStartup<br>
	 * Indicate that the server should connect at startup
	 *@param connectAtStartup - true means connect
	 */
	public void setConnectAtStartup(boolean connectAtStartup) {
		this.connectAtStartup = connectAtStartup;
	}
	
	/**
	 * &nbsp[public] isAddToNavigator<br>
	 * @return true if the server should be added to the navigator upon connection
	 */
	public boolean isAddToNavigator() {
		return addToNavigator;
	}

	/**
	 * &nbsp[public] setAddToNavigator<br>
	 * Indicate that the server should be added to the navigator
	 * upon successful connection
	 * @param addToNavigator - true means add
	 */
	public void setAddToNavigator(boolean addToNavigator) {
		this.addToNavigator = addToNavigator;
	}
	
	/**
	 * &nbsp[public] isUseHTTPS<br>
	 * @return true if the server is to be set to use HTTPS (SSL)
	 */
	public boolean isUseHTTPS() {
		return useHTTPS;
	}

	/**
	 * &nbsp[public] setUseHTTPS<br>
	 * Indicate if the server to connect requires HTTPS (SSL)
	 *@param useHTTPS - true means use SSL
	 */
	public void setUseHTTPS(boolean useHTTPS) {
		this.useHTTPS = useHTTPS;
	}

	/**
	 * &nbsp[public] getUUID<br>
	 * Returns the UUID associated with this server
	 * @return the UUID instance
	 */
	public UUID getUUID() {
		return uuid;
	}

	/**
	 * &nbsp[public] setUUID<br>
	 * Sets the UUID to a new value.
	 * Use with dire care! Normally the UUID is fixed and no other value should be assigned
	 * @param uuid - the UUID to set
	 */
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
	public String getLogicalServer() {
		return logicalServer;
	}

	public void setLogicalServer(String logicalServer) {
		this.logicalServer = getValidLogicalServerName(logicalServer);
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	/**
	 * Replaces every dot with an underscore, for example "a.b.c" becomes "a_b_c"; a null name
	 * throws NullPointerException.
	 */
	public static String getValidLogicalServerName(String logicalServerName) {
		// dots are not allowed in logical server names
		return logicalServerName.replace('.', '_');
	}
	
	public boolean canAuthenticate() {
		if(isUserid==null || isPassword==null || isUserid.equals("") || isPassword.equals(""))
		return false;
		else
		return true;
	}
	
	//Works offline.
	public boolean isOffline() {
		return isOffline;
	}

	public void setIsOffline(boolean workOffline) {
		isOffline = workOffline;
	}
	
	/**
	 * A new connection is needed when the host resolves to a different IP, or when the port,
	 * credentials or HTTPS flag differ; the name, default and offline flags are ignored.
	 */
	public boolean isNewConnectionRequired(ServerInfo older) {
		boolean newConnection = false;
		if (	 ! HostNameCache.areHostsTheSameIP(getHost(), older.getHost())
				|| ! getPort().equals(older.getPort())
			 	|| ! getISUserid().equals(older.getISUserid())
			 	|| ! getISPassword().equals(older.getISPassword())
			 	|| isUseHTTPS() != older.isUseHTTPS()
		)
			newConnection = true;
		return newConnection;
	}
	
}
