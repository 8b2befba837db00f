/* Stand-in for the Appnext SDK (com.appnext), only the members this project calls. */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.FullscreenAd;

public class Interstitial extends FullscreenAd {
    private boolean autoPlay, mute, backButtonCanClose;
    private String creativeType, orientation;

    public Interstitial(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        this.backButtonCanClose = backButtonCanClose;
    }
}
