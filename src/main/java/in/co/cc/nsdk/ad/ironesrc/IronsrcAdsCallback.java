package in.co.cc.nsdk.ad.ironesrc;

import java.util.HashMap;

/**
 * Receives IronSource interstitial events as maps of string details (Ad Network, Ad type, Action).
 */
public interface IronsrcAdsCallback {
    void onInterstitialRequestSend(HashMap<String, String> param);

    void onInterstitialReady(HashMap<String, String> param);

    void onInterstitialOpen(HashMap<String, String> param);

    void onInterstitialClick(HashMap<String, String> param);

    void onInterstitialClose(HashMap<String, String> param);

    void onInterstitialLoadFailed(HashMap<String, String> param);

    void onInterstitialShowAd(HashMap<String, String> param);
}
