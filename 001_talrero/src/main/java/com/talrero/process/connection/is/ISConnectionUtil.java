/*
 * Static helpers that turn free text into a name usable for a namespace node, and that obtain an
 * IntegrationServerClient for a configured logical server by connecting silently or with a prompt.
 */
package com.talrero.process.connection.is;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.wm.lang.ns.NSName;

/*
 * Utility functions for Integration Server connections and node names.
 */
public class ISConnectionUtil {

	/**
	 * Returns defaultName for null or empty input, for any character other than letters and digits
	 * valued 0 to 35, '_' or '.', and for a result with no letter or digit. For example, if '/' is
	 * among NSName.ILLEGAL_CHARS, "a/b" becomes "a.b", while "é" (numeric value -1) and "._" both
	 * return defaultName.
	 */
	public static String makeInvokeName(String name, String defaultName) {
		if (name == null || name.equals(""))
			return defaultName;
		boolean hasWordCharOnly = false;
		String nsNodeIllageChars = new String(NSName.ILLEGAL_CHARS);
		for (int index = 0; index < nsNodeIllageChars.length(); index++) {
			// Slashes become dots and every other illegal character becomes an underscore, before
			// the character check below runs.
			if (nsNodeIllageChars.charAt(index) == '/')
				name = name.replace(nsNodeIllageChars.charAt(index), '.');
			else
				name = name.replace(nsNodeIllageChars.charAt(index), '_');
		}
		for (int i = 0; i < name.length(); i++) {
			// Only characters with a numeric value of 0..35 (digits and letters), '_' and '.' are accepted
			if (Character.getNumericValue(name.charAt(i)) > 35 || ((Character.getNumericValue(name.charAt(i)) < 0)
					&& (name.charAt(i) != '_') && (name.charAt(i) != '.')))
				return defaultName;
			if (Character.isLetterOrDigit(name.charAt(i)))
				hasWordCharOnly = true;
		}
		if (hasWordCharOnly == false)
			return defaultName;
		return name;
	}

	public static String makeInvokeName(String name) {
		return makeInvokeName(name, "");
	}

	public static IntegrationServerClient getISClientByLogicalServer(String logicalServerName) {
		return getISClientByLogicalServer(logicalServerName, true);
	}

	/**
	 * Returns null when the logical server has no host and port, or when its connection state
	 * never reaches 1; with prompt false the interactive attempt is skipped.
	 */
	public static IntegrationServerClient getISClientByLogicalServer(String logicalServerName, boolean prompt) {
		ServerConfigurationManager.HostPort hostPort = ServerConfigurationManager
				.getHostPortForLogicalServer(logicalServerName);
		
		if (hostPort == null) {
			return null;
		}
		LogicalServer logicalServer = ServerConfigurationManager.getAssociatedLogicalServer(logicalServerName,
				hostPort.host, hostPort.port);
		
		// try a silent connect first; failures are ignored
	    try {
			// The silent attempt runs only when the server can authenticate and its state is 0;
			// any exception is ignored so the prompted attempt below can still run.
			if(logicalServer.canAuthenticate() && logicalServer.getConnectionState()==0){
				logicalServer.getServerConnection().connect();
			}
		} catch (Exception e) {
		}
		
		if (logicalServer != null && logicalServer.getConnectionState() != 1 && prompt 
				&& logicalServer.connectWithPrompt() && logicalServer.getConnectionState() == 1) {
						return new IntegrationServerClient(logicalServer.getServerConnection());
		}
		
		if (logicalServer != null && logicalServer.getConnectionState() == 1) {
			return new IntegrationServerClient(logicalServer.getServerConnection());
			}
			
			return null;
		}
		
		
	public static String getDefaultLogicalServer() {
		return ServerConfigurationManager.getDefaultLogicalServer().getLogicalServer();
	}


}
