// Stand-in for the vendor's com.softwareag.is.ui.utils.ISUIUtilsPlugin: the IDE plug-in that keeps
// shared Integration Server UI preferences (such as "pref_rules_designer_path"). Its preferences
// are kept in the workspace's instance scope under the plug-in id.
package com.softwareag.is.ui.utils;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ISUIUtilsPlugin {

    public static final String PLUGIN_ID = "com.softwareag.is.ui.utils";

    private static ISUIUtilsPlugin plugin;

    private IPreferenceStore preferenceStore;

    public static synchronized ISUIUtilsPlugin getDefault() {
        if (plugin == null) {
            plugin = new ISUIUtilsPlugin();
        }
        return plugin;
    }

    public synchronized IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
        }
        return preferenceStore;
    }
}
