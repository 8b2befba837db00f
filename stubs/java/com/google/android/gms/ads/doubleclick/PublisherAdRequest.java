/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick.PublisherAdRequest), only the members
 * this project calls, plus the targeting getter the stand-in loaders read. */
package com.google.android.gms.ads.doubleclick;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublisherAdRequest {
    private final Map<String, List<String>> targeting;

    private PublisherAdRequest(Map<String, List<String>> targeting) {
        this.targeting = Collections.unmodifiableMap(targeting);
    }

    public Map<String, List<String>> getCustomTargeting() {
        return targeting;
    }

    public static final class Builder {
        private final Map<String, List<String>> targeting = new HashMap<>();

        public Builder addCustomTargeting(String key, List<String> values) {
            targeting.put(key, values);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(targeting);
        }
    }
}
