/*
 * Connects Zapr to the mediation layer. It configures the shared ZaprAdsManager from the adapter's
 * keys, flags, priorities and timeouts, then gives it one video callback and one interstitial
 * callback, each of which passes every event unchanged to forward. The cache calls may first
 * override a priority and then run the manager's cache on the main looper. Availability and show
 * calls go straight to the manager.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import in.co.cc.nsdk.ad.zapr.ZaprAdsCallback;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprVideoCallback;

/**
 * Mediation adapter for Zapr: drives the ZaprAdsManager singleton (key = interstitial unit, key2 =
 * video unit) with the rest params "data_sdk_enable" and "skippable". A watched video reports
 * Gratified and no Closed after it, as for Unity, so Gratified ends the show.
 */
public class ZaprManager extends DirectManagerAdapter {

    /**
     * Each call reads the singleton again, so every adapter method acts on the same manager
     * instance.
     */
    private static ZaprAdsManager direct() {
        return ZaprAdsManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        // Set before the manager is started, so it is already in place when the first event
        // reaches forward.
        gratifiedEndsVideo = true;
        // Boolean.parseBoolean gives false for a missing or non-"true" value, so an absent rest
        // param turns the option off.
        direct().enable(key, key2, debug, sdk_debug, Boolean.parseBoolean(restParams.get("data_sdk_enable")));
        direct().setSkippable(Boolean.parseBoolean(restParams.get("skippable")));
        direct().setPriorities(video_priority, interstitial_priority, interstitial_enable);
        direct().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        // init is the last configuration call, so keys, skippable, priorities and timeouts are all
        // set before it runs.
        direct().init(activity, new ZaprVideoCallback() {
            // Every event, video or interstitial, goes to the same forward method with its map
            // untouched.
            public void onVideoAdRequestSend(HashMap<String, String> param) { forward(param); }
            public void onAdReady(HashMap<String, String> param) { forward(param); }
            public void onVideoAdStarted(HashMap<String, String> param) { forward(param); }
            public void onVideoAdClicked(HashMap<String, String> param) { forward(param); }
            public void onVideoPlayerClosed(HashMap<String, String> param) { forward(param); }
            public void onVideoAdError(HashMap<String, String> param) { forward(param); }
            public void onVideoAdFinished(HashMap<String, String> param) { forward(param); }
            public void onShowVideo(HashMap<String, String> param) { forward(param); }
        }, new ZaprAdsCallback() {
            public void onInterstitialAdRequestSend(HashMap<String, String> param) { forward(param); }
            public void onInterstitialAdLoaded(HashMap<String, String> param) { forward(param); }
            public void onInterstitialAdShown(HashMap<String, String> param) { forward(param); }
            public void onInterstitialAdClicked(HashMap<String, String> param) { forward(param); }
            public void onInterstitialAdClosed(HashMap<String, String> param) { forward(param); }
            public void onFailedToLoadInterstitialAd(HashMap<String, String> param) { forward(param); }
            public void onShowInterstitialAd(HashMap<String, String> param) { forward(param); }
        });
    }

    /**
     * The manager's init builds its ads in a runnable posted to the main looper, so cache calls
     * are posted behind it; otherwise the first request would find no ad and be dropped.
     */
    @Override
    public void cacheVideo() {
        // A live priority of -1 or lower keeps the configured video priority; any higher value
        // replaces it before the cache is posted.
        if (video_live_priority > -1) direct().setVideoPriority(video_live_priority);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                direct().cacheVideo();
            }
        });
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
        // Same rule for the interstitial priority, applied through setAdsPriority.
        if (interstitial_live_priority > -1) direct().setAdsPriority(interstitial_live_priority);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                direct().cacheAds();
            }
        });
    }

    @Override
    public boolean isInterstitialReady() {
        return direct().isAdReady();
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        // Kept on the adapter before the manager shows the ad, since showAd itself takes no such
        // flag.
        this.showAsVideo = showAsVideo;
        direct().showAd();
    }
}
