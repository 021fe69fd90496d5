package com.talrero.process.editor.print;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to the externalized user visible strings of this package.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.talrero.process.editor.print.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" rather than an exception, so gaps show up in the UI.
			return '!' + key + '!';
		}
	}

	/**
	 * Formats the message of the key with the given arguments ({0}, {1}, ...).
	 */
	public static String getString(String key, Object... data) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), data);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
