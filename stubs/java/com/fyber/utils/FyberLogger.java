/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber.utils;

public final class FyberLogger {

    private FyberLogger() {
    }

    public static void enableLogging(boolean enable) {
    }
}
