/*
 * Adapts the Pokkt direct manager singleton to mediation for rewarded video and interstitials. The
 * interstitial priority and switch go to enable, and setPriorities takes only the video priority.
 * Every event from the video and interstitial callbacks is sent to forward. gratifiedEndsVideo
 * stays false, so a Gratified event only marks the video and the Closed after it reports 11
 * instead of 9.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import java.util.HashMap;

import in.co.cc.nsdk.ad.pokkt.PokktAdsCallback;
import in.co.cc.nsdk.ad.pokkt.PokktAdsManager;
import in.co.cc.nsdk.ad.pokkt.PokktVideoCallback;

/**
 * Mediation adapter for Pokkt: drives the PokktAdsManager singleton (key = app id, key2 = security
 * key). The reward follows the SDK's gratify event (test_gratify -1).
 */
public class PokktManager extends DirectManagerAdapter {

    private static PokktAdsManager direct() {
        return PokktAdsManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        // The interstitial priority and switch are applied here, beside the keys and debug flags,
        // not in setPriorities.
        direct().enable(key, key2, null, debug, interstitial_priority, -1, interstitial_enable, sdk_debug);
        direct().setPriorities(video_priority);
        direct().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        // onPokktInitialised is forwarded too. If its Action matches no case in forward, it is
        // only logged.
        direct().init(activity, new PokktVideoCallback() {
            public void onPokktVideoRequestSend(HashMap<String, String> param) { forward(param); }
            public void onAdAvailabilityStatus(HashMap<String, String> param) { forward(param); }
            public void onAdCachingFailed(HashMap<String, String> param) { forward(param); }
            public void onAdCachingCompleted(HashMap<String, String> param) { forward(param); }
            public void onPokktShowVideo(HashMap<String, String> param) { forward(param); }
            public void onAdDisplayed(HashMap<String, String> param) { forward(param); }
            public void onAdClosed(HashMap<String, String> param) { forward(param); }
            public void onAdSkipped(HashMap<String, String> param) { forward(param); }
            public void onAdCompleted(HashMap<String, String> param) { forward(param); }
            // Because gratifiedEndsVideo is false here, forward only marks the video as gratified,
            // and the close that follows reports 11.
            public void onAdGratified(HashMap<String, String> param) { forward(param); }
            public void onPokktInitialised(HashMap<String, String> param) { forward(param); }
        }, new PokktAdsCallback() {
            public void onAdRequestSend(HashMap<String, String> param) { forward(param); }
            public void onAdLoaded(HashMap<String, String> param) { forward(param); }
            public void onAdFailedToLoad(HashMap<String, String> param) { forward(param); }
            public void onShowAd(HashMap<String, String> param) { forward(param); }
            public void onAdOpened(HashMap<String, String> param) { forward(param); }
            public void onAdClosed(HashMap<String, String> param) { forward(param); }
        });
    }

    @Override
    public void cacheVideo() {
        // A value of 0 or more replaces the video priority before the request, and -1 leaves it.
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
        if (interstitial_live_priority > -1) direct().setAdsPriority(interstitial_live_priority);
        direct().cacheAds();
    }

    @Override
    public boolean isInterstitialReady() {
        return direct().isAdReady();
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        // forward uses this on the interstitial close to choose 11 over 9.
        this.showAsVideo = showAsVideo;
        direct().showAd();
    }
}
