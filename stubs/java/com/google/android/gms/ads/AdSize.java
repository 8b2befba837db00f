/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize), only the members this project calls. */
package com.google.android.gms.ads;

public final class AdSize {
    /** Size that follows the creative's own height at the container's width. */
    public static final AdSize FLUID = new AdSize();

    private AdSize() {
    }
}
