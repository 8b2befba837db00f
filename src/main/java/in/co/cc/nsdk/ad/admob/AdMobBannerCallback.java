/*
 * Banner ad events with the same six hooks as AdMobAdsCallback, each taking a string map.
 */
package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

public interface AdMobBannerCallback {
    void onShowAd(HashMap<String, String> map);

    void onAdLoaded(HashMap<String, String> map);

    void onAdOpened(HashMap<String, String> map);

    void onAdFailedToLoad(HashMap<String, String> map);

    void onAdClosed(HashMap<String, String> map);

    void onAdRequestSend(HashMap<String, String> map);
}
