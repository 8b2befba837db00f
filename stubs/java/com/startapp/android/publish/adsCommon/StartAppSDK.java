/* Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon), only the members this project calls. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public final class StartAppSDK {
    static String appId;
    static boolean returnAds;

    private StartAppSDK() {
    }

    public static void init(Activity activity, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
        StartAppSDK.returnAds = returnAds;
    }
}
