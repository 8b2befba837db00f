/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.NativeAd), only the image type this project uses. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
