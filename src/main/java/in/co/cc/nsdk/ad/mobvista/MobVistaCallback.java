/*
 * Declares the listener for interstitial ad events: one method per stage, from request sent
 * through ready, open, show, click and close, plus failures at init, load and show. Each method
 * receives a string-keyed map of details.
 */
package in.co.cc.nsdk.ad.mobvista;

import java.util.HashMap;

public interface MobVistaCallback {
    void onInterstitialRequestSend(HashMap<String, String> res);
    void onInterstitialReady(HashMap<String, String> result);
    void onInterstitialLoadFailed(HashMap<String, String> result);
    void onInterstitialShowFailed(HashMap<String, String> result);
    void onInterstitialInitFailed(HashMap<String, String> result);
    void onInterstitialOpen(HashMap<String, String> result);
    void onInterstitialShowAd(HashMap<String, String> result);
    void onInterstitialClose(HashMap<String, String> result);
    void onInterstitialClick(HashMap<String, String> result);
}
