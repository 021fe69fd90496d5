package com.talrero.process.editor.utils;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Locates a class contributed at one of the editor's extension points.
 */
public class ExtensionUtils {

	private ExtensionUtils() {
	}

	/**
	 * An instance of the class (attribute class) of the point's elements of the given name. Returns
	 * null when no contribution yields an instance; the last registered one wins.
	 */
	public static Object getExtension(String extensionPoint, String elementName) {
		Object found = null;
		// An unknown extension point id yields null rather than an exception.
		IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint(extensionPoint);
		if (p == null) {
			return null;
		}
		IExtension[] extensions = p.getExtensions();
		for (int x = 0; x < extensions.length; ++x) {
			IConfigurationElement[] elements = extensions[x].getConfigurationElements();
			for (int i = 0; i < elements.length; ++i) {
				// elementName must not be null, since equals is called on it.
				if (elementName.equals(elements[i].getName())) {
					try {
						// A contribution that fails is logged and skipped, so any instance already
						// found stays the result.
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
