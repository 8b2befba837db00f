/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber.utils;

public final class FyberLogger {
    private static boolean enabled;

    private FyberLogger() {
    }

    public static boolean enableLogging(boolean enable) {
        enabled = enable;
        return enabled;
    }
}
