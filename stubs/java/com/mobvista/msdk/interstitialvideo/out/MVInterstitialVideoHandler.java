/* Stand-in for the MobVista SDK (com.mobvista.msdk.interstitialvideo.out.MVInterstitialVideoHandler),
 * only the members this project calls. load answers loaded and show answers shown and closed, posted
 * to the main looper; MobVistaSDK.noFill makes load fail. */
package com.mobvista.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.MobVistaSDK;

public class MVInterstitialVideoHandler {
    private final String unitId;
    private InterstitialVideoListenr listener;
    private boolean ready;

    public MVInterstitialVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(InterstitialVideoListenr listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !MobVistaSDK.noFill;
            if (ready) {
                listener.onVideoLoadSuccess(unitId);
            } else {
                listener.onVideoLoadFail("no fill for " + unitId);
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onShowFail("no ad loaded for " + unitId);
                return;
            }
            ready = false;
            listener.onAdShow();
            listener.onAdClose(true);
        });
    }
}
