/* Stand-in for the Appnext SDK (com.appnext), only the members this project calls. */
package com.appnext.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

/** Shared behaviour of the stand-in ads: a network with fill, answering on the main looper. */
public abstract class FullscreenAd {
    /** Tests set this to make every load answer no fill. */
    public static boolean noFill = false;
    /** Tests set this to make loads never answer, as a request that times out. */
    public static boolean noAnswer = false;

    protected final String placementId;
    private boolean loaded;
    private OnAdLoaded onAdLoaded;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;
    /** Set by the rewarded video only; told when the video played to its end. */
    protected OnVideoEnded onVideoEnded;

    protected FullscreenAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded cb) { onAdLoaded = cb; }

    public void setOnAdOpenedCallback(OnAdOpened cb) { onAdOpened = cb; }

    public void setOnAdClickedCallback(OnAdClicked cb) { onAdClicked = cb; }

    public void setOnAdClosedCallback(OnAdClosed cb) { onAdClosed = cb; }

    public void setOnAdErrorCallback(OnAdError cb) { onAdError = cb; }

    public void loadAd() {
        if (noAnswer) return;
        final boolean fill = !noFill && placementId != null && !placementId.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill) {
                    if (onAdLoaded != null) onAdLoaded.adLoaded(placementId);
                } else if (onAdError != null) {
                    onAdError.adError(placementId == null || placementId.isEmpty() ? "Placement id is empty" : "No Ads");
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        final boolean wasLoaded = loaded;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!wasLoaded) {
                    if (onAdError != null) onAdError.adError("Ad not ready");
                    return;
                }
                if (onAdOpened != null) onAdOpened.adOpened();
                if (onVideoEnded != null) onVideoEnded.videoEnded();
                if (onAdClosed != null) onAdClosed.onAdClosed();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
