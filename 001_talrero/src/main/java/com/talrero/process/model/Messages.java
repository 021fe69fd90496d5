/*
 * Looks up localized strings from the messages resource bundle, loaded once when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, such as
 * !TerminateStatus.Fail!, instead of throwing.
 */
package com.talrero.process.model;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to external strings.
 */
public class Messages {
	// name of the package + Messages.properties
	
	static final String BUNDLE_NAME = "com.talrero.process.model.messages";   //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
		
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
	 * Fills the numbered placeholders of the found pattern from data; a format error also gives
	 * the !key! fallback.
	 */
	public static String getString(String key, Object[] data) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key),data);
		} catch (Exception e) {
			return '!' + key + '!';
		}
	}
}
