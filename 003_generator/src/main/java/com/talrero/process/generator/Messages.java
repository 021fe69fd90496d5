/*
 * Looks up text in a resource bundle that is loaded once when the class initialises; a missing key
 * comes back as "!key!" instead of throwing.
 */
package com.talrero.process.generator;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	public static final String BUNDLE_NAME = "com.talrero.process.generator.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key)
	{
		String msg = null;
		try {msg = RESOURCE_BUNDLE.getString(key);}
		catch (MissingResourceException mre) {msg = '!' + key + '!'; }
		// A null value or the literal text "null" becomes a newline.
		if(msg == null || msg.equals("null"))
			msg = "\n";
		return msg;
	}

	/**
	 * Fills {0}-style placeholders from args; unlike the one-argument form, it does not turn
	 * "null" into a newline.
	 */
	public static String getString(String key, Object[] args) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
		}
		catch(MissingResourceException mre) {
			return '!' + key + '!';
		}
	}
}
