/*
 * Adapts the IronSource direct manager singleton to mediation for rewarded video and
 * interstitials. initDirect resets the video and interstitial settings from the entry but reads
 * the banner priority and banner switch back from the manager, so those stay as they were. Video
 * and interstitial events go to forward to become CallbackAction codes, while banner events are
 * only logged. Caching pushes a live priority of 0 or more first, and an interstitial show stores
 * showAsVideo for the close report.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import java.util.HashMap;

import in.co.cc.nsdk.ad.ironesrc.IronsrcAdsCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcBannerCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcVideoCallback;

/**
 * Mediation adapter for IronSource: drives the IronsrcManager singleton (key = app key). The
 * banner settings the app config gave the manager are kept; banner events are only logged.
 */
public class IronSourceManager extends DirectManagerAdapter {

    private static IronsrcManager direct() {
        return IronsrcManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        // Of the entry's keys only key reaches the manager; key2 and the placement keys are not
        // passed.
        direct().enable(key, debug, sdk_debug, null);
        // The third and fifth arguments are the manager's own current banner values, so this call
        // changes only the video and interstitial settings.
        direct().setPriorities(video_priority, interstitial_priority, direct().getBannerPriority(), interstitial_enable, direct().isBannerEnable());
        direct().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        direct().init(activity, new IronsrcVideoCallback() {
            public void onRewardedVideoRequestSend(HashMap<String, String> param) { forward(param); }
            // The available flag is dropped. Only the map reaches forward, which goes by its
            // Action entry.
            public void onVideoAvailabilityChanged(HashMap<String, String> param, boolean available) { forward(param); }
            public void onVideoStart(HashMap<String, String> param) { forward(param); }
            public void onRewardedVideoAdClosed(HashMap<String, String> param) { forward(param); }
            public void onRewardedVideoAdRewarded(HashMap<String, String> param) { forward(param); }
            public void onShowRewardedVideo(HashMap<String, String> param) { forward(param); }
        }, new IronsrcAdsCallback() {
            public void onInterstitialRequestSend(HashMap<String, String> param) { forward(param); }
            public void onInterstitialReady(HashMap<String, String> param) { forward(param); }
            public void onInterstitialOpen(HashMap<String, String> param) { forward(param); }
            public void onInterstitialClick(HashMap<String, String> param) { forward(param); }
            public void onInterstitialClose(HashMap<String, String> param) { forward(param); }
            public void onInterstitialLoadFailed(HashMap<String, String> param) { forward(param); }
            public void onInterstitialShowAd(HashMap<String, String> param) { forward(param); }
        }, new IronsrcBannerCallback() {
            // Banner maps are logged and never reach CallbackAction, so mediation gets no banner
            // codes from here.
            public void onAdRequestSend(HashMap<String, String> param) { MyLog("banner " + param); }
            public void onAdLoaded(HashMap<String, String> param) { MyLog("banner " + param); }
            public void onAdOpened(HashMap<String, String> param) { MyLog("banner " + param); }
            public void onAdClosed(HashMap<String, String> param) { MyLog("banner " + param); }
            public void onAdFailedToLoad(HashMap<String, String> param) { MyLog("banner " + param); }
            public void onShowAd(HashMap<String, String> param) { MyLog("banner " + param); }
        });
    }

    @Override
    public void cacheVideo() {
        // A live priority below 0 keeps the configured one.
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
        // forward reads this when the interstitial closes: shown as video gives 11, otherwise 9.
        this.showAsVideo = showAsVideo;
        direct().showAd();
    }
}
