package in.co.cc.nsdk.ad.zapr;

import java.util.HashMap;

/**
 * Receives Zapr interstitial events as maps of string details (Ad Network, Ad type, Action).
 */
public interface ZaprAdsCallback {
    void onInterstitialAdRequestSend(HashMap<String, String> param);

    void onInterstitialAdLoaded(HashMap<String, String> param);

    void onInterstitialAdShown(HashMap<String, String> param);

    void onInterstitialAdClicked(HashMap<String, String> param);

    void onInterstitialAdClosed(HashMap<String, String> param);

    void onFailedToLoadInterstitialAd(HashMap<String, String> param);

    void onShowInterstitialAd(HashMap<String, String> param);
}
