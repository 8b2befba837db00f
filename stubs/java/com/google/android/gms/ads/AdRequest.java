/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest), only the members this project calls. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
