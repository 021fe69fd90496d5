// Stand-in for the vendor's com.softwareag.g11n.util.wmResourceBundleLoader: loads a resource
// bundle by base name; answers null when no such bundle exists, so that callers fall back to
// their own lookup.
package com.softwareag.g11n.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class wmResourceBundleLoader {

    public static ResourceBundle getBundle(String baseName) {
        return getBundle(baseName, Locale.getDefault());
    }

    public static ResourceBundle getBundle(String baseName, Locale locale) {
        try {
            return ResourceBundle.getBundle(baseName, locale);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        try {
            return ResourceBundle.getBundle(baseName, locale, loader);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
