/*
 * Ad lifecycle events, from request and show through close, each carrying a string map of
 * properties.
 */
package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

public interface AdMobAdsCallback {
    void onShowAd(HashMap<String, String> map);

    void onAdLoaded(HashMap<String, String> map);

    void onAdOpened(HashMap<String, String> map);

    void onAdFailedToLoad(HashMap<String, String> map);

    void onAdClosed(HashMap<String, String> map);

    void onAdRequestSend(HashMap<String, String> map);
}
