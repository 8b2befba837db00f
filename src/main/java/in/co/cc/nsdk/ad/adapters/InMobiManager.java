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

    private static in.co.cc.nsdk.ad.inmobi.InMobiManager d() {
        return in.co.cc.nsdk.ad.inmobi.InMobiManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        d().enable(key, key2, debug, sdk_debug, debug);
        d().setKey(video_key, interstitial_key);
        d().setPriorities(video_priority, interstitial_priority, interstitial_enable);
        d().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        d().init(activity, new InMobiVideoCallback() {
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
        if (video_live_priority > -1) d().setVideoPriority(video_live_priority);
        d().cacheVideo();
    }

    @Override
    public boolean isVideoAvailable() {
        return d().isVideoAvailable();
    }

    @Override
    public void showVideo() {
        d().showVideo();
    }

    @Override
    public void cacheInterstitial() {
        if (interstitial_live_priority > -1) d().setAdsPriority(interstitial_live_priority);
        d().cacheAds();
    }

    @Override
    public boolean isInterstitialReady() {
        return d().isAdReady();
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        this.showAsVideo = showAsVideo;
        d().showAd();
    }
}
