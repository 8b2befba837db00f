/* Stand-in for the Zapr SDK (com.redbricklane.zapr.bannersdk.ZaprInterstitialAd), only the members
 * this project calls. loadInterstitialAd answers loaded; showInterstitialAd answers shown and closed;
 * all posted to the main looper. Tests may set noFill. */
package com.redbricklane.zapr.bannersdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.redbricklane.zapr.basesdk.AdStatusListener;

public class ZaprInterstitialAd {
    public static boolean noFill;

    private ZaprInterstitialAdEventListener listener;
    private AdStatusListener statusListener;
    private String adUnitId, serverUrl;
    private boolean testMode, askPermissions = true, loaded, destroyed;

    public ZaprInterstitialAd(Activity activity) {
    }

    public void setTestModeEnabled(boolean enabled) {
        testMode = enabled;
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
        askPermissions = enabled;
    }

    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdServerUrl(String url) {
        serverUrl = url;
    }

    public void setAdStatusListener(AdStatusListener listener) {
        statusListener = listener;
    }

    public void loadInterstitialAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (loaded) {
                if (statusListener != null) {
                    statusListener.adAlreadyLoaded();
                }
                return;
            }
            if (noFill || adUnitId == null) {
                listener.onFailedToLoadInterstitialAd(204, "No fill for " + adUnitId);
                return;
            }
            loaded = true;
            listener.onInterstitialAdLoaded();
        });
    }

    public boolean isInterstitialAdLoaded() {
        return loaded;
    }

    /**
     * Nothing is displayed in this stub: shown and closed fire back to back in one posted task,
     * whereas a real interstitial stays on screen until the user closes it.
     */
    public void showInterstitialAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded) {
                return;
            }
            loaded = false;
            listener.onInterstitialAdShown();
            listener.onInterstitialAdClosed();
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
