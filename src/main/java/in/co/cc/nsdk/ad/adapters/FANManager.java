/*
 * Loads and shows Facebook Audience Network rewarded videos and interstitials directly, reporting
 * each step through CallbackAction with ad type 1 for video and 0 for interstitial. init sets up
 * the SDK and the shared fields only when a format is on. The cache methods then build each ad
 * object on first use, attach its listener once and reload it on later calls. Readiness needs both
 * the shared loaded flag and the SDK's own check, and onDestroy drops both ad objects so the next
 * cache call builds fresh ones.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.CallbackAction;

/**
 * Mediation adapter for Facebook Audience Network. Placements come from video_key and
 * interstitial_key; key and key2 only switch the formats on, as for AppNext.
 */
public class FANManager extends AdsNetworkCommon {

    /**
     * Set to this in init and passed as the source of every callback. It stays null if init
     * skipped setup.
     */
    private FANManager sInstance;
    private Activity mActivity;

    private InterstitialAd interstitial_Ad;
    private RewardedVideoAd rewarded_ad;
    private CallbackAction callbackAction;

    /**
     * Set by the video completion event and read on close to choose between 11 and 9. It is
     * cleared at each load, on close and on error.
     */
    private boolean isVideoCompleted = false;

    @Override
    public void init(Activity activity) {
        if (activity != null && isEnabled()) {
            // With both formats off, the activity, SDK and callbackAction are left unset while
            // success is still logged. The cache methods then pass false to their may-load check.
            if (isVideoEnable() || isInterstitialEnable()) {
                sInstance = this;
                mActivity = activity;
                AudienceNetworkAds.initialize(mActivity);
                callbackAction = new CallbackAction();
            }
            MyLog("init Successfully");
        } else {
            MyLog("FAN Init failed");
        }
    }

    @Override
    public void cacheVideo() {
        // Not initialised (no activity or video switched off): the next network is asked instead.
        if (!mayLoadVideo(callbackAction != null && isVideoEnable())) return;
        callbackAction.sendCallback(sInstance, 1, 0);
        // The ad object is made once and reused. The listener is attached only here, so later
        // loads do not add it again.
        if (rewarded_ad == null) {
            rewarded_ad = new RewardedVideoAd(mActivity, video_key);
            setAdsListener(1);
        }
        // Both flags are reset so that an earlier load or completion cannot make the new request
        // look ready or rewarded.
        isVideoLoaded = false;
        isVideoCompleted = false;
        rewarded_ad.loadAd();
    }

    @Override
    public boolean isVideoAvailable() {
        if (!isVideoEnable() || rewarded_ad == null) {
            return false;
        }
        // Both must hold: the shared isVideoLoaded flag, which cacheVideo resets at every load,
        // and the SDK's isAdLoaded.
        return isVideoLoaded && rewarded_ad.isAdLoaded();
    }

    @Override
    public void showVideo() {
        // Code 4 goes out before the show. The show runs on the UI thread, and a false result
        // reports 8 with the message instead.
        callbackAction.sendCallback(sInstance, 1, 4);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!rewarded_ad.show()) {
                    callbackAction.sendCallback(sInstance, 1, 8, "show: no ad loaded");
                }
            }
        });
    }

    @Override
    public void cacheInterstitial() {
        if (!mayLoadInterstitial(callbackAction != null && isInterstitialEnable())) return;
        callbackAction.sendCallback(sInstance, 0, 0);
        if (interstitial_Ad == null) {
            interstitial_Ad = new InterstitialAd(mActivity, interstitial_key);
            setAdsListener(0);
        }
        isInterstitialLoaded = false;
        interstitial_Ad.loadAd();
    }

    @Override
    public boolean isInterstitialReady() {
        if (!isInterstitialEnable() || interstitial_Ad == null) {
            return false;
        }
        return isInterstitialLoaded && interstitial_Ad.isAdLoaded();
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        // showAsVideo is kept for the dismiss listener, which picks 11 or 9 from it.
        this.showAsVideo = showAsVideo;
        // Code 5 marks the interstitial show. As for video, a show that returns false reports 8.
        callbackAction.sendCallback(sInstance, 0, 5);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!interstitial_Ad.show()) {
                    callbackAction.sendCallback(sInstance, 0, 8, "show: no ad loaded");
                }
            }
        });
    }

    /**
     * ad_type 0 targets the interstitial and 1 the rewarded video, and any other value attaches
     * nothing. The matching ad object must already exist.
     */
    @Override
    public void setAdsListener(int ad_type) {
        if (ad_type == 0) {
            interstitial_Ad.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    MyLog("FAN Interstitial onInterstitialDisplayed");
                    // Code 7 for the interstitial comes from this display event, while its
                    // impression callback below only logs.
                    callbackAction.sendCallback(sInstance, 0, 7);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    MyLog("FAN Interstitial onInterstitialDismissed");
                    callbackAction.sendCallback(sInstance, 0, showAsVideo ? 11 : 9);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    MyLog("FAN Interstitial onError " + adError.getErrorMessage());
                    callbackAction.sendCallback(sInstance, 0, 3, "onError " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    MyLog("FAN Interstitial onAdLoaded");
                    callbackAction.sendCallback(sInstance, 0, 2);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    MyLog("FAN Interstitial onAdClicked");
                    callbackAction.sendCallback(sInstance, 0, 12);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    MyLog("FAN Interstitial onLoggingImpression");
                }
            });
        } else if (ad_type == 1) {
            rewarded_ad.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    MyLog("FAN Video onRewardedVideoCompleted");
                    // Only marks completion. The report waits for the close, so that a single
                    // event, 11 or 9, ends the show.
                    isVideoCompleted = true;
                }

                @Override
                public void onRewardedVideoClosed() {
                    MyLog("FAN Video onRewardedVideoClosed");
                    // Closing before the end reports 9; the flag is cleared so it cannot carry over.
                    callbackAction.sendCallback(sInstance, 1, isVideoCompleted ? 11 : 9);
                    isVideoCompleted = false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    MyLog("FAN Video onError " + adError.getErrorMessage());
                    isVideoCompleted = false;
                    callbackAction.sendCallback(sInstance, 1, 3, "onError " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    MyLog("FAN Video onAdLoaded");
                    callbackAction.sendCallback(sInstance, 1, 2);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    MyLog("FAN Video onAdClicked");
                    callbackAction.sendCallback(sInstance, 1, 12);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    MyLog("FAN Video onLoggingImpression");
                    // For video, code 7 comes from the impression event, as the video listener
                    // here has no display event.
                    callbackAction.sendCallback(sInstance, 1, 7);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        MyLog("onDestroy");
        // Both SDK objects are destroyed and nulled and the loaded flags cleared, so the readiness
        // checks return false until a new cache call builds fresh objects. callbackAction and the
        // activity are kept.
        if (rewarded_ad != null) rewarded_ad.destroy();
        if (interstitial_Ad != null) interstitial_Ad.destroy();
        rewarded_ad = null;
        interstitial_Ad = null;
        isVideoLoaded = false;
        isInterstitialLoaded = false;
    }
}
