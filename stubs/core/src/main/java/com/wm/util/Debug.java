// Stand-in for the vendor's com.wm.util.Debug: level-filtered debug log on standard error. The
// level comes from the system property "watt.debug.level" (default 4).
package com.wm.util;

public class Debug {

    private static int level = Integer.getInteger("watt.debug.level", 4).intValue();

    public static int getLevel() {
        return level;
    }

    public static void log(int msgLevel, String message) {
        if (msgLevel <= level) {
            System.err.println("[debug " + msgLevel + "] " + message);
        }
    }
}
