/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent), only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
