/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads), only the members this project calls. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = context != null;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
