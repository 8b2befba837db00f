/* Stand-in for the MobVista SDK (com.mobvista.msdk.out.MVRewardVideoHandler), only the members this
 * project calls. load answers loaded and show answers shown and a completed close, posted to the main
 * looper; MobVistaSDK.noFill makes load fail. */
package com.mobvista.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.MobVistaSDK;

public class MVRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onShowFail("no ad loaded for " + unitId);
                return;
            }
            ready = false;
            listener.onAdShow();
            listener.onAdClose(true, rewardId, 1f);
        });
    }
}
