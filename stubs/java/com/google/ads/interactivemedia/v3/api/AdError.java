/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdError), only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
