package com.talrero.sc.logging.log4j2.logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Creates the journal loggers of the plug-ins. A logger is named after its component and facility
 * and hands its messages on to log4j; the message bundle, when it can be loaded with the given class
 * loader, is attached for localized messages.
 */
public class WmLoggerFactory {

	private static final WmLoggerFactory INSTANCE = new WmLoggerFactory();

	private WmLoggerFactory() {
	}

	public static WmLoggerFactory getInstance() {
		return INSTANCE;
	}

	public WmJournalLogger create(String bundleName, ClassLoader classLoader, String componentName, String facilityName) {
		// log4j returns the same logger for the same name, so repeated calls share one logger and
		// its bundle.
		Logger logger = Logger.getLogger(componentName + "." + facilityName);
		try {
			// Set on every call, so the last bundle found replaces any earlier one for that name.
			logger.setResourceBundle(ResourceBundle.getBundle(bundleName, Locale.getDefault(), classLoader));
		} catch (MissingResourceException e) {
			// messages are then logged as given
		}
		return new WmJournalLogger(logger);
	}
}
