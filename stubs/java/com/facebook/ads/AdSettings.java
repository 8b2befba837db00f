/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads), only the members this project calls. */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
