/* Stand-in for the Appnext SDK (com.appnext), only the members this project calls. */
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.FullscreenAd;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends FullscreenAd {
    private String mode, videoLength;

    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setOnVideoEndedCallback(OnVideoEnded cb) {
        onVideoEnded = cb;
    }
}
