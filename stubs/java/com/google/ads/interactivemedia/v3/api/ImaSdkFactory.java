/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.ImaSdkFactory), only the members this project calls.
 * Behaves like a VAST server with fill: AdsLoader.requestAds answers an AdsManager on the main looper, whose init()
 * sends LOADED and start() plays the ad (one event per main-looper post). An empty ad tag URL answers an
 * AdErrorEvent instead. */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
    private static ImaSdkFactory instance;

    private ImaSdkFactory() {
    }

    public static synchronized ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }
}
