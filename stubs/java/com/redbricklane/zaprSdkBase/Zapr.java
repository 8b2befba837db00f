/* Stand-in for the Zapr SDK (com.redbricklane), only the members this project calls. */
package com.redbricklane.zaprSdkBase;

import android.content.Context;

public final class Zapr {
    static boolean askPermissions = true, running;

    private Zapr() {
    }

    public static void setRequestForPermissionsEnabled(boolean enabled) {
        askPermissions = enabled;
    }

    public static void start(Context context) {
        running = true;
    }

    public static void killSdk(Context context) {
        running = false;
    }
}
