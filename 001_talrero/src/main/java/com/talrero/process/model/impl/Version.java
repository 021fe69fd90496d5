/*
 * Reads the build and version strings from the version resource bundle, which is loaded once when
 * the class initializes.
 */
package com.talrero.process.model.impl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Version {
  private static final String BUNDLE_NAME = "com.talrero.process.model.impl.version";

  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(BUNDLE_NAME);

  public static String getBuild() {
	  return getString("nxl.build");
  }

  public static String getVersion() {
	  return getString("nxl.version");
  }

  private static String getString(String key) {
  	try {
	  	return RESOURCE_BUNDLE.getString(key);
	  }
	  catch (MissingResourceException e) {
		  // A missing key yields the key wrapped in exclamation marks, e.g. "!nxl.build!", instead
		  // of an exception.
		  return '!' + key + '!';
	  }
  }
}
