/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick.PublisherAdView), only the members
 * this project calls. Behaves like a network with fill: loadAd answers onAdLoaded on the main looper
 * (onAdFailedToLoad(3) when MobileAds.noFill or no ad unit is set). The stand-in HTML creative has a close control:
 * a tap on the view sends the app event "action"/"close". */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

public class PublisherAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private AppEventListener appEventListener;

    public PublisherAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (appEventListener != null) {
                appEventListener.onAppEvent("action", "close");
            }
        });
    }

    public void setAdSizes(AdSize... sizes) {
        if (sizes.length == 0) {
            throw new IllegalArgumentException("At least one ad size is required");
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAppEventListener(AppEventListener listener) {
        this.appEventListener = listener;
    }

    /** A destroyed view answers no pending or later request. */
    public void destroy() {
        adListener = null;
        appEventListener = null;
    }

    public void loadAd(PublisherAdRequest request) {
        main.post(() -> {
            if (adListener == null) {
                return;
            }
            if (MobileAds.noFill || adUnitId == null) {
                adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
            } else {
                adListener.onAdLoaded();
            }
        });
    }
}
