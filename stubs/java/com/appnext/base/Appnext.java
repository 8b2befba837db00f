/* Stand-in for the Appnext SDK (com.appnext), only the members this project calls. */
package com.appnext.base;

import android.content.Context;

public class Appnext {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
