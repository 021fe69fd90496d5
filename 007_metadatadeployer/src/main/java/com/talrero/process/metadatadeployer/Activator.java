package com.talrero.process.metadatadeployer;

import com.talrero.process.db.common.DbParamsPersist;
import com.talrero.process.metadatadeployer.preferences.DatabaseConnectionPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.talrero.process.metadatadeployer";

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {

		// The last constructed instance is what getDefault returns; it is cleared again in stop.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// Check Switch to check for commandline parameter -configFile
		//
		if (shouldInitPreferences(context)){ //set default DB connection
			// Defaults are only seeded when the application was not started with a -configFile
			// argument.
			initializePreferences();
		}
	}

	protected void initializePreferences() {
		final IPreferenceStore store = getPreferenceStore();
		
		defaultISDbParams(store);
	}
	/*
	 *  Connection preference default values,
	 *  used when no DB connection type has been stored yet
	 */
	private void defaultISDbParams(IPreferenceStore store) {
		
		// An unset string preference reads back as empty, so this branch runs only until a
		// connection type has been stored once.
		String dbType = store.getString("dbconnection");
		
		if (dbType == null || dbType.equals("")) {	
			// The connection type and logical server are stored before the lookup, so they persist
			// even when the lookup below fails or returns nothing.
			store.setValue("dbconnection", "use_is_db_setting");
			store.setValue("ISLogicalServer", "Default");
			

			//use default settings							
			HashMap dbInfo;				
			try {
				dbInfo = DatabaseConnectionPreferenceUtil.getInstance().getISDbParamsForLogicalServer("Default");
			} catch (Exception e) {
				// Any lookup failure leaves driver, URL and credentials unset rather than failing
				// plug-in start.
				return;
			} 
			if (dbInfo == null || dbInfo.get("ISJdbcDriverName") == null) {
				return;
			}		 
		
			store.setValue("ISJdbcDriverName", (String) dbInfo.get("ISJdbcDriverName"));
			store.setValue("ISJdbcDriverUrl", (String) dbInfo.get("ISJdbcDriverUrl"));		 	 	 		
				
			String userID = (String) dbInfo.get("ISJdbcUserID");		
			if (userID == null || userID.trim().length() == 0) {
				// A blank or missing user ID is replaced by a single space, so a non-empty value
				// is always handed on.
				userID = " ";
			}

			String password = (String) dbInfo.get("ISJdbcPassword");		
			if (password == null || password.trim().length() == 0) {
				password = " ";	
			}

			// Credentials go through DbParamsPersist under the "use_is_db_setting" key instead of
			// the preference store.
			DbParamsPersist dbParamsPersist = new DbParamsPersist("use_is_db_setting", userID, password);
			dbParamsPersist.storePassword();

		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault returns null while and after the bundle stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/* 
	 * Code for startup commandline check - check for configFile
 	 * 
 	 */
 
	boolean shouldInitPreferences(BundleContext context){
		//check startup application parameter
		if (context == null)
			return false;
		ServiceReference<?> ser = context.getServiceReference(IApplicationContext.class);
		// If no application context service is available, iac is null and preferences are
		// initialised.
		IApplicationContext iac = ser == null ? null : (IApplicationContext) context.getService(ser); 
		if (iac == null){
			return true;
		}
		Map arguments = iac.getArguments();
		if (arguments == null){
			return true;
		} else {
			String[] appArgs = (String[])arguments.get(IApplicationContext.APPLICATION_ARGS);
			if (appArgs == null){
				return true;
			} else {
				for (int i=0; i<appArgs.length; i++){
					String arg = appArgs[i];
					// Matching ignores case, so "-CONFIGFILE" also suppresses default
					// initialisation.
					if ("-configFile".equalsIgnoreCase(arg)){
						return false;
					}
				}
			}
		}
		return true;
	}
	
	


}
