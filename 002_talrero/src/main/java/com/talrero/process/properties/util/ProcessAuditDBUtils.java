package com.talrero.process.properties.util;

import com.talrero.process.editor.utils.ExtensionUtils;

/**
 * Locates the contributed process audit database connector: the IProcessAuditDBConnector
 * registered at the extension point com.talrero.process.editor.ProcessAuditDB (element
 * ProcessAuditDBConnector, attribute class).
 */
public class ProcessAuditDBUtils {

	/**
	 * The element name passed to getExtension selects the connector registration under this point.
	 */
	private static final String EXTENSION_POINT = "com.talrero.process.editor.ProcessAuditDB"; //$NON-NLS-1$

	/**
	 * Returns null when no contribution yields an instance; the last registered one wins.
	 */
	public static IProcessAuditDBConnector getProcessAuditDBExtension() {
		return (IProcessAuditDBConnector) ExtensionUtils.getExtension(EXTENSION_POINT, "ProcessAuditDBConnector"); //$NON-NLS-1$
	}
}
