/*
 * Connects the mediation entry to the AdMob direct manager singleton and passes each mediation
 * call through to it. initDirect configures the manager, then starts it with one rewarded video
 * callback and one interstitial callback, and every event from either goes to forward to be turned
 * into a CallbackAction code. Caching first pushes any live priority, and showing an interstitial
 * stores showAsVideo so that forward can report the close as 11 instead of 9.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import java.util.HashMap;

import in.co.cc.nsdk.ad.admob.AdMobAdsCallback;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.admob.AdMobVideoCallback;

/**
 * Mediation adapter for AdMob: drives the AdMobAdsManager singleton (key = interstitial unit,
 * key2 = rewarded video unit). The "coppa_enable" rest param stays here; the manager takes none.
 */
public class AdMobManager extends DirectManagerAdapter {

    /**
     * Every call goes through getInstance, so all AdMobManager objects share one manager and its
     * state.
     */
    private static AdMobAdsManager direct() {
        return AdMobAdsManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        // The configuration calls run before init, which then receives the callbacks; of the
        // entry's keys only key and key2 reach the manager.
        direct().enable(key, key2, null, debug, sdk_debug, null);
        direct().setPriorities(video_priority, interstitial_priority, -1, interstitial_enable, false);
        direct().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        // Both callbacks hand every map to forward. forward picks video or interstitial from the
        // map's "Ad type" entry, not from which callback fired.
        direct().init(activity, new AdMobVideoCallback() {
            public void onShowRewardedVideo(HashMap<String, String> map) { forward(map); }
            public void onRewardedVideoStarted(HashMap<String, String> map) { forward(map); }
            public void onRewardedVideoAdLoaded(HashMap<String, String> map) { forward(map); }
            public void onRewardedVideoAdClosed(HashMap<String, String> map) { forward(map); }
            public void onRewarded(HashMap<String, String> map) { forward(map); }
            public void onRewardedVideoRequestSend(HashMap<String, String> map) { forward(map); }
            public void onRewardedVideoAdFailedToLoad(HashMap<String, String> map) { forward(map); }
        }, new AdMobAdsCallback() {
            public void onShowAd(HashMap<String, String> map) { forward(map); }
            public void onAdLoaded(HashMap<String, String> map) { forward(map); }
            public void onAdOpened(HashMap<String, String> map) { forward(map); }
            public void onAdFailedToLoad(HashMap<String, String> map) { forward(map); }
            public void onAdClosed(HashMap<String, String> map) { forward(map); }
            public void onAdRequestSend(HashMap<String, String> map) { forward(map); }
        }, null);
    }

    @Override
    public void cacheVideo() {
        // A live priority of -1 or below means none was set, so the configured video priority
        // stays. A value of 0 or more replaces it before the request.
        if (video_live_priority > -1) direct().setVideoPriority(video_live_priority);
        direct().cacheVideo();
    }

    @Override
    public boolean isVideoAvailable() {
        return direct().isVideoAvailable();
    }

    @Override
    public void showVideo() {
        direct().showMIDVideo();
    }

    @Override
    public void cacheInterstitial() {
        if (interstitial_live_priority > -1) direct().setAdsPriority(interstitial_live_priority);
        direct().cacheAds();
    }

    @Override
    public boolean isInterstitialReady() {
        return direct().isAdReady();
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        // This is stored before showing because forward's "closed" case reads it: an interstitial
        // shown as video closes with 11, otherwise 9.
        this.showAsVideo = showAsVideo;
        direct().showAd();
    }
}
