/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdDisplayContainer), only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup container) {
        this.adContainer = container;
    }
}
