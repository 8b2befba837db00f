/* Stand-in for the Zapr SDK (com.redbricklane.zapr.videosdk.ZaprVideoAd), only the members this
 * project calls. loadAd answers response and ready; showVideoAd answers started, finished and player
 * closed; all posted to the main looper. Tests may set noFill. */
package com.redbricklane.zapr.videosdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.redbricklane.zapr.basesdk.AdStatusListener;
import com.redbricklane.zapr.videosdk.net.VideoAdResponse;

public class ZaprVideoAd {
    public static boolean noFill;

    private ZaprVideoAdEventListener listener;
    private AdStatusListener statusListener;
    private String adUnitId, serverUrl;
    private int minDuration, maxDuration;
    private boolean testMode, askPermissions = true, closeButton, loaded, destroyed;

    public ZaprVideoAd(Activity activity) {
    }

    public void setTestModeEnabled(boolean enabled) {
        testMode = enabled;
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
        askPermissions = enabled;
    }

    public void enableVideoAdCloseButton(boolean enabled) {
        closeButton = enabled;
    }

    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdServerUrl(String url) {
        serverUrl = url;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setMinDuration(int seconds) {
        minDuration = seconds;
    }

    public void setAdStatusListener(AdStatusListener listener) {
        statusListener = listener;
    }

    public void loadAd() {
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
                listener.onVideoAdError(204, "No fill for " + adUnitId);
                return;
            }
            VideoAdResponse response = new VideoAdResponse();
            listener.onResponseReceived(response);
            loaded = true;
            listener.onAdReady(response, null);
        });
    }

    public boolean isVideoAdLoaded() {
        return loaded;
    }

    /**
     * No video plays here: started, finished and player closed fire together in one posted task,
     * so the ad always counts as watched to the end, unlike real playback that the viewer can
     * leave early.
     */
    public void showVideoAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded) {
                listener.onVideoAdError(400, "No video loaded");
                return;
            }
            loaded = false;
            listener.onVideoAdStarted();
            listener.onVideoAdFinished();
            listener.onVideoPlayerClosed();
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
