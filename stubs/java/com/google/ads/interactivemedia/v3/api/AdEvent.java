/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdEvent), only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    public enum AdEventType {
        LOADED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, SKIPPED, CLICKED, TAPPED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
