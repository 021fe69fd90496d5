package com.talrero.process.editor;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * class for reference to the externalized String Bundle for user visible message strings
 */
public class Messages {
  private static final String BUNDLE_NAME = "com.talrero.process.editor.messages"; //$NON-NLS-1$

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
   * Returns the text of the key with {0}, {1}... replaced by the given values.
   */
  public static String getString(String key, Object... params) {
    return MessageFormat.format(getString(key), params);
  }
}
