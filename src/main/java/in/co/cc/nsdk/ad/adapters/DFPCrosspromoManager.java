/*
 * Adapts the DFP cross-promotion singleton to mediation for interstitials only, and the video
 * methods report nothing available and just log. initDirect reads extra settings from restParams,
 * converting them with toInt or Boolean.parseBoolean. It then configures the manager and starts it
 * with one callback whose events all go to forward.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import java.util.HashMap;

import in.co.cc.nsdk.ad.dfp.DFPInterstitialCallback;

/**
 * Mediation adapter for the DFP cross-promotion ("dfp_cp"): drives the ad.dfp.DFPCrosspromoManager
 * singleton (key / key2 = "unit|version;..." lists) with the rest params "cache_onfail",
 * "delay_time", "gamePackages" and "retry". Interstitial only.
 */
public class DFPCrosspromoManager extends DirectManagerAdapter {

    private static in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager direct() {
        return in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager.getInstance();
    }

    @Override
    void initDirect(Activity activity) {
        // cache_onfail is true only for the text "true" in any letter case, and a missing entry
        // gives false. delay_time falls back to 0.
        direct().enable(key, key2, debug, sdk_debug, Boolean.parseBoolean(restParams.get("cache_onfail")), toInt("delay_time", 0));
        // direct().retry is read before toInt runs, so the manager's current retry count is the
        // fallback when the entry is missing or is not a number.
        direct().setPackages(restParams.get("gamePackages"), toInt("retry", direct().retry));
        direct().setPriorities(video_priority, interstitial_priority, interstitial_enable);
        direct().setTimeOut(rtCounterInterstitial, rtCounterVideo);
        direct().init(activity, new DFPInterstitialCallback() {
            public void OnAdLoaded(HashMap<String, String> data) { forward(data); }
            public void OnAdError(HashMap<String, String> data) { forward(data); }
            public void OnAdOpened(HashMap<String, String> data) { forward(data); }
            public void OnAdClicked(HashMap<String, String> data) { forward(data); }
            public void OnAdClosed(HashMap<String, String> data) { forward(data); }
            public void onAdRequestSend(HashMap<String, String> data) { forward(data); }
            public void onShowAd(HashMap<String, String> data) { forward(data); }
            public void onSkipEnable(HashMap<String, String> data) { forward(data); }
        });
    }

    /**
     * Parses through double and truncates toward zero, so "3.7" gives 3 and "-2.9" gives -2. A
     * missing entry makes parseDouble throw, as text that is not a number does, and either way the
     * fallback is returned.
     */
    private int toInt(String name, int fallback) {
        try {
            return (int) Double.parseDouble(restParams.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    public boolean isVideoEnable() {
        // Forces video off whatever video_enable says, replacing the base class check.
        return false;
    }

    @Override
    public void cacheVideo() {
        MyLog("DFP cross-promotion serves no video");
    }

    @Override
    public boolean isVideoAvailable() {
        return false;
    }

    @Override
    public void showVideo() {
        MyLog("DFP cross-promotion serves no video");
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
        // Stored for forward, which reports an interstitial close as 11 when it was shown as
        // video.
        this.showAsVideo = showAsVideo;
        direct().showAds();
    }
}
