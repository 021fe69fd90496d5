// Stand-in for the vendor's com.softwareag.is.core.iscomm.ISCommPlugin: the IDE plug-in of the
// server communication layer; here only its trace and error log, written to standard error.
package com.softwareag.is.core.iscomm;

public class ISCommPlugin {

    private static final ISCommPlugin DEFAULT = new ISCommPlugin();

    public static ISCommPlugin getDefault() {
        return DEFAULT;
    }

    public static void trace(String message) {
        System.err.println("[iscomm] " + message);
    }

    public void logError(String message, Throwable error) {
        System.err.println("[iscomm] ERROR " + message + (error == null ? "" : ": " + error));
    }
}
