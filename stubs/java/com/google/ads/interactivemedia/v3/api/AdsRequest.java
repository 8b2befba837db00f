/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsRequest), only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    String adTagUrl;
    AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        this.adDisplayContainer = container;
    }
}
