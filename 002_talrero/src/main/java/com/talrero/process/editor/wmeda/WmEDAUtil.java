package com.talrero.process.editor.wmeda;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Locates the contributed EDA support: the IWmEDA and IWmEDAUI implementations registered at the
 * extension point com.talrero.process.editor.webMethodsEDA (elements IWmEDARegistration and
 * IWmEDAUIRegistration, attribute class).
 */
public class WmEDAUtil {

	private static final String EXTENSION_POINT = "com.talrero.process.editor.webMethodsEDA"; //$NON-NLS-1$

	/**
	 * Returns null when no contribution yields an instance; the last registered one wins.
	 */
	public static IWmEDA getWmEDAExtension() {
		return (IWmEDA) getExtension("IWmEDARegistration"); //$NON-NLS-1$
	}

	/**
	 * Returns null when no contribution yields an instance; the last registered one wins.
	 */
	public static IWmEDAUI getWmEDAUIExtension() {
		return (IWmEDAUI) getExtension("IWmEDAUIRegistration"); //$NON-NLS-1$
	}

	private static Object getExtension(String elementName) {
		Object found = null;
		IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT);
		if (p == null) {
			return null;
		}
		IExtension[] extensions = p.getExtensions();
		for (int x = 0; x < extensions.length; ++x) {
			IConfigurationElement[] elements = extensions[x].getConfigurationElements();
			for (int i = 0; i < elements.length; ++i) {
				if (elementName.equals(elements[i].getName())) {
					try {
						Object o = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
						if (o != null) {
							found = o;
						}
					} catch (CoreException e) {
						ProcessEditorPlugin.log(e);
					}
				}
			}
		}
		return found;
	}
}
