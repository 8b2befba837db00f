/*
 * Declares ten interstitial event hooks, each taking a HashMap of string details and returning
 * nothing, so an implementer learns about each event only through that map.
 */
package in.co.cc.nsdk.ad.inmobi;

import java.util.HashMap;

/**
 * Receives InMobi interstitial events as maps of string details (Ad Network, Ad type, Action).
 */
public interface InMobiAdsCallback {
    void onInterstitialAdRequestSend(HashMap<String, String> param);

    void onAdLoadSucceeded(HashMap<String, String> param);

    void onAdLoadFailed(HashMap<String, String> param);

    void onAdDisplayed(HashMap<String, String> param);

    void onAdInteraction(HashMap<String, String> param);

    void onAdDismissed(HashMap<String, String> param);

    void onUserLeftApplication(HashMap<String, String> param);

    void onShowInterstitialAd(HashMap<String, String> param);

    void onAdReceived(HashMap<String, String> param);

    void onAdDisplayFailed(HashMap<String, String> param);
}
