/* Stand-in for the Appnext SDK (com.appnext), only the members this project calls. */
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.FullscreenAd;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends FullscreenAd {
    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }

    public void setMode(String mode) {
    }

    public void setVideoLength(String videoLength) {
    }

    public void setOnVideoEndedCallback(OnVideoEnded cb) {
        onVideoEnded = cb;
    }
}
