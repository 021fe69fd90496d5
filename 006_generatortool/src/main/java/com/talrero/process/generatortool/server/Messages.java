/*
 * Loads the server connection message bundle through Eclipse NLS, filling each public static
 * String field with the bundle value whose key is the field's name.
 */
package com.talrero.process.generatortool.server;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.talrero.process.generatortool.server.messages"; //$NON-NLS-1$

	public static String NXL_ServerConnection_Administrator;
	public static String NXL_ServerConnection_manage;
	public static String NXL_ServerConnection_localhost5555;
	public static String ServerConnection_Untitled;
	public static String ServerConnection_MissingUseridOrPassword;
	public static String ServerConnection_NullContext;
	public static String ServerConnection_ServerConnectionLost;
	public static String ServerConnection_CouldNotCreateFolder;
	public static String ServerConnection_unknownReason;
	public static String ServerConnection_hostNameInvalid;
	public static String ServerConnection_noISonPort;
	public static String ServerConnection_nonSSLtoSSL;
	public static String ServerConnection_SSLtoNonSSL;
	public static String ServerConnection_useridOrPasswordIncorrect;
	public static String NamingProblem;
	public static String NameCharProblem;
	public static String NSNameDuplicateName;
	public static String DefaultNamespaceAPI_NodeNotFound_Error_Msg;
	public static String DefaultNamespaceAPI_InvalidServerItemType_Error_Msg;

	static {
		// Runs once, when the class is initialised, so the fields hold their texts before any code
		// reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are made; callers read the static fields directly.
	 */
	private Messages() {
	}
}
