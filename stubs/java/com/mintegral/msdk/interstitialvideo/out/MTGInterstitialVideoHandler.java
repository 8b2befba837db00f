/* Stand-in for the Mintegral SDK (com.mintegral.msdk), only the members this project calls. */
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Behaves like a network with fill: load answers on the main looper, show plays to the end. */
public class MTGInterstitialVideoHandler {
    /** Tests set this to make every load answer no fill. */
    public static boolean noFill = false;

    private final String unitId;
    private InterstitialVideoListenr listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(InterstitialVideoListenr listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = !noFill && unitId != null && !unitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (listener == null) return;
                if (fill) listener.onVideoLoadSuccess(unitId);
                else listener.onVideoLoadFail(unitId == null || unitId.isEmpty() ? "unit id is empty" : "no fill");
            }
        });
    }

    public void show() {
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!wasReady) {
                    listener.onShowFail("no ad loaded");
                    return;
                }
                listener.onAdShow();
                listener.onAdClose(true);
            }
        });
    }
}
