package in.co.cc.nsdk.ad.mediation;

import java.util.HashMap;

/**
 * Interstitial events of the mediation layer, implemented by the game. Each map carries
 * "Ad Network" (the network's TAG), "Ad type", "Action" and, for errors, "Error_Msg".
 */
public interface InterstitialCallback {

    void onAdRequestSend(HashMap<String, String> data);

    void onAdLoaded(HashMap<String, String> data);

    /** A failed load, a request timeout or a failed show. */
    void onErrorReceived(HashMap<String, String> data);

    void onAdClicked(HashMap<String, String> data);

    void onAdOpened(HashMap<String, String> data);

    void onClosed(HashMap<String, String> data);

    void onShowAd(HashMap<String, String> data);
}
