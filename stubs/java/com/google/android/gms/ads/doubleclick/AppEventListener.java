/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick.AppEventListener), only the members this project calls. */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
