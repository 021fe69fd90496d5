package com.talrero.process.properties.util;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Locates the contributed process audit database connector: the IProcessAuditDBConnector
 * registered at the extension point com.talrero.process.editor.ProcessAuditDB (element
 * ProcessAuditDBConnector, attribute class).
 */
public class ProcessAuditDBUtils {

	private static final String EXTENSION_POINT = "com.talrero.process.editor.ProcessAuditDB"; //$NON-NLS-1$

	/**
	 * Returns null when no contribution yields an instance; the last registered one wins.
	 */
	public static IProcessAuditDBConnector getProcessAuditDBExtension() {
		IProcessAuditDBConnector connector = null;
		IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT);
		if (p == null) {
			return null;
		}
		IExtension[] extensions = p.getExtensions();
		for (int x = 0; x < extensions.length; ++x) {
			IConfigurationElement[] elements = extensions[x].getConfigurationElements();
			for (int i = 0; i < elements.length; ++i) {
				if ("ProcessAuditDBConnector".equals(elements[i].getName())) { //$NON-NLS-1$
					try {
						IProcessAuditDBConnector c = (IProcessAuditDBConnector) elements[i].createExecutableExtension("class"); //$NON-NLS-1$
						if (c != null) {
							connector = c;
						}
					} catch (CoreException e) {
						ProcessEditorPlugin.log(e);
					}
				}
			}
		}
		return connector;
	}
}
