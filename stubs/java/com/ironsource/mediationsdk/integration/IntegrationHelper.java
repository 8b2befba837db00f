/* Stand-in for the IronSource mediation SDK (com.ironsource), only the members this project calls. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "stand-in SDK: integration of " + activity.getPackageName() + " is valid");
    }
}
