/*
 * Resolves texts by key from the metadata deployer's resource bundle, loaded once when the class
 * initialises; in both lookups a missing key yields the key between exclamation marks.
 */
package com.talrero.process.metadatadeployer;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	public static final String BUNDLE_NAME = "com.talrero.process.metadatadeployer.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Fills the bundle text with MessageFormat, e.g. a pattern "Deployed {0}" with args ["p1"]
	 * gives "Deployed p1".
	 */
	public static String getString(String key, Object[] args) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
