/*
 * Builds JDBC connection settings for the metadata deployer from Eclipse preferences, a password
 * store and Integration Server. getDbProperties reads the stored database choice. For the local
 * choice it takes the driver name and URL from preferences. For the IS choice it first refreshes
 * the IS keys by calling the server's getDbInfo service for the stored logical server and saving
 * the result, then reads those keys back. In both cases the user and password come from
 * DbParamsPersist under the choice key, while getDbPropertiesForLogicalServer builds properties
 * straight from the IS call without touching preferences.
 */
package com.talrero.process.metadatadeployer.preferences;

import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.db.common.DbParamsPersist;
import com.talrero.process.db.common.JdbcDriverInfo;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.metadatadeployer.Activator;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;

public class DatabaseConnectionPreferenceUtil {
	/**
	 * Created lazily on the first getInstance call and shared by every caller after that.
	 */
	private static DatabaseConnectionPreferenceUtil instance = null;
	private boolean reconnect = true;
	/**
	 * Overwritten by every getISClient call, so it holds the client for the last logical server
	 * looked up.
	 */
	IntegrationServerClient isClient = null;
	/**
	 * Pool alias passed to the connection pool web service when settings are read from Optimize.
	 */
	public static String OPTIMIZE_PROCESS_MODEL_POOL_ALIAS = "process.model";

	public static DatabaseConnectionPreferenceUtil getInstance() {
		if (instance == null) {
			instance = new DatabaseConnectionPreferenceUtil();
		}
		return instance;
	}

	/**
	 * A stored "dbconnection" value with any non-blank text is returned unchanged, so callers
	 * compare it against the two known choice strings.
	 */
	public String getDbChoiceType() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String mode = null;
		String dbChoice = store.getString("dbconnection");
		if (dbChoice != null && dbChoice.trim().length() > 0) {
			mode = dbChoice;
		} else {
			// no stored choice, fall back to the local database
			mode = "use_local_db_setting";
		}
		return mode;

	}

	/**
	 * Driver name and URL come from preferences; user and password are set only when the password
	 * store returns an entry, and a read failure is printed and skipped.
	 */
	public JdbcDriverInfo getLocalDbParams() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		JdbcDriverInfo jdbcDriverInfo = new JdbcDriverInfo();
		String driverName = store.getString("localJdbcDriverName");
		jdbcDriverInfo.setName(driverName);
		jdbcDriverInfo.setUrl(store.getString("localJdbcDriverUrl"));

		DbParamsPersist dbParamsPersist = null;
		try {
			dbParamsPersist = DbParamsPersist.getPassManDbConnParams("use_local_db_setting");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dbParamsPersist != null) {
			jdbcDriverInfo.setUserName(dbParamsPersist.getUser());
			jdbcDriverInfo.setPassword(dbParamsPersist.getPassword());
		}

		return jdbcDriverInfo;
	}

	public JdbcDriverInfo getISDbParams() {
		// Runs first so that the driver name, URL and credentials read below match what the
		// Integration Server reports now, not only what was saved earlier.
		reStoreISDbParams();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		JdbcDriverInfo jdbcDriverInfo = new JdbcDriverInfo();
		String driverName = store.getString("ISJdbcDriverName");
		jdbcDriverInfo.setName(driverName);
		jdbcDriverInfo.setUrl(store.getString("ISJdbcDriverUrl"));
		jdbcDriverInfo.setLogicalServer(store.getString("ISLogicalServer"));
		DbParamsPersist dbParamsPersist = null;
		try {
			dbParamsPersist = DbParamsPersist.getPassManDbConnParams("use_is_db_setting");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dbParamsPersist != null) {
			jdbcDriverInfo.setUserName(dbParamsPersist.getUser());
			jdbcDriverInfo.setPassword(dbParamsPersist.getPassword());
		}
		return jdbcDriverInfo;

	}

	/**
	 * Method getDbProperties returns the dbProperties MetadataDeployer to initialize
	 * the JDBC connection. If it is local - it reads the db param from the
	 * preference store, if it is IS - the db param will be retrieved based on the
	 * selected the logical server.
	 * 
	 * @return Properties information
	 */
	public Properties getDbProperties() {
		// A choice that is neither of the two known strings leaves driverInfo null, so the method
		// returns null.
		JdbcDriverInfo driverInfo = null;
		if (getDbChoiceType().equals("use_local_db_setting"))
			driverInfo = getLocalDbParams();
		else if (getDbChoiceType().equals("use_is_db_setting"))
			driverInfo = getISDbParams();

		if (driverInfo == null)
			return null;

		Properties info = new Properties();
		info.setProperty("driver", driverInfo.getName());
		info.setProperty("url", driverInfo.getUrl().trim());
		info.setProperty("user", driverInfo.getUserName());
		info.setProperty("password", driverInfo.getPassword());
		// Only the IS choice records the logical server that the settings came from.
		if (getDbChoiceType().equals("use_is_db_setting"))
			info.setProperty("logicalServer", driverInfo.getLogicalServer());
		return info;

	}

	/**
	 * Method getDbPropertiesForLogicalServer returns the dbProperties
	 * MetadataDeployer to initialize the JDBC connection. The db param is
	 * retrieved from the Integration Server of the given logical server.
	 * 
	 * @param lServer the logical server
	 * 
	 * @return Properties information, or null if it could not be retrieved
	 */
	public Properties getDbPropertiesForLogicalServer(String lServer) {
		try {
			// A null server name makes this return null, and so does a null reply or a false
			// status from the server.
			HashMap dbInfo = getISDbParamsForLogicalServer(lServer);
			if (dbInfo == null)
				return null;

			String user = (String) dbInfo.get("ISJdbcUserID");
			// Blank or missing credentials become a single space, the same value that
			// reStoreISDbParams saves.
			if (user == null || user.trim().length() == 0)
				user = " ";
			String pswd = (String) dbInfo.get("ISJdbcPassword");
			if (pswd == null || pswd.trim().length() == 0)
				pswd = " ";
			String url = (String) dbInfo.get("ISJdbcDriverUrl");
			String driver = (String) dbInfo.get("ISJdbcDriverName");
			// A driver description that getDriverClass does not recognise gives null here, so no
			// properties are built.
			if (driver == null)
				return null;

			Properties info = new Properties();
			info.setProperty("driver", driver);
			info.setProperty("url", url);
			info.setProperty("user", user);
			info.setProperty("password", pswd);
			info.setProperty("logicalServer", lServer);

			return info;
		} catch (IntegrationServerConnectionException e) {
			// Connection failures are printed and reach the caller only as a null result.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the IS server's current driver and URL into preferences and its credentials into the
	 * password store; any exception or a missing driver name returns without changing anything.
	 */
	private void reStoreISDbParams() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String ls = store.getString("ISLogicalServer");
		if (ls == null)
			return;

		HashMap dbInfo;
		try {
			dbInfo = getISDbParamsForLogicalServer(store.getString("ISLogicalServer"));
		} catch (Exception e) {
			return;
		}
		if (dbInfo == null || dbInfo.get("ISJdbcDriverName") == null)
			return;
		store.setValue("ISJdbcDriverName", (String) dbInfo.get("ISJdbcDriverName"));
		store.setValue("ISJdbcDriverUrl", (String) dbInfo.get("ISJdbcDriverUrl"));

		String userID = (String) dbInfo.get("ISJdbcUserID");
		if (userID == null || userID.trim().length() == 0)
			userID = " ";
		String password = (String) dbInfo.get("ISJdbcPassword");
		if (password == null || password.trim().length() == 0)
			password = " ";

		// When reached through getDbProperties the choice is "use_is_db_setting", which is the key
		// getISDbParams reads the credentials back under.
		DbParamsPersist dbParamsPersist = new DbParamsPersist(getDbChoiceType(), userID, password);
		dbParamsPersist.storePassword();
	}

	/**
	 * Reads the Optimize host, port and portal credentials from preferences, then asks that host's
	 * connection pool service for the process model pool; every exception and error is swallowed.
	 */
	private Properties getParamsFromOptimize() {
		Properties _connParams = null;

		try {
			try {
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();

				String host = store.getString("optimizeHost");
				String port = store.getString("optimizePort");
				String userID = store.getString("optimizeUserID");
				String password = store.getString("optimizePassword");
				JdbcDriverInfo dbInfo = getConnectionPoolParameters(host, port, userID, password,
						OPTIMIZE_PROCESS_MODEL_POOL_ALIAS);
				if (dbInfo != null) {
					_connParams.setProperty("optimize.controller.host", host.trim()); //$NON-NLS-1$
					_connParams.setProperty("optimize.controller.port", port.trim()); //$NON-NLS-1$
					_connParams.setProperty("portal.user", userID.trim()); //$NON-NLS-1$
					_connParams.setProperty("driver", dbInfo.getAlias()); //$NON-NLS-1$
					if (dbInfo.getUrl() != null) {
						// Case-sensitive replacement: every "localhost" in the pool URL becomes
						// the configured host, so //localhost:1433 with host opt1 becomes
						// //opt1:1433.
						String validatedURL = dbInfo.getUrl().replaceAll("localhost", host.trim());
						_connParams.setProperty("url", validatedURL); //$NON-NLS-1$
						_connParams.setProperty("user", dbInfo.getUserName()); //$NON-NLS-1$
						dbInfo.getPassword();
					}
				}
			} catch (Exception e) {
			}
		} catch (Throwable t) {

		}

		return _connParams;
	}

	private JdbcDriverInfo getConnectionPoolParameters(String host, String port, String user, String password,
			String poolAlias) throws Exception {
		String url = "http://" + host.trim() + ":" + port.trim() + "/services/connectionPool.wsdl"; //$NON-NLS-1$ //$NON-NLS-2$
		// WSClient is initialised with a default config on every call, before the proxy is
		// created.
		WSClient.init(new WSClientConfig());
		IConnectionPoolService connPoolSvc = (IConnectionPoolService) WSClient.getFactory(IConnectionPoolService.class)
				.getProxy(IConnectionPoolService.class, url, url.substring(0, url.lastIndexOf('.')), true, true, 60000,
						new AuthCredentials(user, password));

		JdbcDriverInfo response = connPoolSvc.getConnectionPoolParameters(poolAlias);
		return response;
	}

	/**
	 * Calls the wm.administrator.util getDbInfo service with functionName ProcessAudit and returns
	 * the reply under the ISJdbc* keys; when no client is found the map holds four empty strings.
	 */
	public HashMap getISDbParamsForLogicalServer(String lServer) throws IntegrationServerConnectionException {
		HashMap<String, String> dbParams = new HashMap<String, String>();

		if (lServer == null)
			return null;

		IntegrationServerClient client = null;
		client = getISClient(lServer);

		String url = "";
		String driver = "";
		String username = "";
		String pword = "";
		if (client != null) {
			IData pipeline = IDataFactory.create();
			IDataCursor cur = pipeline.getCursor();
			try {
				cur.insertAfter("functionName", "ProcessAudit");
				pipeline = client.invoke("wm.administrator.util", "getDbInfo", pipeline);

				if (pipeline == null) {
					return null;
				}
				boolean status = IDataUtil.getBoolean(pipeline.getCursor(), "status");

				if (!status) {
					return null;
				}
				url = IDataUtil.getString(pipeline.getCursor(), "url");
				String lowerCaseUrl = url.toLowerCase();
				// Case-insensitive, so LOCALHOST or localhost in the URL is replaced by the host
				// configured for the logical server.
				if (lowerCaseUrl.contains("localhost")) {
					String host = ServerConfigurationManager.getHostPortForLogicalServer(lServer).host;
					url = url.replaceAll("(?i)localhost", host);

				}
				driver = IDataUtil.getString(pipeline.getCursor(), "driver");
				// Turns the reported driver description into a class name, or null if it is not
				// recognised.
				driver = getDriverClass(driver);

				username = IDataUtil.getString(pipeline.getCursor(), "userName");
				pword = IDataUtil.getString(pipeline.getCursor(), "password");

			} catch (Exception e) {
				e.printStackTrace();
				throw new IntegrationServerConnectionException(e.getLocalizedMessage());
			}
		}
		dbParams.put("ISJdbcDriverUrl", url);
		dbParams.put("ISJdbcPassword", pword);
		dbParams.put("ISJdbcDriverName", driver);
		dbParams.put("ISJdbcUserID", username);

		return dbParams;
	}

	/**
	 * Tests substrings in order, so "JDBC SQL" is checked before the later patterns; a description
	 * containing "JDBC DB2" maps to the DB2 class, and unknown text gives null.
	 */
	private String getDriverClass(String driver) {
		if (driver.contains("JDBC SQL")) {
			return "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
		} else if (driver.contains("JDBC Oracle")) {
			return "com.wm.dd.jdbc.oracle.OracleDriver";
		} else if (driver.contains("JDBC DB2")) {
			return "com.wm.dd.jdbc.db2.DB2Driver";
		} else if (driver.contains("JDBC Sybase")) {
			return "com.wm.dd.jdbc.sybase.SybaseDriver";
		}
		return null;

	}

	/**
	 * Any exception from the lookup gives null and leaves isClient as it was.
	 */
	private IntegrationServerClient getISClient(String logicalServer) {
		try {
			isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
		} catch (Exception e) {
			return null;
		}
		return isClient;
	}
}
