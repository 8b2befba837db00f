/* Stand-in for the Mintegral SDK (com.mintegral.msdk), only the members this project calls. */
package com.mintegral.msdk;

public class MIntegralConstans {
    /** Written by the app to switch the SDK's own logging on. */
    public static boolean DEBUG = false;
}
