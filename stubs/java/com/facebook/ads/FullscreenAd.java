/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads), only the members this project calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Shared behaviour of the stand-in ads: a network with fill, answering on the main looper. */
abstract class FullscreenAd implements Ad {
    /** Tests set this to make every load answer no fill. */
    public static boolean noFill = false;

    protected final String placementId;
    private boolean loaded, destroyed;

    FullscreenAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    abstract AdListener listener();

    /** Plays the loaded ad: the subclass reports display, impression and close. */
    abstract void play();

    public void loadAd() {
        final AdError error = destroyed ? new AdError("Ad was destroyed")
                : !AudienceNetworkAds.isInitialized() ? new AdError("Audience Network not initialized")
                : placementId == null || placementId.isEmpty() ? new AdError("Placement id is empty")
                : noFill ? new AdError("No fill") : null;
        post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                AdListener l = listener();
                if (l == null) return;
                if (error == null) l.onAdLoaded(FullscreenAd.this);
                else l.onError(FullscreenAd.this, error);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
