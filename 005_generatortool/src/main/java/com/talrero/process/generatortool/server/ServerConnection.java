package com.talrero.process.generatortool.server;

import com.softwareag.is.core.iscomm.ISCommPlugin;
import com.softwareag.is.core.iscomm.server.IServerConnection;
import com.softwareag.is.core.iscomm.server.TransportProtocal;
import com.wm.app.b2b.client.Query;
import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionFactory;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.driver.comm.b2b.http.HTTPConnectionParms;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;
import com.wm.util.comm.LinkParameters;

import java.util.Date;
import java.util.Locale;

public class ServerConnection implements IServerConnection
{

	private boolean debugging = false;

	private static final String UNAME = Messages.NXL_ServerConnection_Administrator;

	private static final String PWD = Messages.NXL_ServerConnection_manage;

	private static final String URL = Messages.NXL_ServerConnection_localhost5555;

	private static final String NAME = Messages.ServerConnection_Untitled;

	private static String EMPTY_STRING = "";

	private String uname = UNAME;

	private String pwd = PWD;

	private String gHost = URL;

	private String name = NAME;

	private String hostname = "";

	private String port = "";

	private boolean useSSL;

	private boolean usingProxy;

	private WmConnection gContext;

	private HTTPConnectionParms connParam;

	private boolean connected = false;

	private boolean connectionInProgress = false;

	private transient Date lastAccessed;

	private ServerLinkListener gLinkListener;

	private ServerShutdownHandler gBasicEventHandler;

	private Query gQuery;

	private String gLockingMode;

	private TransportProtocal transportProtocal;

	private String[] gACLList;

	private String[] gCurrentUserAclList;

	private IData gAclInfo;

	private boolean isDefaultServer;

	private DefaultNodeFromFileAPI defaultNodeFromFileAPI;

	private DefaultTemplateAPI defaultTemplateAPI;

	private DefaultDocumentAPI defaultDocumentAPI;

	private DefaultDependencyAPI defaultDependencyAPI;

	private DefaultNamespaceAPI defaultNamespaceAPI;

	private DefaultServiceAPI defaultServiceAPI;

	private DefaultJavaServiceAPI defaultJavaServiceAPI;

	private DefaultTriggerAPI defaultTriggerAPI;

	private DefaultWSDAPI defaultWSDAPI;

	private DefaultCodeGenAPI defaultCodeGenAPI;

	private String gServerVersion;

	private int gServerInternalVersion = -1;

	private int cacheSize = -1;

	private Boolean metadataSupported = null;

	/**
	 * default constructor - creates the default server connection
	 * 
	 */
	public ServerConnection()
	{
		// The default server starts with no host, user, password or name; the getters return ""
		// for these.
		gHost = null;
		uname = null;
		pwd = null;
		name = null;
		useSSL = false;
		lastAccessed = new Date();
		isDefaultServer = true;
	}

	/**
	 * Create a connection description for the given host and port.
	 * @param hostname
	 * @param port
	 * @param uname
	 * @param pwd
	 * @param useSSL
	 */
	public ServerConnection(String hostname, String port, String uname, String pwd, boolean useSSL)
	{
		// Stored as "host:port"; getHostName and getHostPort split this at the first ":".
		this.gHost = hostname + ":" + port;
		this.uname = uname;
		this.pwd = pwd;
		this.name = Messages.ServerConnection_Untitled;
		this.hostname = hostname;
		this.port = port;
		this.useSSL = useSSL;
		this.lastAccessed = new Date();
	}

	/**
	 * Create a connection to the server specified in this.gHost.
	 * Thow exceptions to indicate connection error(s).
	 * 
	 * Register with the ServerLinkListener with "this" as the 
	 * subject of the registered listener method. 
	 * 
	 * @throws Exception
	 */
	public void connect() throws Exception
	{

		// Locks on the class, so connects of all ServerConnection instances run one at a time.
		synchronized (ServerConnection.class)
		{

			// Set before the connected check so observers see a connect in progress; it is cleared
			// again on the early return and on failure.
			connectionInProgress = true;
			if (connected)
			{
				connectionInProgress = false;
				return;
			}

			//tell global listeners that connection state has changed
			connectionStateChanged();
			try
			{
				// Credentials are checked before any connection object is built, so a missing user
				// or password fails without contacting the server.
				if (uname == null || pwd == null || uname.equals(EMPTY_STRING) || pwd.equals(EMPTY_STRING))
				{
					throw new IllegalArgumentException(Messages.ServerConnection_MissingUseridOrPassword);
				}

				connParam = new HTTPConnectionParms(gHost);
				connParam.setUserCredentials(uname, pwd);
				connParam.setUseSession(true);
				connParam.setSecure(useSSL);
				connParam.setQOS(2);
				connParam.setLocale(Locale.getDefault());

				// create connection object
				gContext = WmConnectionFactory.create(connParam);
				gLinkListener = new ServerLinkListener(this);
				gContext.setLinkListener(gLinkListener);
				registerForEvent();
				gQuery = new Query(gContext);
				gQuery.setContext(gContext);
				// Reapplies a cache size set while no Query existed; -1 means no size has been
				// set.
				if (cacheSize != -1)
				{
					setCacheSize(cacheSize);
				}
			}
			catch (Exception e)
			{

				//undo anything that might have been done already
				gContext = null;
				gQuery = null;
				gLinkListener = null;
				connected = false;
				connectionInProgress = false;
				connectionStateChanged();
				throw e;
			}

			//mark linkListener so that it knows we connected 
			gLinkListener.setConnected(true);
			connected = true;
			connectionInProgress = false;
		}
		// Runs outside the lock so the manager is not touched while other connects wait.
		connectionStateChanged();

	}

	/**
	 * disconnect from sever
	 * and clear the cached ACL and metadata information.
	 */
	public void disconnect()
	{
		// The connected flag is cleared before the transport is torn down, so callers checking
		// isConnected stop using this connection first.
		connected = false;
		connectionStateChanged();
		if (gContext != null)
		{
			// Unregisters the shutdown handler that registerForEvent installed, so shutdown events
			// cannot reach this object after it disconnects.
			gContext.registerMessageHandler("wm.server.event.http:waitForEvent", null);
			gContext.setLinkListener(null);
			gContext.disconnect();
		}
		usingProxy = false;
		// Cached server answers are dropped so a later connect, possibly to another server or
		// user, fetches them again. The locking mode and version caches are not cleared here.
		gACLList = null;
		gAclInfo = null;
		gCurrentUserAclList = null;
		metadataSupported = null;
	}

	/**
	 * Make the connection state become undefined without telling any of the
	 * link listeners
	 * 
	 */
	public void silentDisconnect()
	{
		// Flags the listeners as disconnecting before the real disconnect so they can skip their
		// own reactions to the link going down.
		if (debugging) ISCommPlugin.trace("ServerConnection:silentDisconnect() " + getServerData());
		if (gLinkListener != null)
		{
			gLinkListener.setDisconnecting(true);
		}
		if (gBasicEventHandler != null)
		{
			gBasicEventHandler.setDisconnecting(true);
		}
		disconnect();
		if (debugging) ISCommPlugin.trace("ServerConnection:silentDisconnect() exit" + getServerData());
	}

	public void reconnect() throws Exception
	{
		if (gContext != null)
		{
			try
			{
				// Sends a disconnect and then a connect on the existing context; with no context
				// this does nothing.
				gContext.sendReceive("wm.server" + ":" + "disconnect", null, null);
				gContext.sendReceive("wm.server" + ":" + "connect", null, null);
			}
			catch (ServiceException x)
			{
				throw new Exception(x);
			}
		}
	}

	/**
	 * Needs gContext; called from connect after the link listener is set.
	 */
	public void registerForEvent() throws ServiceException
	{
		if (gContext != null)
		{
			if (debugging) ISCommPlugin.trace("ServerConnection:registerForEvent() " + getServerData());
			IData in = IDataFactory.create();
			IDataCursor cr = in.getCursor();
			cr.insertAfter("EVENT_NAME", "SHUTDOWN_EVENT");
			cr.destroy();

			gBasicEventHandler = new ServerShutdownHandler(this);
			// The handler is registered and the link marked ready before the one-way waitForEvent
			// request is sent, so a reply cannot arrive before a handler exists.
			gContext.registerMessageHandler("wm.server.event.http:waitForEvent", gBasicEventHandler);
			gContext.setLinkReady();
			// sendOnly does not wait for a reply; shutdown notifications come back through the
			// registered handler.
			gContext.sendOnly("wm.server.event.http:waitForEvent", null, in);

			if (debugging) ISCommPlugin.trace("ServerConnection:registerForEvent() exit " + getServerData());
		}

	}

	/**
	 * Change the userid/password for the username provided
	 * 
	 * @param username
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws Exception
	 */
	public IData changePassword(String username, String oldPassword, String newPassword) throws Exception
	{
		if (debugging) ISCommPlugin.trace("ServerConnection:changePassword() " + getServerData());

		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "username", username);
		ValuesEmulator.put(in, "oldPassword", oldPassword);
		ValuesEmulator.put(in, "newPassword", newPassword);

		IData out = invoke("wm.dev.util", "changePassword", in);
		return out;
	}

	/**
	 * Calls wm.dev.util:disablePasswordChange.  If the server allows the entry we get FALSE
	 * else TRUE.
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public boolean disablePasswordChange() throws Exception
	{
		IData out = invoke("wm.dev.util", "disablePasswordChange", null);
		// The actual returning value is in /disableMsg
		boolean disable = Boolean.valueOf(ValuesEmulator.getString(out, "disableMsg")).booleanValue();
		return disable;
	}

	/**
	 * Method getQuery.
	 * @return Query
	 */
	public Query getQuery()
	{
		// Creates the Query lazily when a context exists, for example after connect failed
		// partway; without a context it returns null.
		if (gQuery == null && gContext != null)
		{
			gQuery = new Query(gContext);
		}
		return gQuery;
	}

	/**
	 * Method getNamespace.
	 * @return Namespace
	 */
	public Namespace getNamespace()
	{
		Query query = getQuery();
		if (query != null)
			return query.getNamespace();
		else
			return null;
	}

	/**
	 * Invoke the specified service on this connection.
	 * @param ifc
	 * @param svc
	 * @param in
	 * @return IData
	 * @throws Exception
	 */
	public IData invoke(String ifc, String svc, IData in) throws Exception
	{
		IData out = null;
		if (gContext == null)
		{
			throw new Exception(Messages.ServerConnection_NullContext);
		}

		out = this.gContext.sendReceive(ifc + ":" + svc, null, in);

		return out;
	}

	/**
	 * Invoke the specified service on this connection.
	 * @param name
	 * @param in
	 * @return IData
	 * @throws Exception
	 */
	public IData invoke(NSName name, IData in) throws Exception
	{
		IData out = null;
		if (gContext == null)
		{
			throw new Exception(Messages.ServerConnection_NullContext);
		}
		out = this.gContext.sendReceive(name.getFullName(), null, in);
		return out;
	}

	//methods for IServerConnection

	/**
	 *  Return the connection state
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Returns the uname.
	 * @return String
	 */
	public String getUser()
	{
		if (uname == null)
		{
			return EMPTY_STRING;
		}
		return uname;
	}

	/**
	 * is in the process of connecting
	 * @return
	 */
	public boolean isConnecting()
	{
		return connectionInProgress;
	}

	/**
	 * set the isConnecting flag
	 * @param isConnecting
	 */
	public void setIsConnecting(boolean isConnecting)
	{
		connectionInProgress = isConnecting;
	}

	/**
	 * Sets the uname.
	 * @param uname The uname to set
	 */
	public void setUser(String uname)
	{
		this.uname = uname;
	}

	/**
	 * Returns the pwd.
	 * @return String
	 */
	public String getPwd()
	{
		if (pwd == null)
		{
			return EMPTY_STRING;
		}

		return pwd;
	}

	/**
	 * Sets the pwd.
	 * @param pwd The pwd to set
	 */
	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}

	/**
	 * Returns the url
	 * 
	 * @return url of the server in host:port format
	 */
	public String getUrl()
	{
		return getHost();
	}

	public void setUrl(String url)
	{
		gHost = url;
	}

	/**
	 * Get the name of the Host to which this connection has been established.
	 *
	 * @return the name of the Host, or an empty string if none is set
	 */
	@Override
	public String getHost()
	{
		if (gHost == null)
		{
			return EMPTY_STRING;
		}

		return gHost;
	}

	/**
	 * Get only the host portion of the server url.
	 */
	public String getHostName()
	{
		// Throws if gHost is null, or if it has no ":" (indexOf returns -1 and substring throws).
		// For "host:5555" it returns "host".
		return gHost.substring(0, gHost.indexOf(":")); //$NON-NLS-1$
	}

	/**
	 * Get only the port portion of the server url.
	 */
	public String getHostPort()
	{
		if (gHost == null) throw new IllegalStateException();
		// For "host:5555" it returns "5555"; with no ":" indexOf gives -1, so the whole string
		// comes back.
		return gHost.substring(gHost.indexOf(":") + 1); //$NON-NLS-1$
	}

	/**
	 * Get the WmConnection object being used by this ServerConnection.
	 *
	 * @return the WmConnection instance
	 */
	public WmConnection getConnection()
	{

		return gContext;
	}

	public String getPassword()
	{
		return getPwd();
	}

	/**
	 * Checks that the password can be reached through the connection
	 * parameters: the connection must use HTTPConnectionParms and its
	 * link parameters must carry a WmSecurityContext.
	 * @throws IllegalStateException if the password cannot be retrieved
	 */
	public void ensurePasswordAccess()
	{
		// Throws when there is no connection yet, since getConnection returns null before connect.
		if (!(getConnection().getConnectionParms() instanceof HTTPConnectionParms))
		{
			throw new IllegalStateException();
		}
		HTTPConnectionParms connectionParameters = (HTTPConnectionParms) getConnection().getConnectionParms();
		LinkParameters linkParameters = connectionParameters.getLinkParameters();
		if (!((Object) linkParameters.getSecurityContext() instanceof WmSecurityContext))
		{
			throw new IllegalStateException();
		}
	}

	/**
	 * Invoke wm.server.ns:getACLInfo for the given namespace name.
	 * @throws Exception 
	 */
	public IData getAclInfo(String nsName) throws Exception
	{
		//first create an IData that looks like this:
		//	<IData name="name">
		//		<field name="name" value="wm.Helloworld.pub:Hello" />
		//	</IData>

		IData in = IDataFactory.create();
		IDataCursor cur = in.getCursor();
		cur.insertAfter("name", nsName);
		cur.destroy();

		//now invoke wm.server.ns:getACLInfo
		IData out = invoke("wm.server.ns", "getACLInfo", in);

		return out;
	}

	public TransportProtocal getTransportProtocal()
	{
		// Cached after the first lookup and never cleared here, so it stays the same after a
		// reconnect with other settings.
		if (transportProtocal != null)
		{
			return transportProtocal;
		}

		WmConnectionParms connectionParms = this.getConnection().getConnectionParms();

		//WmConnection currently only supports http, httpsand socket so we limit the code to deal with these only
		switch (connectionParms.getTransportType())
		{
			// Transport type codes 1, 2 and 3 map to HTTP or HTTPS by the secure flag, HTTPS and
			// SOCKET; any other code falls back to HTTP.
			case 1:
				if (connectionParms.isSecure())
				{
					transportProtocal = TransportProtocal.HTTPS;
				}
				else
				{
					transportProtocal = TransportProtocal.HTTP;
				}
				break;

			case 3:
				transportProtocal = TransportProtocal.SOCKET;
				break;

			case 2:
				transportProtocal = TransportProtocal.HTTPS;
				break;

			default:
				transportProtocal = TransportProtocal.HTTP;
				break;
		}
		return transportProtocal;
	}

	public String[] getACLList() throws Exception
	{
		if (gACLList == null)
		{
			boolean contextExists = this.getConnection() != null;
			if (contextExists)
			{
				getTheACLList();
			}
		}
		return gACLList;
	}

	/**
	 * Retrieves the ACL List from the server being connected to
	 *
	 * @throws Exception
	 */
	public void getTheACLList() throws Exception
	{
		IData[] aclList = null;
		IData out = invoke("wm.server.access", "aclList", null);
		// The raw aclList response is kept as gAclInfo, even when it has no "aclgroups" entry; in
		// that case gACLList stays null and getACLList asks the server again on every call.
		gAclInfo = out;
		IDataCursor cur = out.getCursor();
		if (cur.first("aclgroups"))
		{
			aclList = (IData[]) cur.getValue();

			String[] aclGroupNames = new String[aclList.length];

			for (int i = 0; i < aclList.length; i++)
			{

				cur = aclList[i].getCursor();
				// The result of first is ignored; an entry without "name" leaves whatever value
				// the cursor is on.
				cur.first("name");
				aclGroupNames[i] = (String) cur.getValue();

			}

			gACLList = aclGroupNames;
		}
		// Only the last cursor used is destroyed; the cursor on the top-level response is replaced
		// in the loop without being destroyed.
		cur.destroy();
	}

	public String[] getCurrentUserACLList() throws Exception
	{

		if (gCurrentUserAclList == null)
		{
			boolean contextExists = gContext != null;

			if (contextExists)
			{
				getTheCurrentUserACLList();
			}
		}
		return gCurrentUserAclList;
	}

	/**
	 * Retrieves the current user's ACL List from the server being connected to
	 *
	 * @throws Exception
	 */
	public void getTheCurrentUserACLList() throws Exception
	{
		IData[] aclList = null;
		IData out = invoke("wm.server.access", "userAclList", null);
		IDataCursor cur = out.getCursor();
		if (cur.first("aclgroups"))
		{
			aclList = (IData[]) cur.getValue();

			String[] aclGroupNames = new String[aclList.length];

			for (int i = 0; i < aclList.length; i++)
			{

				cur = aclList[i].getCursor();
				cur.first("name");
				aclGroupNames[i] = (String) cur.getValue();

			}
			// Left null when the response has no "aclgroups", so the next getCurrentUserACLList
			// call asks the server again.
			gCurrentUserAclList = aclGroupNames;
		}

		cur.destroy();

	}

	public void clearPackageCache(String packageName)
	{
		((NSQuery) (Object) getNamespace()).flushCachedNodesAssociatedWithPackage(packageName);
	}

	public void clearAllPackageCache()
	{
		getQuery().clearPackageCache();
	}

	/**
	 * Returns the gHost.
	 * @return String
	 */
	@Override
	public String toString()
	{
		return gHost;
	}

	/**
	 * provides enough info about the server connection to have a b
	 * pretty strong hint as to which one we are talking about
	 * @return
	 */
	public String getServerData()
	{
		StringBuffer sb = new StringBuffer("ServerConnection " + toString());
		// The password is masked; only the user name is written to traces.
		sb = sb.append(" " + uname + "+" + "****");
		sb = sb.append("(" + Integer.toHexString(hashCode()) + ")");
		return sb.toString();
	}

	public void checkConnection() throws Exception
	{
		if (isConnected())
		{
			IData x = IDataFactory.create();
			invoke("wm.server", "ping", x);
		}
		else
		{
			String theServerConnectionsName = getHost();
			String reason = Messages.bind(Messages.ServerConnection_ServerConnectionLost, theServerConnectionsName);
			throw new Exception(reason);
		}
	}

	/**
	 * Clears the query cache
	 */
	public void refresh()
	{
		Query q = getQuery();
		if (q != null)
		{
			q.clearCache();
		}
	}

	/**
	 * Refresh the node
	 */
	public NSNode refreshNode(NSNode node)
	{
		return getQuery().refreshNode(node);
	}

	/**
	 * Set the cache size of the namespace
	 * @param newSize
	 */
	public void setCacheSize(int newSize)
	{
		cacheSize = newSize;
		if (getQuery() != null)
		{
			getQuery().setCacheSize(newSize);
		}
	}

	/**
		 * Get the size of the namespace cache
		 */
	public int getCacheSize()
	{
		return getQuery().getCacheSize();
	}

	/**
	 * Sweep anything off cache if it has not been accessed since the last sweep. 
	 */
	public void sweepCache()
	{
		getQuery().sweepCache();
	}

	public IData refreshAclInfo() throws Exception
	{
		gAclInfo = null;
		return getAclInfo();
	}

	public IData getAclInfo() throws Exception
	{
		// getTheACLList fills gAclInfo as a side effect; this is the ACL list response, not the
		// per-node answer of getAclInfo(String).
		if (gAclInfo == null)
			getTheACLList();
		return gAclInfo;
	}

	public boolean isUsingProxy()
	{
		return usingProxy;
	}

	public boolean isDefaultServer()
	{
		return isDefaultServer;
	}

	public void setAsDefaultServer(boolean makeDefault)
	{
		isDefaultServer = makeDefault;
	}

	public DefaultNamespaceAPI getDefaultNamespaceAPI()
	{
		if (defaultNamespaceAPI != null)
		{
			return defaultNamespaceAPI;
		}

		defaultNamespaceAPI = new DefaultNamespaceAPI();
		defaultNamespaceAPI.setISFServFacade(this);

		return defaultNamespaceAPI;
	}

	public DefaultDependencyAPI getDefaultDependencyAPI()
	{
		if (defaultDependencyAPI != null)
		{
			return defaultDependencyAPI;
		}

		defaultDependencyAPI = new DefaultDependencyAPI();
		defaultDependencyAPI.setISFServFacade(this);

		return defaultDependencyAPI;
	}

	public DefaultDocumentAPI getDefaultDocumentAPI()
	{
		if (defaultDocumentAPI != null)
		{
			return defaultDocumentAPI;
		}

		defaultDocumentAPI = new DefaultDocumentAPI();
		defaultDocumentAPI.setISFServFacade(this);
		return defaultDocumentAPI;
	}

	public DefaultServiceAPI getDefaultServiceAPI()
	{
		if (defaultServiceAPI != null)
		{
			return defaultServiceAPI;
		}

		defaultServiceAPI = new DefaultServiceAPI();
		defaultServiceAPI.setISFServFacade(this);
		return defaultServiceAPI;
	}

	public DefaultTemplateAPI getDefaultTemplateAPI()
	{
		if (defaultTemplateAPI != null)
		{
			return defaultTemplateAPI;
		}

		defaultTemplateAPI = new DefaultTemplateAPI();
		defaultTemplateAPI.setISFServFacade(this);
		return defaultTemplateAPI;
	}

	public DefaultNodeFromFileAPI getDefaultNodeFromFileAPI()
	{
		if (defaultNodeFromFileAPI != null)
		{
			return defaultNodeFromFileAPI;
		}

		defaultNodeFromFileAPI = new DefaultNodeFromFileAPI();
		defaultNodeFromFileAPI.setISFServFacade(this);
		return defaultNodeFromFileAPI;
	}

	/**
	 * @return DefaultJavaServiceAPI
	 */
	public DefaultJavaServiceAPI getDefaultJavaServiceAPI()
	{

		if (defaultJavaServiceAPI != null)
		{
			return defaultJavaServiceAPI;
		}

		defaultJavaServiceAPI = new DefaultJavaServiceAPI();
		defaultJavaServiceAPI.setISFServFacade(this);
		return defaultJavaServiceAPI;
	}

	public DefaultTriggerAPI getDefaultTriggerAPI()
	{

		if (defaultTriggerAPI != null)
		{
			return defaultTriggerAPI;
		}

		defaultTriggerAPI = new DefaultTriggerAPI();
		defaultTriggerAPI.setISFServFacade(this);
		return defaultTriggerAPI;
	}

	/**
	 * @return DefaultWSDAPI
	 */
	public DefaultWSDAPI getDefaultWSDAPI()
	{
		if (defaultWSDAPI != null)
		{
			return defaultWSDAPI;
		}

		defaultWSDAPI = new DefaultWSDAPI();
		defaultWSDAPI.setISFServFacade(this);
		return defaultWSDAPI;
	}

	/**
	 * @return DefaultCodeGenAPI
	 */
	public DefaultCodeGenAPI getDefaultCodeGenAPI()
	{
		if (defaultCodeGenAPI != null)
		{
			return defaultCodeGenAPI;
		}

		defaultCodeGenAPI = new DefaultCodeGenAPI();
		defaultCodeGenAPI.setISFServFacade(this);
		return defaultCodeGenAPI;
	}

	public NSName constructValidNSName(String interfaceName, String nodeName, boolean shouldMungeOnConflict) throws Exception
	{
		return constructValidNSName(interfaceName, nodeName, shouldMungeOnConflict, false);
	}
	
	/**
	 * Converts the given string to an NSName.
	 * 
	 * If the result is that a node with the same exists, then a name munged to be
	 * unique will be returned.
	 * 
	 * @param constructInContainerName
	 * @param nodeName
	 * @param mungeOnConflict
	 * @return
	 * @throws Exception
	 */
	public NSName constructValidNSName(String constructInContainerName, String nodeName, boolean mungeOnConflict, boolean isFolderNode) throws Exception
	{
		return constructValidNSName(constructInContainerName, nodeName, mungeOnConflict, isFolderNode, true);
	}
	
	public NSName constructValidNSName(String constructInContainerName, String nodeName, boolean mungeOnConflict, boolean isFolderNode, boolean appendDefaultCopySuffix) throws Exception
	{
		NSName newNSName = null;
		newNSName = constructNSName(isFolderNode, constructInContainerName, nodeName);
		if (isNSNameValidAndDoesNotConflict(newNSName))
		{
			return newNSName;
		}
		else if (mungeOnConflict)
		{
			String mungedName;
			if (appendDefaultCopySuffix)
			{
				// The first munge always appends a suffix, even if nodeName already ends in
				// "_<digits>", so "a_3" becomes a name built from "a_3" and 1, not "a_4".
				mungedName = appendUnderscoreOneToEndOf(nodeName);
			}
			else
			{
				mungedName = mungeName(nodeName);
			}
			// Retries with the munged name and appendDefaultCopySuffix forced to false, so the
			// first conflict appends "_1" and later ones increment it ("x", "x_1", "x_2", ...)
			// until a free name is found; every round costs a server round trip.
			return constructValidNSName(constructInContainerName, mungedName, true, isFolderNode, false);
		}
		else
		{
			// Reached only when mungeOnConflict is false and the name is valid but already taken;
			// an invalid name throws earlier from isNSNameValid.
			throw new Exception(Messages.bind(Messages.NamingProblem, newNSName.getFullName()));
		}

	}
	
    public static String mungeName(String aName)
    {
        // Names without a trailing "_<digits>" get "_1"; names with one get their number
        // incremented.
        if (!endsWithAnUnderscoreAndAnInteger(aName))
            return appendUnderscoreOneToEndOf(aName);

        return incrementCopyNumberOf(aName);
    }

	//assumes the name ends with ^\w\d+$
	private static String incrementCopyNumberOf(String aName)
	{
		// Strips a trailing "_<digits>" so the remainder is the base name; the next line takes the
		// digits after that base plus one character for the underscore. Example: "order_7" gives
		// base "order", number 7, result built from "order" and 8.
		String nameWithoutCopyNumberOrUnderscore = aName.replaceAll("^*_\\d+$", EMPTY_STRING);
		String currentCopyNumberString = aName.substring((nameWithoutCopyNumberOrUnderscore.length() + 1));
		// Parsed as long, so a copy number with more digits than a long can hold throws
		// NumberFormatException instead of incrementing.
		long currentCopyNumber = Long.parseLong(currentCopyNumberString);
		long incrementedCopyNumber = currentCopyNumber + 1;
		// file name already ends with a _[number] so increment the number
		String[] nameAndIncrementedCopyNumber = new String[] { nameWithoutCopyNumberOrUnderscore, String.valueOf(incrementedCopyNumber) };
		return Messages.bind(Messages.NSNameDuplicateName, nameAndIncrementedCopyNumber);
	}

	//assumes the name does not end with ^\w\d+$
	private static String appendUnderscoreOneToEndOf(String aName)
	{
		String[] nameAndOne = new String[] { aName, String.valueOf(1) };
		return Messages.bind(Messages.NSNameDuplicateName, nameAndOne);
	}
	
	static boolean endsWithAnUnderscoreAndAnInteger(String aName) {
		// Matches only when the name ends in an underscore followed by at least one digit, e.g.
		// "a_12" but not "a_" or "a12".
		return aName.matches("^.*_\\d+$");
	}

	public NSName constructNSName(boolean isFolderNode, String constructInContainerName, String nodeName)
	{
		NSName newNSName;
		// Folder names are joined with "." into a single dotted name; other nodes pass the
		// container separately, which keeps it as the interface part of the name.
		if (isFolderNode)
		{
			StringBuffer constructedNameBuffer = new StringBuffer();
			if (constructInContainerName != null)
			{
				constructedNameBuffer.append(constructInContainerName);
				constructedNameBuffer.append(".");
			}
			constructedNameBuffer.append(nodeName);
			newNSName = NSName.create(constructedNameBuffer.toString());
		}
		else if (constructInContainerName == null)
		{
			newNSName = NSName.create(nodeName);
		}
		else
		{
			newNSName = NSName.create(constructInContainerName, nodeName);
		}
		return newNSName;
	}

	public boolean isNSNameValidAndDoesNotConflict(NSName newNSName) throws Exception
	{
		// The return value is ignored; an invalid name is reported only by the exception
		// isNSNameValid throws.
		this.isNSNameValid(newNSName);
		return !(this.getDefaultNamespaceAPI().nodeExists(newNSName));
	}
	
	public boolean isNSNameValid(NSName newNSName) throws Exception
	{
		IData values = this.getDefaultNamespaceAPI().isNameValid(newNSName);
		String nameValid = IDataUtil.getString(values.getCursor(), "ok");
		// Only an explicit "false" rejects the name; a missing "ok" field counts as valid.
		if (nameValid != null && Boolean.FALSE.toString().equals(nameValid))
		{
			String[] args = new String[] { newNSName.getFullName(), IDataUtil.getString(values.getCursor(), "reason") };
			throw new Exception(Messages.bind(Messages.NameCharProblem, args));
		}
		return true;
	}
	

	/**
	 * Returns the name of the server connection in universe.
	 * @return String
	 */
	public String getName()
	{
		if (name == null)
		{
			return EMPTY_STRING;
		}
		return name;
	}

	/**
	 * Sets the name of the server connection in universe
	 * @param name The name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Get the current locking mode of the server.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getLockingMode() throws Exception
	{
		// Fetched only while connected and cached until setServerLockingMode replaces it; if the
		// response has no LOCKING_MODE it stays null and is requested again next time.
		if (gLockingMode == null && isConnected())
		{
			IData results = invoke("wm.server.ns", "getLockingMode", null);
			IDataCursor cur = results.getCursor();
			if (cur.first("LOCKING_MODE"))
			{
				gLockingMode = (String) cur.getValue();
			}
		}
		return gLockingMode;
	}

	/**
	 * Sets the gLockingMode
	 * @param lockingMode The lockingMode to set
	 */
	public void setServerLockingMode(String lockingMode)
	{
		gLockingMode = lockingMode;
	}

	public String getVersionFromServer() throws Exception
	{
		IData serverInfo = invoke("wm.server.query", "getSystemAttributes", IDataFactory.create());
		IDataCursor cursor = serverInfo.getCursor();
		String serverVersion = null;
		if (cursor.first("version"))
		{
			serverVersion = (String) cursor.getValue();
		}
		cursor.destroy();
		return serverVersion;
	}

	public String getServerVersion() throws Exception
	{
		boolean contextExists = gContext != null;

		if (gServerVersion == null && contextExists)
		{
			try
			{
				gServerVersion = getVersionFromServer();
			}
			catch (Exception x)
			{
				// A failed lookup leaves the version unset so the next call tries again.
				gServerVersion = null;
				throw x;
			}
		}

		return gServerVersion;
	}

	/**
	 * Returns the serverInternalVersion as reported by wm.dev.util:getInternalVersion,
	 * or -1 if the server version is not known.
	 * @return
	 * @throws Exception
	 */
	public int getServerInternalVersion() throws Exception
	{
		// -1 means not yet known; 0 is what a failed lookup leaves, so after a failure later calls
		// return 0 without asking the server until resetServerInternalVersion.
		if (gServerInternalVersion != -1)
		{
			return gServerInternalVersion;
		}

		String serverVersion = getServerVersion();
		// Without a server version (no context) the internal version stays unknown and no service
		// call is made.
		if (serverVersion == null)
		{
			gServerInternalVersion = -1;
			return gServerInternalVersion;
		}

		try
		{
			IData out = invoke("wm.dev.util", "getInternalVersion", IDataFactory.create());
			gServerInternalVersion = ValuesEmulator.getInt(out, "serverInternalVersion");
		}
		catch (Exception x)
		{
			//failed to get it from server so reset
			gServerInternalVersion = 0;
			throw x;
		}

		return gServerInternalVersion;
	}

	/**
	 * Reset the gServerInternalVersion.
	 * This is a convenience API
	 */
	public void resetServerInternalVersion()
	{
		gServerInternalVersion = -1;
	}

	/**
	 * Reset the gServerVersion.  
	 *
	 */
	public void resetServerVersion()
	{
		gServerVersion = null;
	}

	public boolean isVCSEnabled()
	{
		// Asks the server only when fully connected with a live link; otherwise VCS counts as off.
		if (isConnected() && !isConnecting() && getLinkListener() != null && getLinkListener().isConnected())
		{
			return runBooleanService("wm.server.VCS", "isEnabled", "enabled", false); 
		}

		return false;
	}
	
	public boolean isVCSDeleteCommented()
	{
		return false;
	}
	

	protected boolean runBooleanService(String iface, String svc, String field, boolean defValue)
	{
		try
		{
			IData data = invoke(iface, svc, null); //$NON-NLS-1$
			IDataCursor dc = data.getCursor();
			// Only the exact string "true" counts; a missing field or any other value gives false,
			// while a failed call gives defValue.
			boolean b = ((dc.first(field) && "true".equals(dc.getValue()))); //$NON-NLS-1$
			return b;
		}
		catch (Exception e)
		{
			return defValue;
		}
	}

	public void registerNSNodeListener(Object listener, NSNode node) throws Exception
	{
		getQuery().registerNSNodeListener(listener, node);
	}

	public void unregisterNSNodeListener(Object listener, NSNode node) throws Exception
	{
		getQuery().unregisterNSNodeListener(listener, node);
	}

	public void unregisterNSNodesListeners(Object[] listeners, NSNode[] nodes) throws Exception
	{
		getQuery().unregisterNSNodesListeners(listeners, nodes);
	}

	/**
	 * Invoke the service to return us all Event types.
	 * @return
	 * @throws Exception
	 */
	public IData getEventTypes() throws Exception
	{
		IData out = invoke("wm.server.event", "getEventTypes", IDataFactory.create());
		IData outputData = (IData) ValuesEmulator.get(out, "Event Types");
		return outputData;
	}

	/**
	 * Invoke wm.server.event:getSubscribers, passing
	 * the value of eventType in as a parameter.  This will retrieve all the subscribers
	 * of the queried Event type and return the IData object that describes them.
	 * @param eventType
	 * @return
	 * @throws Exception
	 */
	public IData getSubscribers(String eventType) throws Exception
	{
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "EventType", eventType);
		IData out = invoke("wm.server.event", "getSubscribers", in);
		IData outputData = (IData) ValuesEmulator.get(out, "Subscribers");
		return outputData;
	}
	
	/**
	 * Invoke the service wm.server.event.addSubscriber, which will make this
	 * the currently selected Subscriber entry keep Subscription information
	 * about this selected entry.
	 * 
	 * @param subscriberInfo
	 * @return
	 * @throws Exception
	 */
	public boolean addSubscriber(IData subscriberInfo) throws Exception
	{
		IData in = subscriberInfo;
		IData out = invoke("wm.server.event", "addSubscriber", in);
		return ValuesEmulator.getBoolean(out, "Result");
	}
	
	/**
	 * Invokes the service wm.server.event.deleteSubscriber, which will
	 * delete the selected Subscriber entry from the current subscription 
	 * settings.
	 * 
	 * @param subscriberInfo
	 * @return
	 * @throws Exception
	 */
	public boolean deleteSubscriber(IData subscriberInfo) throws Exception
	{
		IData in = subscriberInfo;
		IData out = invoke("wm.server.event", "deleteSubscriber", in);
		return ValuesEmulator.getBoolean(out, "Result");
	}
	
	/**
	 * Invokes the service wm.server.event.modifySubscriber, which 
	 * will update the fields belonging to the selected Subscriber
	 * entry with new data that has been entered in.
	 * @param subscriberInfo
	 * @return
	 * @throws Exception
	 */
	public boolean modifySubscriber(IData subscriberInfo) throws Exception
	{
		IData in = subscriberInfo;
		IData out = invoke("wm.server.event", "modifySubscriber", in);
		return ValuesEmulator.getBoolean(out, "Result");
	}
	
	/**
	 * Invokes the service wm.server.event.saveEventManagerSettings which
	 * will save all the subscription settings currently loaded into 
	 * the Event Manager thread.
	 * @throws Exception
	 */
	public void saveEventManagerSettings() throws Exception
	{
		IData in = IDataFactory.create();
		invoke("wm.server.event", "saveEventManagerSettings", in);
	}
	
	/**
	 * Invokes the service wm.server.event.reloadEventManagerSettings
	 * which will reload the stored subscription settings into 
	 * the Event Manager thread.
	 * @throws Exception
	 */
	public void reloadEventManagerSettings() throws Exception
	{
		IData in = IDataFactory.create();
		invoke("wm.server.event", "reloadEventManagerSettings", in);
	}

	/**
	 * Method getLinkListener.
	 * @return ServerLinkListener
	 */
	public ServerLinkListener getLinkListener()
	{
		return gLinkListener;
	}

	public void updateLastAccessed()
	{
		lastAccessed = new Date();
	}

	public Date getLastAccessed()
	{
		return lastAccessed;
	}

	public String getHostname()
	{
		if (hostname == null)
		{
			return EMPTY_STRING;
		}
		return hostname;
	}

	public String getPort()
	{
		if (port == null)
		{
			return EMPTY_STRING;
		}
		return port;
	}

	public void setPort(String port)
	{
		this.port = port;
		// Rebuilds gHost from the stored hostname, which is "" when the default constructor was
		// used, giving ":<port>".
		gHost = hostname + ":" + port;
	}

	public boolean isUseSSL()
	{
		return useSSL;
	}

	public void setUseSSL(boolean ssl)
	{
		useSSL = ssl;
	}

	/**
	 * Create a folder in this interface and make the 
	 * node in the Namespace
	 * @param pkg
	 * @param targetNSName
	 * @return
	 * @throws Exception
	 */
	public NSInterface createInterface(NSPackage pkg, NSName targetNSName) throws Exception
	{
		NSInterface folder = getQuery().createInterface(pkg, targetNSName);

		//check that the folder can be created from the universe (does it already exist)
		if (getQuery().nodeExists(targetNSName))
		{

			IData aclInfo = this.getAclInfo(targetNSName.getFullName());
			if (aclInfo != null)
			{
				IDataCursor cur = aclInfo.getCursor();
				boolean isListable = IDataUtil.getBoolean(cur, "listable");
				cur.destroy();

				if (!isListable)
				{
					String errMsg = Messages.bind(Messages.ServerConnection_CouldNotCreateFolder, targetNSName.toString());
					throw new Exception(errMsg);
				}
			}
		}

		getQuery().makeNode(folder);
		return folder;
	}

	public boolean isDanubeGaAndBeyond() throws Exception
	{
		// Internal version 10 or higher counts as true; unknown (-1) and a failed lookup (0) count
		// as false.
		if (getServerInternalVersion() >= 10)
		{
			return true;
		}

		return false;
	}

	/**
	 * Fetch the IData from the server
	 * @throws Exception
	 */
	public IData getServerFeatureInfo(int devVersion, int serverVersion) throws Exception
	{
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "devInternalVersion", devVersion);
		ValuesEmulator.put(in, "serverInternalVersion", serverVersion);
		IData out = invoke("wm.dev.util", "getFeatureInfo", in);
		return out;
	}

	public boolean isMetadataSupported()
	{
		if (metadataSupported == null)
		{
			// Set to FALSE before probing, so a failed probe is cached and not retried until
			// disconnect resets it.
			metadataSupported = Boolean.FALSE;
			if (getLinkListener() != null && getLinkListener().isConnected())
			{
				try
				{
					invoke("wm.server.metadata.assets", "isPublishing", IDataFactory.create());
					metadataSupported = Boolean.TRUE;
				}
				catch (Exception e)
				{
					// An unknown-service error just means the server lacks the metadata service
					// and is not logged; any other failure is logged and still counts as
					// unsupported.
					if (!(e instanceof ServiceException) || !((ServiceException) e).getErrorType().equals("com.wm.app.b2b.server.UnknownServiceException"))
					{
						ISCommPlugin.getDefault().logError("Error checking metadata capability", e);
					}
				}
			}
		}
		return metadataSupported;
	}

	/**
	 * Get the reason for exceptions encountered while trying to connect
	 * to a server.
	 * @param e
	 * @return human-readable reason
	 */
	public static String getReasonForException(Throwable e)
	{
		String reason = Messages.ServerConnection_unknownReason;
		if ((e instanceof ServiceException))
		{
			ServiceException se = (ServiceException) e;
			reason = se.getErrorType();
			// Error types naming ServiceException or NetException take their text from the
			// message, checked for credential failures; other types are matched against known
			// network and SSL exceptions.
			if ((reason.indexOf("ServiceException") == -1) && (reason.indexOf("NetException") == -1))
			{
				if (reason.indexOf("java.net.UnknownHostException") != -1)
				{
					reason = Messages.ServerConnection_hostNameInvalid;
				}
				else if (reason.indexOf("java.net.ConnectException") != -1)
				{
					reason = Messages.ServerConnection_noISonPort;
				}
				//attempt to check for specific SSL exception by examining the error dump
				else if ((reason.indexOf(("java.lang.Exception")) != -1) && (se.getErrorDump().indexOf("incompatible remote endpoint") != -1))
				{
					reason = Messages.ServerConnection_nonSSLtoSSL;
				}
				else if ((reason.indexOf("iaik.security.ssl.SSLException") != -1) && (se.getErrorDump().indexOf("peer seems to be talking plain") != -1))
				{
					reason = Messages.ServerConnection_SSLtoNonSSL;
				}
			}
			else
			{
				reason = se.getMessage();
				if (reason != null && ((reason.indexOf(("Invalid credentials")) != -1) || (reason.indexOf("Access Denied")) != -1))
				{
					reason = Messages.ServerConnection_useridOrPasswordIncorrect;
				}
			}
		}
		else
		{
			// For a non-service exception the reason is its message, which can be null; a null e
			// keeps the unknown-reason text.
			if (e != null) reason = e.getMessage();
		}
		return reason;
	}

	// makes sure the connection manager instance exists
	private void connectionStateChanged()
	{
		// Only makes sure the manager singleton exists; it does not pass the new state on.
		ServerConnectionManager.getInstance();
	}
}
