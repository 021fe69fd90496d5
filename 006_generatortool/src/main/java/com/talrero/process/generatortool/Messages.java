/*
 * Looks up text in a resource bundle loaded once when the class initialises, with an optional
 * MessageFormat pass for arguments.
 */
package com.talrero.process.generatortool;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	public static final String BUNDLE_NAME = "com.talrero.process.generator.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		String msg = null;
		try {
			msg = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so "abc" gives "!abc!".
			msg = '!' + key + '!';

		}
		// A bundle value of the literal text "null" is returned as a newline.
		if (msg == null || msg.equals("null"))
			msg = "\n";
		return msg;

	}

	public static String getString(String key, Object[] args) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
