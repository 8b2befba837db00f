/*
 * Adapts the InMobi direct manager singleton to mediation for both rewarded video and
 * interstitials. initDirect hands it the account and app ids, the two placement ids, priorities
 * and time-outs. It then starts the manager with a video callback and an interstitial callback
 * that send every event map to forward. The other methods pass straight through, pushing a live
 * priority before caching and storing showAsVideo before an interstitial is shown.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import java.util.HashMap;

import in.co.cc.nsdk.ad.inmobi.InMobiAdsCallback;
import in.co.cc.nsdk.ad.inmobi.InMobiVideoCallback;

/**
 * Mediation adapter for InMobi: drives the ad.inmobi.InMobiManager singleton (key = account id,
 * key2 = app id, video_key / interstitial_key = the numeric placement ids).
 */
public class InMobiManager extends DirectManagerAdapter {

    private static in.co.cc.nsdk.ad.inmobi.InMobiManager direct() {
        return in.co.cc.nsdk.ad.inmobi.InMobiManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        // debug is passed as both the third and the fifth argument.
        direct().enable(key, key2, debug, sdk_debug, debug);
        direct().setKey(video_key, interstitial_key);
        direct().setPriorities(video_priority, interstitial_priority, interstitial_enable);
        direct().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        // Events such as onUserLeftApplication or onAdReceived are forwarded like the rest. A map
        // whose Action matches none of forward's cases is only logged under TAG.
        direct().init(activity, new InMobiVideoCallback() {
            public void onVideoAdRequestSend(HashMap<String, String> param) { forward(param); }
            public void onVideoLoadSucceeded(HashMap<String, String> param) { forward(param); }
            public void onVideoLoadFailed(HashMap<String, String> param) { forward(param); }
            public void onVideoDisplayed(HashMap<String, String> param) { forward(param); }
            public void onVideoInteraction(HashMap<String, String> param) { forward(param); }
            public void onVideoDismissed(HashMap<String, String> param) { forward(param); }
            public void onVideoRewardActionCompleted(HashMap<String, String> param) { forward(param); }
            public void onShowVideo(HashMap<String, String> param) { forward(param); }
        }, new InMobiAdsCallback() {
            public void onInterstitialAdRequestSend(HashMap<String, String> param) { forward(param); }
            public void onAdLoadSucceeded(HashMap<String, String> param) { forward(param); }
            public void onAdLoadFailed(HashMap<String, String> param) { forward(param); }
            public void onAdDisplayed(HashMap<String, String> param) { forward(param); }
            public void onAdInteraction(HashMap<String, String> param) { forward(param); }
            public void onAdDismissed(HashMap<String, String> param) { forward(param); }
            public void onUserLeftApplication(HashMap<String, String> param) { forward(param); }
            public void onShowInterstitialAd(HashMap<String, String> param) { forward(param); }
            public void onAdReceived(HashMap<String, String> param) { forward(param); }
            public void onAdDisplayFailed(HashMap<String, String> param) { forward(param); }
        });
    }

    @Override
    public void cacheVideo() {
        // -1 or below leaves the configured video priority in place. A value of 0 or more replaces
        // it before this request.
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
        // The same rule holds for interstitials: a live priority of 0 or more is pushed before
        // caching.
        if (interstitial_live_priority > -1) direct().setAdsPriority(interstitial_live_priority);
        direct().cacheAds();
    }

    @Override
    public boolean isInterstitialReady() {
        return direct().isAdReady();
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        // forward's "closed" case reads this to report 11 rather than 9 for an interstitial shown
        // as video.
        this.showAsVideo = showAsVideo;
        direct().showAd();
    }
}
