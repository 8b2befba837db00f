/*
 * Adapts the Unity Ads direct manager singleton to mediation for rewarded video only. initDirect
 * sets gratifiedEndsVideo before starting the manager, so forward reports code 11 as soon as a
 * Gratified map arrives. The interstitial methods report nothing enabled or ready and only log.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import java.util.HashMap;

import in.co.cc.nsdk.ad.unity.UnityAdsCallback;

/**
 * Mediation adapter for Unity Ads: drives the ad.unity.UnityAdsManager singleton (key = game id).
 * Video only. A completed video reports Gratified and no Closed, so Gratified ends the show.
 */
public class UnityAdsManager extends DirectManagerAdapter {

    private static in.co.cc.nsdk.ad.unity.UnityAdsManager direct() {
        return in.co.cc.nsdk.ad.unity.UnityAdsManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        // Set before init, so that no event can reach forward while the flag is still false.
        gratifiedEndsVideo = true;
        direct().enable(key, debug, sdk_debug);
        // interstitial_priority is still passed, though isInterstitialEnable below always returns
        // false.
        direct().setPriorities(video_priority, interstitial_priority);
        direct().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        direct().init(activity, new UnityAdsCallback() {
            public void onUnityAdsRequestSend(HashMap<String, String> param) { forward(param); }
            public void onUnityAdsReady(HashMap<String, String> param) { forward(param); }
            public void onUnityAdsError(HashMap<String, String> param) { forward(param); }
            public void onUnityAdsShow(HashMap<String, String> param) { forward(param); }
            public void onUnityAdsStart(HashMap<String, String> param) { forward(param); }
            public void onUnityAdsFinish(HashMap<String, String> param) { forward(param); }
            public void onUnityAdsClosed(HashMap<String, String> param) { forward(param); }
        });
    }

    @Override
    public boolean isInterstitialEnable() {
        // Overrides the base check, so interstitial_enable from the entry has no effect.
        return false;
    }

    @Override
    public void cacheVideo() {
        // A live priority of 0 or more replaces the configured video priority first.
        if (video_live_priority > -1) direct().setVideoPriority(video_live_priority);
        direct().cacheVideo();
    }

    @Override
    public boolean isVideoAvailable() {
        return direct().isVideoAvailable();
    }

    @Override
    public void showVideo() {
        direct().showVideo();
    }

    @Override
    public void cacheInterstitial() {
        MyLog("Unity Ads serves no interstitial");
    }

    @Override
    public boolean isInterstitialReady() {
        return false;
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        MyLog("Unity Ads serves no interstitial");
    }
}
