/* Stand-in for the Appnext SDK (com.appnext), only the members this project calls. */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.FullscreenAd;

public class Interstitial extends FullscreenAd {
    public Interstitial(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setMute(boolean mute) {
    }

    public void setCreativeType(String creativeType) {
    }

    public void setOrientation(String orientation) {
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
    }
}
