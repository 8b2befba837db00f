/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsLoader), only the members this project calls.
 * requestAds answers on the main looper: onAdsManagerLoaded with a new AdsManager, or an AdErrorEvent when the ad tag
 * URL is empty. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        final String url = request.adTagUrl;
        main.post(() -> {
            if (url == null || url.trim().isEmpty()) {
                AdErrorEvent event = new AdErrorEvent(new AdError("Ad tag URL is empty"));
                for (AdErrorEvent.AdErrorListener l : new ArrayList<>(errorListeners)) {
                    l.onAdError(event);
                }
                return;
            }
            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager());
            for (AdsLoadedListener l : new ArrayList<>(loadedListeners)) {
                l.onAdsManagerLoaded(event);
            }
        });
    }
}
