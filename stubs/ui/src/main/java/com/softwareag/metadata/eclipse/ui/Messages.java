// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.Messages: the texts of the metadata
// dialogs, from the bundle com.softwareag.metadata.eclipse.ui.messages.
package com.softwareag.metadata.eclipse.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.softwareag.metadata.eclipse.ui.messages");

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
