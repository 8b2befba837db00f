/* Stand-in for the IronSource mediation SDK (com.ironsource), only the members this project calls. */
package com.ironsource.sdk;

import android.content.Context;

public final class SSAFactory {
    /** The advertiser reporting object. */
    public static final class Advertiser {
        public void reportAppStarted(Context context) {
            // The stand-in keeps no install attribution.
        }
    }

    private static final Advertiser ADVERTISER = new Advertiser();

    private SSAFactory() {
    }

    public static Advertiser getAdvertiserInstance() {
        return ADVERTISER;
    }
}
