/* Stand-in for the Zapr SDK (com.redbricklane), only the members this project calls. */
package com.redbricklane.zapr.bannersdk;

public interface ZaprInterstitialAdEventListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdShown();
    void onInterstitialAdClicked();
    void onInterstitialAdClosed();
    void onFailedToLoadInterstitialAd(int errorCode, String errorMessage);
}
