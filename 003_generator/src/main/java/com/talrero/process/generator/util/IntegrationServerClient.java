/*
 * Wraps one session-based HTTP connection to a server and exposes its namespace (packages,
 * folders, services, records, triggers), its service calls and some TN profile and document-type
 * lookups. connect copies the caller's connection and password data into fields, builds
 * HTTPConnectionParms, then a link, Connection and HTTPConnection, and reads the server version;
 * canReConnect later rebuilds the same chain from those stored fields. Most namespace methods go
 * through a lazily built Query; on failure they ping the server, and only when the ping fails do
 * they reconnect and retry once. The tree methods build a root IServerTreeNode that fillTree and
 * loadPackages then fill in on demand, and four lazy caches (service tree, record tree, partner
 * map, profile) last until clearServiceCache or clearRecordCache. connect must run first, because
 * invoke and getQuery both need gContext.
 */
package com.talrero.process.generator.util;

import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.TNProfile;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.Query;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.ValuesEmulator;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.http.HTTPConnection;
import com.wm.driver.comm.b2b.http.HTTPConnectionParms;
import com.wm.driver.comm.b2b.http.SessionHTTPLink;
import com.wm.io.comm.CommException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.net.NetException;
import com.wm.util.Debug;
import com.wm.util.coder.IDataCodable;
import com.wm.util.comm.Connection;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Holds the state of a single connection at a time; connect, disconnect and canReConnect replace
 * the link, Connection, context and Query together.
 */
public class IntegrationServerClient {

    /**
     * Values for the switchValue argument of the tree methods: fillTree keeps record nodes only
     * under RECORD_INT and service nodes only under SERVICE_INT, and loadPackages stops at the
     * package level under PACKAGE_INT.
     */
    public static final int RECORD_INT = 0;
    public static final int SERVICE_INT = 1;
    public static final int WEB_SERVICE_INT = 2;
    public static final int INTERFACE_INT = 3;
    public static final int PACKAGE_INT = 4;
    /**
     * Second half of the text built by getTitle, after the host.
     */
    private static final String basicTitle = IServerImplStrings.SIMPLE_TITLE;  //$NON-NLS-1$
    /**
     * Id given to the root tree node by the two-argument getFullListOfDataTypes; fillTree checks a
     * node's id against this constant to decide whether to load packages.
     */
    private static final String ROOT = "root";  //$NON-NLS-1$
    private static final String EMPTY_STRING = "";  //$NON-NLS-1$
    private static final String SECONDARY_ID_KEY = "webService: ";  //$NON-NLS-1$
    /**
     * Label texts that createBITreeNode gives to non-folder record and service nodes.
     */
    private static final String RECORD_STRING = "record";  //$NON-NLS-1$
    private static final String SERVICE_STRING = "service"; //$NON-NLS-1$
    private static final String WEB_SERVICE_STRING = "webService";  //$NON-NLS-1$
    /**
     * Field id stored as the first element of the "Profile Name" entry in getProfileFieldDefs.
     */
    public static final String KEY_PROF_ID = "ProfileID";
    
    private static final boolean debug = false;
    /**
     * Map from partner display name to profile id; null until the first getPartnerInfo call, and
     * reset to null by clearRecordCache.
     */
    private HashMap _partnerInfo;
    /**
     * Service tree root cached by getAllServices; null until first use or after clearServiceCache.
     */
    private BITreeNode _serviceCache;
    /**
     * Record tree root cached by the one-argument getFullListOfDataTypes; null until first use or
     * after clearRecordCache.
     */
    private BITreeNode _recordCache;
	protected Context gOldContext;

	// connection
	private HTTPConnectionParms connParam;
	private SessionHTTPLink link;
	private Connection conn;
	/**
	 * The live connection; null before connect and after disconnect. invoke calls it without a
	 * null check, so using an unconnected client surfaces as an ImplException from invoke's catch
	 * block.
	 */
	private WmConnection gContext;
    /**
     * Kept as given so getConnectionData and getPasswordData can return them; the individual
     * settings are copied into the fields below.
     */
    private ConnectionData _aConnectionData;
    private PasswordData _aPasswordData;
	/**
	 * Set by connect from getVersionFromServer.
	 */
	private String gServerVersion;
	
    /**
     * -1 means not known; disconnect resets it to -1.
     */
    private int gServerInternalVersion = -1;

    /**
     * Built by getQuery on first use over gContext. disconnect and canReConnect set it to null, so
     * the next getQuery builds a Query on the new context.
     */
    private Query gQuery;
    
    public static char COLON = ':'; //$NON-NLS-1$
    public static char PROPERTY_SEPARATOR = '.';
    
    /**
     * Settings copied by connect from ConnectionData and PasswordData; canReConnect reuses them,
     * so a reconnect needs nothing from the caller.
     */
    private String _host;
    private TNProfile _profile = null;
    private String _userName;
    private String _password;
    private boolean _useSecure;
    private boolean _useProxy;
    private String _proxyName;
    private String _proxyUserName;
    private String _proxyPassword;
    private String _secureProxyName;
    private String _secureProxyUserName;
    private String _secureProxyPassword;
    
    /**
     * Starts with both tree caches empty, so the first getAllServices or getFullListOfDataTypes
     * call builds them from the server.
     */
    public IntegrationServerClient(boolean debug) {
        this._serviceCache = null;
        this._recordCache = null;
    }

    /**
     * Calls disconnect first, so reusing this object never leaves an earlier context open. It then
     * copies every setting into fields, connects and reads the server version. A
     * ServerConnectionException passes through unchanged; any other failure, including an
     * ImplException from the version query, is rewrapped with the same message.
     */
    public void connect(ConnectionData aConnectionData, PasswordData aPasswordData) throws ServerConnectionException {
        this.disconnect();
        
        this._aConnectionData = aConnectionData;
        this._aPasswordData = aPasswordData;
        
    	this._host = aConnectionData.getServerAndPort();
    	this._userName = aConnectionData.getUser();
    	this._password = aPasswordData.getPassword();
    	this._useProxy = aConnectionData.getIsProxy();
    	this._useSecure = aConnectionData.getIsSecure();
    	this._proxyName = aConnectionData.getProxyName();
    	this._proxyUserName = aConnectionData.getProxyUserName();
    	this._proxyPassword = aPasswordData.getProxyPassword();
    	this._secureProxyName = aConnectionData.getSecureProxyName();
    	this._secureProxyUserName = aConnectionData.getSecureProxyUserName();
    	this._secureProxyPassword = aPasswordData.getSecureProxyPassword();
        try {
            // The version query is the first service call on the new session, so a connection that
            // opens but cannot run services still fails connect.
            this.connectUsingWmConnection(this._host, this._userName, this._password, this._useSecure, this._useProxy);
            this.gServerVersion = this.getVersionFromServer();
        } catch (ServerConnectionException sce) {
            throw sce;      
        } catch (Exception ex) {
            throw new ServerConnectionException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Acts only while gContext is set, so calling it before connect or calling it twice does
     * nothing. It closes the link, drops the Connection, clears the context's link listener and
     * default handler before disconnecting it, empties and drops the Query, and resets the
     * internal version and the proxy flag.
     */
    public void disconnect() {
        if (this.gContext != null) {
            if (this.link != null) {
                this.link.disconnect();
            }
            
            if (this.conn != null) {
                this.conn = null;
            }
            
            this.gContext.setLinkListener(null);
            this.gContext.setDefaultHandler(null);
            this.gContext.disconnect();
            this.gContext = null;
            
            if (this.gQuery != null) {
                this.gQuery.clearCache();
            }
            
            this.gQuery = null;
            this.gServerInternalVersion = -1;
            this._useProxy = false;
        }
    }

    /**
     * Needs connParam to be set already. setProxy runs before the link is built from connParam's
     * link parameters, and the context is marked link-ready last. For a CommException that wraps a
     * cause, the cause is reported: a NetException gives only its message, any other cause its
     * toString (class name plus message). A CommException without a cause gives its own message. A
     * ServiceException, including the invalid-proxy one from setProxy, is rewrapped with its
     * message.
     */
    private void connectUsingNewContext(boolean useProxy) throws ServerConnectionException {
        try {
            setProxy(useProxy);
            this.link = new SessionHTTPLink(this.connParam.getLinkParameters());
            this.conn = new Connection(this.link);
            this.gContext = new HTTPConnection(this.conn, this.connParam);
            this.gContext.setLinkReady();
        } catch (CommException ce) {
            Throwable wrappedException = ce.getWrappedException();
            
            if (wrappedException != null) {
            	String exMsg = wrappedException.toString();
            	if (wrappedException instanceof NetException) {
            		exMsg = wrappedException.getMessage(); 
            	}
                throw new ServerConnectionException(exMsg, wrappedException);
            }
            
            throw new ServerConnectionException(ce.getMessage(), ce);
        } catch (ServiceException ce) {
            throw new ServerConnectionException(ce.getMessage(), ce);
        }
    }

    /**
     * Creates new parameters for each attempt: host is the server-and-port string, sessions are
     * on, the secure flag and user credentials come from the arguments, QOS is set to 1 and the
     * locale is the JVM default.
     */
    private void connectUsingWmConnection(String host, String userName, String password, boolean useSecure,
    		boolean useProxy) throws Exception {
        this.connParam = new HTTPConnectionParms(host, null);
        this.connParam.setUseSession(true);
        this.connParam.setSecure(useSecure);
        this.connParam.setUserCredentials(userName, password);
        this.connParam.setQOS(1);
        this.connParam.setLocale(Locale.getDefault());
        
        this.connectUsingNewContext(useProxy);
    }

    /**
     * With useProxy set, at least one of the plain or secure proxy names must be non-empty, or a
     * ServiceException with ERROR_INVALID_PROXY is thrown. Both proxies are then set even if one
     * name is empty; for example, proxy "" and secure proxy "p:8080" passes, and both settings are
     * applied. Without a proxy, both are set to null explicitly.
     */
    private void setProxy(boolean useProxy) throws ServiceException {
    	if (useProxy) {
    		if (((this._proxyName == null) || (this._proxyName.length() == 0)) && ((this._secureProxyName == null) || (this._secureProxyName.length() == 0)) ) {
    			String reason = IServerImplStrings.ERROR_INVALID_PROXY;
	            throw new ServiceException(reason);
	    	}
    		
	    	this.connParam.setSecureProxy(this._secureProxyName, this._secureProxyUserName, this._secureProxyPassword);
	    	this.connParam.setProxy(this._proxyName, this._proxyUserName, this._proxyPassword);
    	} else {
	    	this.connParam.setSecureProxy(null, null, null);
	    	this.connParam.setProxy(null, null, null);
    	}    	
    }


    /**
     * Does nothing when not connected. Otherwise it sends a one-way request to
     * wm.server.event.http:waitForEvent with EVENT_NAME set to SHUTDOWN_EVENT, and marks the link
     * ready just before sending.
     */
    public void registerForEvent() throws ServiceException {
        if (this.gContext != null) {
            IData eventData = IDataFactory.create();
            IDataCursor cr = eventData.getCursor();
            cr.insertAfter("EVENT_NAME", "SHUTDOWN_EVENT");
            // The cursor is only needed to fill the input and is destroyed before the data is
            // sent.
            cr.destroy();
            this.gContext.setLinkReady();
            this.gContext.sendOnly("wm.server.event.http:waitForEvent", null, eventData);
        }
    }

    /**
     * Returns true only when isConnected succeeds, which may reconnect as a side effect, and
     * AuditLogAccess:isConnectionUp returns connectionState equal to the string "true". Every
     * exception, including a missing connectionState value, gives false.
     */
    public boolean isProcessAuditUp() {
    	boolean result = false;
    	try {
    		if (this.isConnected()) {
				// Check whether process audit is up and running
				IData input = IDataFactory.create();
				IData status = invoke("wm.modeler.monitor.AuditLogAccess", "isConnectionUp", input);
				IDataCursor cursor = status.getCursor();
				cursor.first("connectionState");
				if (cursor.getValue().equals("true")) {
					result = true;
				}
    		}
		} catch (Exception e) {
		}
    	
    	return result;
    }
    
    
    /**
     * Pings first. If the ping fails, it tries a full reconnect from the stored settings, so a
     * true result may mean gContext and gQuery were just replaced.
     */
    public boolean isConnected() {
        try {
            if (this.checkConnectionUp()) {
                return true;
            }
            
            return this.canReConnect();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any failure of the wm.server:ping call counts as down, including the one invoke raises when
     * there is no context.
     */
    public boolean checkConnectionUp() {
        try {
            this.invoke("wm.server", "ping", null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops the cached Query so getQuery builds one on the new context, then reconnects with the
     * settings stored by connect. Any failure, including an invalid proxy setup, gives false
     * instead of an exception.
     */
    private boolean canReConnect() {
        try {
            this.gQuery = null;
            this.connectUsingWmConnection(this._host, this._userName, this._password, this._useSecure, this._useProxy);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the Query on first use. It returns null while there is no context, so callers that
     * chain on the result get a NullPointerException, which their catch blocks turn into
     * ImplException.
     */
    public Query getQuery() {
        if (this.gQuery == null && this.gContext != null) {
            this.gQuery = new Query(this.gContext);
        }

        return this.gQuery;
    }

    /**
     * Unlocks the node after saving it.
     */
    public void putNode(NSNode aNode) throws ImplException {
        this.putNode(aNode, true);
    }

    /**
     * Recovery pattern shared by most methods below. If the first attempt fails but the ping
     * succeeds, the server is reachable, so the error is reported without a retry. If the ping
     * fails and a reconnect also fails, the first error is reported. Otherwise the call is retried
     * once on the new Query, and a second failure reports the retry's error. Messages combine
     * B2B_SERVER_EXCEPTION and the exception text through TWO_ARGUMENT_STRINGS.
     */
    public void putNode(NSNode aNode, boolean unlockNode) throws ImplException {
        try {
            this.getQuery().putNode(aNode, unlockNode);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
                        
            if (!this.canReConnect()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            
            try {
                this.getQuery().putNode(aNode, unlockNode);
            } catch (Exception ex) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * Same ping, reconnect and retry-once handling as putNode.
     */
    public boolean nodeExists(NSName aNSName) throws ImplException {
        try {
            return this.getQuery().nodeExists(aNSName);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            
            if (this.canReConnect()) {
                try {
                    return this.getQuery().nodeExists(aNSName);
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * No ping or reconnect: any failure goes straight to ImplException.
     */
    public void makeNode(NSNode aNode) throws ImplException {
        try {
            this.getQuery().makeNode(aNode);
        } catch (Exception e) {
        	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
            throw new ImplException(message);
        }
    }

    /**
     * No retry. A lookup failure becomes ImplException, while a missing node is returned as the
     * Query reports it.
     */
    public NSNode getNode(NSName aNSName) throws ImplException {
        try {
            return this.getQuery().getNode(aNSName);
        } catch (Exception e) {
        	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
            throw new ImplException(message);
        }
    }

    /**
     * The first attempt looks the node up through getNode, so a failed lookup also starts the
     * recovery path. The retry calls the one-argument deleteNode with the node found by the first
     * attempt, which is still null if that lookup failed.
     */
    public void deleteNode(NSName aNSName) throws ImplException {
        NSNode aNode = null;
        
        try {
            aNode = this.getNode(aNSName);
            this.getQuery().deleteNode(aNode, false);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
                        
            if (!this.canReConnect()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            
            try {
                this.getQuery().deleteNode(aNode);
            } catch (Exception ex) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * Lists the nodes of one folder in one package, filtered by type; same recovery as putNode.
     * fillTree passes a null filter.
     */
    public NSNode[] getNodes(NSInterface ifc, NSPackage pkg, NSType[] filter)
        throws ImplException {
        try {
            return this.getQuery().getNodes(ifc, pkg, filter);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            
            if (this.canReConnect()) {
                try {
                    return this.getQuery().getNodes(ifc, pkg, filter);
                } catch (Exception ex
                 ) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * Pauses 300 ms before every query and never retries. An interrupted pause is reported as an
     * ImplException like any query error. loadPackages calls this once per package, so the pauses
     * add up with the package count.
     */
    public NSNode[] getNodes(NSPackage pkg) throws ImplException {
    	NSNode[] nodes;
        try {
            Thread.sleep(300);
            nodes = this.getQuery().getNodes(pkg);
        } catch (Exception e) {
        	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
            throw new ImplException(message);
        }
        return nodes;
    }

    /**
     * If the reconnect fails, control falls through to the final throw, which reports the original
     * error.
     */
    public NSPackage[] getAllPackages() throws ImplException {
        try {
            return this.getQuery().getAllPackages();
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            } 
            
            if (this.canReConnect()) {
                try {
                    return this.getQuery().getAllPackages();
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            }
            
            String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
            throw new ImplException(message);
        }
    }

    /**
     * Creates a folder (interface) in the given package; same recovery as putNode.
     */
    public NSInterface createInterface(NSPackage aNSPackage, NSName aNSName) throws ImplException {
        try {
            return this.getQuery().createInterface(aNSPackage, aNSName);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            if (this.canReConnect()) {
                try {
                    return this.getQuery().createInterface(aNSPackage,
                        aNSName);
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * Same recovery as putNode; the result is whatever the Query returns for that name.
     */
    public NSPackage getPackage(String aPackage) throws ImplException {
        try {
            return this.getQuery().getPackage(aPackage);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
                        
            if (this.canReConnect()) {
                try {
                    return this.getQuery().getPackage(aPackage);
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }
	
    /**
     * Returns the package if the lookup finds it. Otherwise it creates, activates and reloads the
     * package through three server services, all with the same input, and clears the Query cache
     * so the final lookup sees the new package. No failure is thrown: the result is null if the
     * lookup or any creation step fails.
     */
    public NSPackage createPackage(String aPackage) {
        NSPackage pkg = null; 
        try {
            pkg = this.getPackage(aPackage);
            if (pkg == null){
	        	IData in = IDataFactory.create();
	        		
	            ValuesEmulator.put(in, "package", aPackage);
	            this.invoke("wm.server.packages","packageCreate",in);	
	            this.invoke("wm.server.packages","packageActivate",in);
	            this.invoke("wm.server.packages","packageReload",in);
	            this.getQuery().clearCache();
	            pkg = this.getPackage(aPackage);
            }
        } catch (ImplException ie) {
        } catch (Exception e) {
        	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
		}
        
        return pkg;
    }

    /**
     * Same recovery as putNode; anInt is the service type passed through unchanged.
     */
    public NSService createService(NSPackage aPackage, NSName aName, NSServiceType anInt) throws ImplException {
        try {
            return this.getQuery().createService(aPackage, aName, anInt);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            
            if (this.canReConnect()) {
                try {
                    return this.getQuery().createService(aPackage, aName, anInt);
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }
    
    /**
     * Same recovery as putNode, but the first error is also printed to standard output.
     */
    public NSTrigger createTrigger(NSPackage aPackage, NSName aName) throws ImplException {
        try {
            return this.getQuery().createTrigger(aPackage, aName);
        } catch (Exception e) {
        	System.out.println("Exception = " + e);
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
                        
            if (this.canReConnect()) {
                try {
                    return this.getQuery().createTrigger(aPackage, aName);
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * Builds the record from scope and name, then saves it on the server with makeNode. If the
     * save fails the unsaved record is still returned; if building it fails, the result is null.
     */
    public NSRecord createNSRecord(NSPackage pkg, String scope, String recordName) 
    {
    	NSRecord rec = null;
		try {
			rec = this.createNSRecord(pkg, NSName.create(scope, recordName));
	        this.makeNode(rec);
		} catch (ImplException e1) {
		}
        
        return rec;
    }

    /**
     * Builds the record locally against the connection's Namespace; nothing is saved on the
     * server. A failure, such as having no Namespace, gets the same recovery as putNode.
     */
    public NSRecord createNSRecord(NSPackage aPackage, NSName aName)
        throws ImplException 
    {
        try {
            NSRecord rec = new NSRecord(this.getNamespace());
            rec.setNSName(aName);
            rec.setPackage(aPackage);
            return rec;
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        
            if (this.canReConnect()) {
                try {
                    NSRecord rec = new NSRecord(this.getNamespace());
                    rec.setNSName(aName);
                    rec.setPackage(aPackage);
                    return rec;
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * A node that is not an NSRecord fails the cast. After a successful ping that is reported as
     * ImplException, like any other server error.
     */
    public NSRecord getRecord(NSName name) throws ImplException {        
        try {
            return (NSRecord)this.getQuery().getNode(name);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
                        
            if (this.canReConnect()) {
                try {
                    return (NSRecord)this.getQuery().getNode(name);
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }
    
    /**
     * Same recovery as putNode; preserveLockState is passed through to both attempts.
     */
    public void moveNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName, boolean preserveLockState) throws ImplException {
        try {
            this.getQuery().moveNode(oldNSNode, newNSPackage, newNSName, preserveLockState);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
                        
            if (!this.canReConnect()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            
            try {
                this.getQuery().moveNode(oldNSNode, newNSPackage, newNSName, preserveLockState);
            } catch (Exception ex) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                throw new ImplException(message);
            }
        }
    }

    /**
     * Builds the service tree once. Later calls return the cached root even with a different
     * logicalServer until clearServiceCache runs.
     */
    public BITreeNode getAllServices(String logicalServer) throws ImplException {
    	if( this._serviceCache == null ) {
    		this._serviceCache = (BITreeNode)this.getFullListOfDataTypes(logicalServer,SERVICE_INT);
    	}
		return this._serviceCache;
	}

	/**
	 * Builds the record tree once and attaches the TN document type subtree under its root. If the
	 * document type list fails, the tree holds only records. The result is cached, ignoring later
	 * logicalServer values, until clearRecordCache runs.
	 */
	public BITreeNode getFullListOfDataTypes(String logicalServer) {
	    if ( this._recordCache == null ){ 
			GeneratorTreeNode node = this.getFullListOfDataTypes(logicalServer,RECORD_INT);
			try {
				TNDocTreeNode tnNode = (TNDocTreeNode)getDocTypeList(logicalServer);
				node.add (tnNode);
			} catch( ImplException ie ) {
			}
	    	this._recordCache = (BITreeNode)node;
	    }
		return _recordCache;
	}
	
	/**
	 * Clears the Query cache so the listing reflects the server's current state. It returns only a
	 * root folder whose id is ROOT; fillTree loads its children later, when asked.
	 */
	public GeneratorTreeNode getFullListOfDataTypes(String logicalServer, int switchValue)
	{
		this.getQuery().clearCache();
		IServerTreeNode root = null;
	    ImageIcon rootImage = null;
	    
	    root = this.createBITreeNode(logicalServer, this.ROOT, null, true, switchValue, rootImage, logicalServer);
	    return root;		
	}

	/**
	 * Same as the two-argument form, but the root is the named package itself, which serves as its
	 * name, id and package.
	 */
	public GeneratorTreeNode getFullListOfDataTypes(String logicalServer, int switchValue, String nsPackage)
	{
		this.getQuery().clearCache();
		IServerTreeNode root = null;
	    ImageIcon rootImage = null;
	    
	    root = this.createBITreeNode(nsPackage, nsPackage, nsPackage, true, switchValue, rootImage, logicalServer);
	    return root;		
	}

	/**
	 * Uses the one name as display source, id and package.
	 */
	protected IServerTreeNode createBITreeNode(String aNSName, boolean isFolder, int switchValue, String logicalServer){
		return this.createBITreeNode(aNSName, aNSName, aNSName, isFolder, switchValue, logicalServer);
	}
	
	protected IServerTreeNode createBITreeNode(String aNSName, String id, String aNSPackage, boolean isFolder, int switchValue, String logicalServer) {
		return this.createBITreeNode(aNSName, id, aNSPackage, isFolder, switchValue, null, logicalServer);   
	}
	
	/**
	 * Looks the name up on the server only to check whether a record or service is there. Lookup
	 * errors are printed or ignored and leave node null. Folders are labelled "Folder", and
	 * non-folder record or service nodes get their label with no icon. The display name is the
	 * name after stripName, and the new tree node keeps a reference to this client and to
	 * logicalServer.
	 */
	protected IServerTreeNode createBITreeNode(String aNSName, String id, String aNSPackage, boolean isFolder, int switchValue, ImageIcon theIconImage, String logicalServer)
	{
		IServerTreeNode aB2BTreeNode = null;
		ImageIcon anIcon=null;
		String text = null;
		anIcon=theIconImage;

		NSNode node = null;
		try {
	        node = this.getQuery().getNode(NSName.create(aNSName));
        } catch (ServiceException ex) {
	        ex.printStackTrace();
        } catch (Exception e) {}
        
		if( node instanceof NSService ) {
			NSService service = (NSService)node;
		}
		
	    if ( isFolder ) {
	      text = "Folder"; //$NON-NLS-1$
	    } else if( switchValue == this.RECORD_INT ) {
	      text = this.RECORD_STRING;
	      // bypassing image loading for now...
	      anIcon=null;
	      
	      if( node instanceof NSRecord){
	    	  NSRecord rec = (NSRecord)node;
	    	  
	    	  if( rec.isPublishable() ){
	    	  }
	      }
	    } else if( switchValue == this.SERVICE_INT ) {
	      text = this.SERVICE_STRING;
	      anIcon = null; // inactivate an icon for now.
	    }
		// Only the display name is shortened; id and package keep the full strings.
		String stripedName = stripName(aNSName);
		aB2BTreeNode = new IServerTreeNode(stripedName, id, isFolder, switchValue, anIcon, text, aNSPackage, this, logicalServer);

	    return aB2BTreeNode;
	}
	
	/**
	 * Returns the part after the first colon if there is one, otherwise the part after the last
	 * period, otherwise the whole name. For example, "a.b:svc" gives "svc", "a.b.c" gives "c" and
	 * "root" gives "root".
	 */
	private String stripName(String theName) {
		String stripedName = this.EMPTY_STRING;
		int colenIndex = theName.indexOf(":"); //$NON-NLS-1$
		if( colenIndex == -1) {
			int lastPeriodIndex = theName.lastIndexOf(".");
			if (lastPeriodIndex == -1) {
				stripedName = theName.substring(0, theName.length());
			} else {
				stripedName = theName.substring(lastPeriodIndex + 1, theName.length());
			}
		} else {
			stripedName = theName.substring(colenIndex + 1, theName.length());
		}
		return stripedName;
	}

	/**
	 * Resolves the path through this class's class loader and returns null when no such resource
	 * exists.
	 */
	private ImageIcon getImageIcon(String theURLString) {
		ImageIcon anIcon = null;
	    Class theClass = this.getClass();
	    ClassLoader theClassLoader = theClass.getClassLoader();
	    URL theImageURL = theClassLoader.getResource(theURLString);
	    if (theImageURL != null) {
	      anIcon = new ImageIcon(theImageURL);
	    }
		return anIcon;
	}
	
    /**
	 * Tests if the given qualified name is valid (i.e does it follow the 
	 * naming rules for WM services)
	 * @param nsName name to test
	 * @return an IData object that contains whether the name is ok and any 
	 * associated error messages.
	 * @throws ImplException
	 */
	public IData isNameValid(NSName nsName) throws ImplException {
		// The full output is returned unchanged, so the caller reads the result and the messages
		// from it.
		IData in = IDataFactory.create();
        ValuesEmulator.put(in, "nsName", nsName);
		IData out = this.invoke("wm.server.ns","isNameValid", in);
		ValuesEmulator.getString(out, "ok");
		return out;
	}
	
	/**
	 * Looks the name up in the given Namespace without a server call. It returns null for a
	 * missing node and fails with ClassCastException for a node that is not a service.
	 */
	public static NSService getService(Namespace ns, NSName name) {
		NSNode svc = ns.getNode(name);
		return (NSService)svc;
	}
	
    /**
     * Same recovery as putNode. A node that is not a service fails the cast and, after a
     * successful ping, is reported as ImplException.
     */
    public NSService getService(NSName name) throws ImplException {
        try {
            return (NSService)this.getQuery().getNode(name);
        } catch (Exception e) {
            if (this.checkConnectionUp()) {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
            
            if (this.canReConnect()) {
                try {
                    return (NSService)this.getQuery().getNode(name);
                } catch (Exception ex) {
                	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, ex.toString() });
                    throw new ImplException(message);
                }
            } else {
            	String message = IServerImplStrings.get(IServerImplStrings.TWO_ARGUMENT_STRINGS, new String[] { IServerImplStrings.B2B_SERVER_EXCEPTION, e.toString() });
                throw new ImplException(message);
            }
        }
    }

	/**
	 * Returns null while there is no connection, because getQuery then returns null.
	 */
	public Namespace getNamespace() {
		Query query = this.getQuery();
		if( query != null){
			return query.getNamespace();
		}
		return null;
	}

	/**
	 * Joins interface and service with a colon into the full service name; for example,
	 * invoke("wm.server", "ping", null) sends "wm.server:ping". At debug level 10 or more, input
	 * and output are logged, with BLANK standing for null. There is no retry: any failure is
	 * printed and rethrown with the B2B_INVOKE_EXCEPTION prefix.
	 */
	public IData invoke(String ifc, String svc, IData in) throws ImplException {
	    try {
	    	if(Debug.getLevel() >= 10) {
	    		String inString;
	    		
	    		if (in != null) {
	    			inString = in.toString();
	    		} else {
	    			inString = IServerImplStrings.BLANK;
	    		}
	    		Debug.log(10, IServerImplStrings.get(IServerImplStrings.INVOKE_SVC_IN_DEBUG_MSG, new String[] {svc, inString}));  //$NON-NLS-1$
	    	}
	        IData out = null;
	        out = gContext.sendReceive(ifc + ":" + svc, null, in);
	        if(Debug.getLevel() >= 10) {
	        	String outString;
	        	
	        	if (out != null) {
	        		outString = out.toString();
	        	} else {
	        		outString = IServerImplStrings.BLANK;
	        	}
	        	Debug.log(10, IServerImplStrings.get(IServerImplStrings.INVOKE_SVC_OUT_DEBUG_MSG, new String[] {svc, outString}));  //$NON-NLS-1$
	        }
	        return out;
	    } catch (Exception e) {
	    	System.out.println(e);
	        throw new ImplException(IServerImplStrings.B2B_INVOKE_EXCEPTION + e.toString());
	    }
	}
	
	/**
	 * Reads "Version" from wm.dev.util:getSystemAttributes and keeps the trimmed text before the
	 * first character with code 40. If the attribute is absent, the result is null.
	 */
	public String getVersionFromServer() throws ImplException {
		IData serverAttr = this.invoke("wm.dev.util", "getSystemAttributes", IDataFactory.create());
		IDataHashCursor cursor = serverAttr.getHashCursor();
		
		String serverVersion = null;
		if (cursor.first("Version")) {
			serverVersion = (String) cursor.getValue();
			int pos = serverVersion.indexOf(40);
			serverVersion = serverVersion.substring(0, pos).trim();
		}
		
		return serverVersion;
	}

	/**
	 * The host-and-port string from connect; null before the first connect.
	 */
	public String toString() {
		return this._host;
	}
	
	public WmConnection getConnection() {
		return this.gContext;
	}
	
	/**
	 * Only stores the context in gOldContext; the live connection in gContext is not touched.
	 */
	public void setContext(Context aContext) {
		this.gOldContext = aContext;
	}
	
	/**
	 * Replaces only gContext; an existing gQuery stays as it is, and getQuery builds a new Query
	 * only when gQuery is null.
	 */
	public void setConnection(WmConnection aWmConnection) {
		this.gContext = aWmConnection;
	}
	public String getHost() {
		return this._host;
	}
	public String getUser() {
		return this._userName;
	}
	
	public ConnectionData getConnectionData() {
		return this._aConnectionData;
	}

	public PasswordData getPasswordData() {
		return this._aPasswordData;
	}

	/**
	 * Host followed by SPACE_DASH_SPACE and basicTitle.
	 */
	public String getTitle() {
		String[] ss = {this.getHost(), basicTitle};
		return new String(this.getHost() + IServerImplStrings.SPACE_DASH_SPACE + basicTitle);
	}
	public String getProxyName() {
		return this._proxyName;
	}
	public String getSecureProxyName() {
		return this._secureProxyName;
	}
	public String getSecureProxyUserName() {
		return this._secureProxyUserName;
	}
	public String getSecureProxyPassword() {
		return this._secureProxyPassword;
	}
	public String getProxyUserName() {
		return this._proxyUserName;
	}
	public String getProxyPassword() {
		return this._proxyPassword;
	}
	
	// suppress unused method
	@SuppressWarnings("unused")
	public ProcessService getServiceById(String id, String secondaryId) throws ImplException
	{
		return null;
	}
	/**
	 * Resolves the qualified name with getRecord, so server errors get the same recovery as
	 * putNode. A missing record becomes an ImplException that names it.
	 */
	public ServerDoc getRecordByName(String qualifiedName) throws ImplException
	{
		NSName nsName = NSName.create(qualifiedName);
		NSRecord rec = this.getRecord(nsName);
		if( rec == null ) {
			throw new ImplException("Could not load document " + qualifiedName);
		}
		return new ServerDoc(rec);		
	}
	
	// suppress unused method
	@SuppressWarnings("unused")
	public NSNode[] getNodeStubs(NSInterface nsInterface, NSPackage nsPackage, NSType[] nsTypes)
	{
		// Reads gQuery directly rather than through getQuery, so it depends on an earlier call
		// having built the Query. A ServiceException is printed and gives null.
		try {
			return this.gQuery.getNodeStubs(nsInterface, nsPackage, nsTypes);
		} catch (ServiceException e) {
			e.printStackTrace();
			return null;
		}		    
	}
	// suppress unused local variable
	@SuppressWarnings("unused")
	public ServerDoc getInPlaceRecord(String serviceId,String name)
	{
		// Looks the service up by id and takes the named field of its output signature. A
		// ServerDoc is returned only when that field is an NSRecord; any lookup failure or other
		// field type gives null.
		NSName nsName = NSName.create(serviceId);
		NSField rec = null;
		try {
			rec = this.getService(nsName).getSignature().getOutput().getFieldByName(name);
		} catch( Exception e) {
			return null;
		}
		if( rec instanceof NSRecord ) {
			return new ServerDoc((NSRecord)rec);
		}
		return null;
	}

	// suppress unused variable warning
	@SuppressWarnings("unused")
	public void fillTree(IServerTreeNode theCurrentB2BTreeNode, int switchValue){
		String aFQName = null;
		NSName anNSName = null;
 	    NSNode anNSNode = null;
		try {
			if( theCurrentB2BTreeNode == null ){
				return;
			}
		
		    aFQName = theCurrentB2BTreeNode.getId();
			
			// Compared by reference: only the exact ROOT object, as given by
			// getFullListOfDataTypes, matches, not another string with the same text.
			if( aFQName == this.ROOT ){
				this.loadPackages(theCurrentB2BTreeNode);
				return;
			}
		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
	    try {
    		String aPackage = theCurrentB2BTreeNode.getPackage();
    		
    		NSPackage currentPackage = this.getPackage(aPackage);
    		
    	    anNSName = NSName.create(aFQName);
		    anNSNode = this.getNode(anNSName);
		    
  
		    NSNode[] allMyNodes = null;
		    if( anNSNode instanceof NSInterface && currentPackage != null) {
		    	allMyNodes = this.getNodes((NSInterface)anNSNode, currentPackage, null);
  
		    	int insertCount = 0;
				for (int i = 0; i < allMyNodes.length; i++) {
					NSNode thisNSNode = allMyNodes[i];
					NSType thisNodesType = thisNSNode.getNodeTypeObj();
					boolean processNode = false;
					
					if (thisNodesType.equals(NSInterface.TYPE)) {
						processNode = true;
					} else if (thisNodesType.equals(NSService.TYPE)) {
						if (switchValue == SERVICE_INT) {
							try {
								NSService thisNSNodeAsService = (NSService)thisNSNode;
								// If the service type cannot be read, the node is kept rather than
								// dropped.
								if (thisNSNodeAsService.getServiceType().isSpecService() == false) {
									processNode = true;
								}
							} catch (Exception e) {
								processNode = true;
							}
						}
					} else if (thisNodesType.equals(NSRecord.TYPE)) {
						if (switchValue == RECORD_INT) {
							processNode = true;
						}
					}
					
					if (processNode) {
						NSName thisNSNodeName = thisNSNode.getNSName();
						String thisNodeString = thisNSNodeName.getFullName();
						
						// Scans the current children for one that allows children and whose text
						// equals the full name, so an existing folder node is reused instead of
						// rebuilt; non-folder children never match.
						@SuppressWarnings("unchecked")
	                    Enumeration<TreeNode> nodes = theCurrentB2BTreeNode.children();
						GeneratorTreeNode currentNode = null;
						
						while (nodes.hasMoreElements()) {
							GeneratorTreeNode existingNode = (GeneratorTreeNode) nodes.nextElement();
							if (existingNode.getAllowsChildren()) {
								if (existingNode.toString().equals(thisNodeString)) {
									currentNode = existingNode;
								}
							}
						}
						
						if (currentNode == null) {
							boolean isAFolder = false;
							NSType theType = thisNSNode.getNodeTypeObj();
							
							if (theType.equals(NSInterface.TYPE)) {
								isAFolder = true;
							}
							
							// New children take their package from the parent node and their
							// logical server from the parent tree node.
							currentNode = this.createBITreeNode(thisNodeString, thisNodeString, aPackage, isAFolder, switchValue, theCurrentB2BTreeNode.getLogicalServer());
						}

						// Children are inserted at a running position, so kept nodes come first,
						// in server order, ahead of any earlier children.
						theCurrentB2BTreeNode.insert(currentNode, insertCount++);						
					}
				}
			}
	    } catch (Exception e) {
	    	e.printStackTrace(System.out);
	    }
	}
	  
	/**
	 * Adds one folder node per package under the root. Unless the root's switch value is
	 * PACKAGE_INT, each package node also gets one child per node returned by getNodes(NSPackage),
	 * each built as a folder. With three packages that means three listings and at least 900 ms of
	 * pauses. Any exception stops loading and returns the root with the packages added so far.
	 */
	protected IServerTreeNode loadPackages(IServerTreeNode theRoot) {
		try {
		    NSPackage[] allThePackages = this.getAllPackages();
			NSPackage currentPackage = null;
		    for ( int p = 0; p < allThePackages.length; p++ ) {
		    	currentPackage = allThePackages[p];
		    	String currentName = currentPackage.getName();
		    	IServerTreeNode currentPackageTreeNode = null;
			    ImageIcon anImageIcon = null;
		    	
		    	currentPackageTreeNode = this.createBITreeNode(currentName, currentName, currentName, true, theRoot.getSwitchValue(), anImageIcon, theRoot.getLogicalServer());
		    	
		    	if(theRoot.getSwitchValue() != PACKAGE_INT ){
			    	// load the package contents unless only packages are wanted
		            NSNode[] currentPackageNodes = this.getNodes(currentPackage);
					NSNode currentPackageNode = null;
					NSName currentNSName = null;
			    	String currentPackageNodeName = null;
			    	IServerTreeNode currentNodeTreeNode = null;
					
			    	for( int pn = 0; pn < currentPackageNodes.length; pn++ ){
			    		currentPackageNode = currentPackageNodes[pn];
			    		currentNSName = currentPackageNode.getNSName();
			    		currentPackageNodeName = currentNSName.getFullName();
			    		currentNodeTreeNode = this.createBITreeNode(currentPackageNodeName, currentPackageNodeName, currentName, true, theRoot.getSwitchValue(),theRoot.getLogicalServer());
			    		currentPackageTreeNode.insert(currentNodeTreeNode, pn);
						
					}
		    	}
		    	theRoot.insert(currentPackageTreeNode, p);
		    }
		    return theRoot;
		} catch (Exception e) {
			return theRoot;
		}
	}

    /**
     * Calls wm.tn.profile:getProfileSummaries once and caches a map from display name to
     * ProfileID. The display name is CorporationName, plus " (OrgUnit)" when the unit is
     * non-empty; for example, "CorpA" with unit "East" gives "CorpA (East)". A later profile with
     * the same display name overwrites the earlier one.
     */
    public HashMap getPartnerInfo() throws ImplException {
        // Delay this to first call when someone wants it
    	if( this._partnerInfo != null )
    		return this._partnerInfo;
    	
        try {
        	// The map is assigned before the call, so after a failure later calls return this map,
        	// possibly empty, without asking the server again until clearRecordCache.
        	this._partnerInfo = new HashMap();
            IData svc_in = IDataFactory.create();
            ValuesEmulator.put(svc_in, "refresh", "false");
            ValuesEmulator.put(svc_in, "deleted", "false");
    		IData svc_out = IDataFactory.create();
            NSName svcName = NSName.create("wm.tn.profile", "getProfileSummaries");
            // Invokes through the Namespace with the service node fetched by getService, not
            // through invoke; a missing connection fails here as a NullPointerException, which is
            // reported as ImplException.
            svc_out = this.getNamespace().invoke(this.getService(svcName), svc_in);
    		Object[] psums = (Object[]) ValuesEmulator.get(svc_out, "profiles");
    		
    		if( psums != null ) {
    			for( int i=0 ; i < psums.length ; i++ ) {
    				String corpName = ValuesEmulator.getString((IData)psums[i], "CorporationName");
    				String unitName = ValuesEmulator.getString((IData)psums[i], "OrgUnit");
    				String profileId = ValuesEmulator.getString((IData)psums[i], "ProfileID");
    				if (unitName != null && !unitName.equals("")) {
    					corpName += (" (" + unitName + ")");
    				}
                    this._partnerInfo.put(corpName, profileId);
    			}
    		}
    	       	
    		return this._partnerInfo;
        } catch (Exception e) {
        	throw new ImplException(e.toString());
        }
    }
    
    /**
     * Calls wm.tn.doctype:view for the type id and returns the Attributes entry of the document
     * type inside the returned "type" object. Any failure, including a missing type, becomes an
     * ImplException carrying the exception's text.
     */
    public IData getDocType(String id) throws ImplException {
    	try {
			IData svc_in = IDataFactory.create();
			ValuesEmulator.put(svc_in, "typeId", id);
			IData svc_out = IDataFactory.create();
			svc_out = this.getNamespace().invoke(this.getService(NSName.create("wm.tn.doctype", "view")), svc_in);
			
			IDataCodable type = (IDataCodable) ValuesEmulator.get(svc_out, "type");
			IData bizDocType = type.getIData();
			ValuesEmulator.getKeys(bizDocType);
			IData attributes = (IData)ValuesEmulator.get(bizDocType, "Attributes");
			return attributes;
		} catch (Exception ex) {
        	throw new ImplException(ex.toString());
		}
    }
    
    /**
     * Lists document types, excluding deleted and hidden ones, without refreshing. It returns null
     * when the output has no "types". Otherwise it returns a folder node holding one leaf per
     * type, with TypeName as the name and TypeID as the id.
     */
    public BITreeNode getDocTypeList(String logicalServer) throws ImplException {
    	try {
			IData svc_in = IDataFactory.create();
			ValuesEmulator.put(svc_in, "refresh", "false");
			ValuesEmulator.put(svc_in, "includeDeleted", "false");
			ValuesEmulator.put(svc_in, "includeHidden", "false");
			IData svc_out = IDataFactory.create();
			svc_out = this.getNamespace().invoke(this.getService(NSName.create("wm.tn.doctype", "list")), svc_in);
			
			IData[] types = (IData[]) ValuesEmulator.get(svc_out, "types");
			if (types == null) {
				return null;
			}
			TNDocTreeNode node = new TNDocTreeNode("Trading Networks Documents", "", logicalServer, true);
			for (int i = 0 ; i < types.length ; i++ ) {
				TNDocTreeNode doc = new TNDocTreeNode(ValuesEmulator.getString(types[i], "TypeName"), 
						ValuesEmulator.getString(types[i], "TypeID"), logicalServer, false );
				node.add(doc);
			}
			return node;
		} catch (Exception e) {
        	throw new ImplException(e.toString());
		}
    	
    }

    /**
     * Builds the profile field table once. The first entry, "Profile Name", holds KEY_PROF_ID, the
     * string type and the partner display names as valid values. Then each extended TN field
     * definition with a non-empty Name adds its ProfileFieldID, mapped type and parsed valid
     * values.
     */
    public TNProfile getProfileFieldDefs(){
    	// Delay this to first call when someone wants it
    	if( this._profile != null )
    		return this._profile;
		try {
    		IData svc_in = IDataFactory.create();
    		ValuesEmulator.put(svc_in, "type", "extended" );
    		IData svc_out = IDataFactory.create();
			svc_out = this.getNamespace().invoke(this.getService(NSName.create("wm.tn.dictionary", "getFieldDefinitions")), svc_in);
			Object[] ary = (Object[]) ValuesEmulator.get(svc_out, "definitions");
			// Assigned before it is filled, so if a later step throws, later calls return this
			// partly filled profile until clearRecordCache.
			this._profile = new TNProfile();
			Vector data = new Vector();

            // Add the profile name / ID entry
			data.add(KEY_PROF_ID);
			data.add( new Short(FieldTypeConstants.TYPE_STRING));
			Vector validValues = new Vector();
			// Valid names follow the HashMap's key order, not any sorted order, and come from the
			// cached partner map.
			Iterator iter = this.getPartnerInfo().keySet().iterator();
			while( iter.hasNext() ) {
				validValues.add(iter.next());
			}
			data.add(validValues);
            this._profile.addFieldInfo("Profile Name",data);

            // add all the profile entries from TN
    		if( ary != null ){
				for( int i=0; i < ary.length; i++ ){
					Vector tnData = new Vector();
					IData idata = (IData)ary[i];
					String name = (String)ValuesEmulator.get(idata, "Name");
					if( name == null || name.equals("") ) {
						continue;
					}
					String vValues = (String)ValuesEmulator.get(idata, "ValidValues");
					String type = (String)ValuesEmulator.get(idata, "Datatype");
					tnData.add(ValuesEmulator.get(idata, "ProfileFieldID"));
					tnData.add(new Short(TNProfile.getBIType(type)));
					tnData.add(TNProfile.getValidValues(vValues));
					this._profile.addFieldInfo(name, tnData);
				}
			}
	    
	        return this._profile;
		} catch( Exception ex ) {
			System.out.println(ex);
		}
        return null;
    }

	/**
	 * Also clears the Query cache, so the next service tree is rebuilt from fresh server data. It
	 * needs a live context, since getQuery returns null without one.
	 */
	public void clearServiceCache() {
		this.getQuery().clearCache();
		_serviceCache = null;
	}
	
	/**
	 * Also drops the profile and partner caches, since the profile's valid names are built from
	 * the partner map.
	 */
	public void clearRecordCache() {
		this.getQuery().clearCache();
		_recordCache = null;
		_profile = null;
		_partnerInfo = null;		
	}
	
}
