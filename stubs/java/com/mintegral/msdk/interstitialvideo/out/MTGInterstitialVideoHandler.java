/* Stand-in for the Mintegral SDK (com.mintegral.msdk), only the members this project calls. */
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Behaves like a network with fill: load answers on the main looper (an empty unit id fails), show plays to the end. */
public class MTGInterstitialVideoHandler {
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
        final boolean fill = unitId != null && !unitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (listener == null) return;
                if (fill) listener.onVideoLoadSuccess(unitId);
                else listener.onVideoLoadFail("unit id is empty");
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
