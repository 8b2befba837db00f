/* Stand-in for the Zapr SDK (com.redbricklane), only the members this project calls. */
package com.redbricklane.zapr.basesdk;

public final class Log {
    public enum LOG_LEVEL { verbose, error }

    static LOG_LEVEL level = LOG_LEVEL.error;

    private Log() {
    }

    public static void setLogLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }
}
