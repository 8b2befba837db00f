/*
 * Rewarded video events, from request and load through start, reward and close, plus load failure;
 * each passes a string map of properties.
 */
package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

public interface AdMobVideoCallback {
    void onShowRewardedVideo(HashMap<String, String> map);

    void onRewardedVideoStarted(HashMap<String, String> map);

    void onRewardedVideoAdLoaded(HashMap<String, String> map);

    void onRewardedVideoAdClosed(HashMap<String, String> map);


    void onRewarded(HashMap<String, String> map);

    void onRewardedVideoRequestSend(HashMap<String, String> map);

    void onRewardedVideoAdFailedToLoad(HashMap<String, String> map);
}
