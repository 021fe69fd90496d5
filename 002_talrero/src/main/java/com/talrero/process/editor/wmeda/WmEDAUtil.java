package com.talrero.process.editor.wmeda;

import com.talrero.process.editor.utils.ExtensionUtils;

/**
 * Locates the contributed EDA support: the IWmEDA and IWmEDAUI implementations registered at the
 * extension point com.talrero.process.editor.webMethodsEDA (elements IWmEDARegistration and
 * IWmEDAUIRegistration, attribute class).
 */
public class WmEDAUtil {

	/**
	 * Both EDA lookups share this extension point; the element name passed to getExtension picks
	 * which interface is loaded.
	 */
	private static final String EXTENSION_POINT = "com.talrero.process.editor.webMethodsEDA"; //$NON-NLS-1$

	/**
	 * Returns null when no contribution yields an instance; the last registered one wins.
	 */
	public static IWmEDA getWmEDAExtension() {
		return (IWmEDA) ExtensionUtils.getExtension(EXTENSION_POINT, "IWmEDARegistration"); //$NON-NLS-1$
	}

	/**
	 * Returns null when no contribution yields an instance; the last registered one wins.
	 */
	public static IWmEDAUI getWmEDAUIExtension() {
		// The UI side is a separate registration, so it can be present while getWmEDAExtension
		// returns null, and the other way round.
		return (IWmEDAUI) ExtensionUtils.getExtension(EXTENSION_POINT, "IWmEDAUIRegistration"); //$NON-NLS-1$
	}
}
