/*
 * Adapts the AppNext SDK's rewarded video and interstitial ads to the AdsNetworkCommon mediation
 * contract. Configuration arrives first through enable, setAdsKeys, setPriorities and
 * setRestParams. Then init sets up the activity, the SDK and the CallbackAction that later cache
 * and show calls rely on. Cache calls check the inherited state fields and either pass the request
 * to MediationManager at the next priority or create, configure and load an ad object. SDK
 * listeners and request-timeout threads report events as numeric codes through CallbackAction,
 * with this manager as the sender.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;
import android.util.Log;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.CallbackAction;
import in.co.cc.nsdk.ad.mediation.MediationManager;

import java.util.HashMap;

/**
 * The inherited fields used here (key, key2, the enable flags, state, tick and timeout values) are
 * read and written from the UI thread, SDK callbacks and the timeout threads.
 */
public class AppNextManager extends AdsNetworkCommon {

    /**
     * Set to this in init and passed as the sender in every callback, so callbacks sent before
     * init pass null.
     */
    AppNextManager sInstance;

    private Activity mActivity;

    private Interstitial interstitial_Ad;
    private RewardedVideo rewarded_ad;
    private CallbackAction callbackAction;

    /**
     * Set by the videoEnded listener and read when the video closes to choose between codes 11 and
     * 9.
     */
    private boolean isVideoCompleted = false;
    private boolean back_key_enable = false;

    /**
     * These defaults stay unless setRestParams overrides them; the two null interstitial settings
     * mean the SDK's own defaults are left in place.
     */
    private String video_length = "30";
    private String video_mode = "default";
    private String interstitial_length = null;
    private String interstitial_ori_mode = null;

    @Override
    public void init(Activity activity) {
        // isEnabled checks only the interstitial ID, so enable(true, tag, null, "vid", ...) leaves
        // key null and init only logs a failure, even with video enabled.
        if (activity != null && isEnabled()) {
            try {
                // sInstance, mActivity and callbackAction are assigned only when at least one
                // format is enabled, yet the success log runs either way.
                if (isVideoEnable() || isInterstitialEnable()) {
                    sInstance = this;
                    mActivity = activity;
                    Appnext.init(mActivity);
                    callbackAction = new CallbackAction();
                    MyLog("SDK Version v2.4.3.472");
                }
                MyLog("init Successfully");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("AppNext Init failed");
        }
    }

    @Override
    public void enable(boolean enable, String TAG, String interstitialID, String videoID, boolean sdk_debug, boolean debug) {
        this.enable = enable;
        this.TAG = TAG;
        key = interstitialID;
        key2 = videoID;
        this.sdk_debug = sdk_debug;
        this.debug = debug;
    }

    @Override
    public void setAdsKeys(String videokey, String interstitialkey) {
        video_key = videokey;
        interstitial_key = interstitialkey;
    }

    @Override
    public void setPriorities(int videopriority, int interstitialpriority, boolean videoenable, boolean interstitialenable) {
        video_priority = videopriority;
        interstitial_priority = interstitialpriority;
        video_enable = videoenable;
        interstitial_enable = interstitialenable;
    }

    @Override
    public void setRestParams(HashMap<String, String> restParams) {
        if (restParams != null) {
            if (restParams.containsKey("back_key_enable")) {
                back_key_enable = restParams.get("back_key_enable").contains("true");
            }

            if (restParams.containsKey("video_length")) {
                video_length = restParams.get("video_length");
            }

            if (restParams.containsKey("interstitial_length")) {
                interstitial_length = restParams.get("interstitial_length");
            }

            if (restParams.containsKey("interstitial_ori_mode")) {
                interstitial_ori_mode = restParams.get("interstitial_ori_mode");
            }

            if (restParams.containsKey("video_mode")) {
                video_mode = restParams.get("video_mode");
            }
        }
    }

    @Override
    public boolean isVideoEnable() {
        // Video counts as enabled only when the priority flag is set and a video ID was supplied
        // through enable.
        return video_enable && key2 != null;
    }

    @Override
    public boolean isInterstitialEnable() {
        return interstitial_enable && key != null;
    }

    @Override
    public void disable() {
        key2 = null;
        key = null;
    }

    @Override
    public boolean isEnabled() {
        return key != null;
    }

    @Override
    public void cacheVideo() {
        // State 2 hands the request to the next priority and returns. State 1 falls through only
        // when cacheOnRT_Video is set, otherwise it also hands off. State 0 returns without doing
        // anything, and any other state goes on to load. Example: video_priority 3 in state 2
        // calls cacheVideo(4).
        if(VIDEO_STATE == 0 || VIDEO_STATE == 1 || VIDEO_STATE == 2){

            if(VIDEO_STATE == 2) {
                MediationManager.getInstance().cacheVideo(video_priority +1);
                return;
            } else if(cacheOnRT_Video && (VIDEO_STATE == 1)){
                // retry on request timeout: fall through and request again
            } else{
                if(VIDEO_STATE == 1){
                    MediationManager.getInstance().cacheVideo(video_priority +1);
                }
                return;
            }
        }

        callbackAction.sendCallback(sInstance, 1, 0);

        // The ad object is built once and reused, so later calls only reload it; mode and length
        // are read through sInstance, which is this object once init has run.
        if (rewarded_ad == null) {
            isVideoLoaded = false;
            isVideoCompleted = false;
            rewarded_ad = new RewardedVideo(sInstance.mActivity, video_key);

            // Null or empty settings are skipped so the SDK default remains.
            if (sInstance.video_mode != null && !sInstance.video_mode.isEmpty()) {
                rewarded_ad.setMode(sInstance.video_mode);
            }
            if (sInstance.video_length != null && !sInstance.video_length.isEmpty()) {
                rewarded_ad.setVideoLength(sInstance.video_length);
            }
            // Listeners are attached only when the object is created, and setAdsListener needs
            // rewarded_ad to be non-null.
            setAdsListener(1);
        }
        rewarded_ad.loadAd();
    }

    @Override
    public boolean isVideoAvailable() {
        if (!isVideoEnable()) {
            return false;
        }
        // Both the inherited isVideoLoaded flag and the SDK's own loaded state must hold; this
        // class only resets isVideoLoaded to false when creating the ad.
        return isVideoLoaded && rewarded_ad.isAdLoaded();
    }

    @Override
    public void showVideo() {
        // showAd is posted to the UI thread, while code 4 is sent right away from the calling
        // thread, before the ad has necessarily appeared.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                rewarded_ad.showAd();
            }
        });
        callbackAction.sendCallback(sInstance, 1, 4);
    }

    @Override
    public void cacheInterstitial() {
        // Same gating as cacheVideo, but the hand-off uses interstitial_live_priority rather than
        // interstitial_priority.
        if(INTERSTITIAL_STATE == 0 || INTERSTITIAL_STATE == 1 || INTERSTITIAL_STATE == 2){

            if(INTERSTITIAL_STATE == 2) {
                MediationManager.getInstance().cacheInterstitial(interstitial_live_priority +1);
                return;
            } else if(cacheOnRT_Interstitial && INTERSTITIAL_STATE == 1){
                // retry on request timeout: fall through and request again
            } else{
                if(INTERSTITIAL_STATE == 1){
                    MediationManager.getInstance().cacheInterstitial(interstitial_live_priority +1);
                }
                return;
            }
        }

        callbackAction.sendCallback(sInstance, 0, 0);

        if (interstitial_Ad == null) {
            isInterstitialLoaded = false;
            // Autoplay is on and sound is not muted; creative type and orientation are applied
            // only when configured, and the back-button setting always is.
            interstitial_Ad = new Interstitial(sInstance.mActivity, interstitial_key);
            interstitial_Ad.setAutoPlay(true);
            interstitial_Ad.setMute(false);

            if (interstitial_length != null && !interstitial_length.isEmpty()) {
                interstitial_Ad.setCreativeType(interstitial_length);
            }

            if (interstitial_ori_mode != null && !interstitial_ori_mode.isEmpty()) {
                interstitial_Ad.setOrientation(interstitial_ori_mode);
            }
            interstitial_Ad.setBackButtonCanClose(back_key_enable);
            setAdsListener(0);
        }
        interstitial_Ad.loadAd();
    }

    @Override
    public boolean isInterstitialReady() {
        if (!isInterstitialEnable()) {
            return false;
        }
        return isInterstitialLoaded && interstitial_Ad.isAdLoaded();
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                interstitial_Ad.showAd();
            }
        });
        // Stored for the close listener, which sends 11 instead of 9 when the interstitial was
        // shown as a video.
        this.showAsVideo = showAsVideo;
        callbackAction.sendCallback(sInstance, 0, 5);
    }

    @Override
    public void setAdsListener(int ad_type) {
        if (ad_type == 0) {
            interstitial_Ad.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String bannerPlacementID) {
                    MyLog("AppNext Interstitial adLoaded");
                    callbackAction.sendCallback(sInstance, 0, 2);
                }
            });

            interstitial_Ad.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                    MyLog("AppNext Interstitial adOpened");
                    callbackAction.sendCallback(sInstance, 0, 7);
                }
            });

            interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    MyLog("AppNext Interstitial adClicked");
                    callbackAction.sendCallback(sInstance, 0, 12);
                }
            });

            interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    MyLog("AppNext Interstitial onAdClosed");
                    if (showAsVideo) {
                        callbackAction.sendCallback(sInstance, 0, 11); // Video Complete
                    } else {
                        callbackAction.sendCallback(sInstance, 0, 9);
                    }
                }
            });

            interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String errorMessage) {
                    MyLog("AppNext Interstitial adError errorMessage " + errorMessage);
                    callbackAction.sendCallback(sInstance, 0, 3, "adError " + errorMessage);
                }
            });
        } else if (ad_type == 1) {

            rewarded_ad.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String bannerPlacementID) {
                    MyLog("AppNext Video adLoaded");
                    // Clearing the flag on each load keeps a completion from an earlier showing
                    // from being reported on the next close.
                    isVideoCompleted = false;
                    callbackAction.sendCallback(sInstance, 1, 2);
                }
            });

            rewarded_ad.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                    MyLog("AppNext Video adOpened");
                    callbackAction.sendCallback(sInstance, 1, 7);
                }
            });

            rewarded_ad.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    MyLog("AppNext Video adClicked");
                    callbackAction.sendCallback(sInstance, 1, 12);
                }
            });

            rewarded_ad.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    MyLog("AppNext Video onAdClosed");
                    // Code 11 is sent only when videoEnded fired before the close; the flag is
                    // then reset so a later close without an ending sends 9.
                    if (isVideoCompleted) {
                        callbackAction.sendCallback(sInstance, 1, 11);
                        isVideoCompleted = false;
                    } else {
                        callbackAction.sendCallback(sInstance, 1, 9);
                    }
                }
            });

            rewarded_ad.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String errorMsg) {

                    isVideoCompleted = false;
                    MyLog("AppNext Video adError errorMsg " + errorMsg);
                    callbackAction.sendCallback(sInstance, 1, 3, "adError " + errorMsg);
                }
            });

            rewarded_ad.setOnVideoEndedCallback(new OnVideoEnded() {
                @Override
                public void videoEnded() {
                    MyLog("AppNext Video videoEnded");
                    // Ending only sets the flag; completion is reported when the ad closes.
                    isVideoCompleted = true;
                }
            });
        }
    }

    @Override
    public void startRequestTimeoutVideo() {
        if(rtThreadVideo != null && rtThreadVideo.isAlive()){
            return;
        }
        rtThreadVideo = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    try {
                        while(tick_video < rtCounterVideo){
                            synchronized (AppNextManager.this) {
                                tick_video++;
                            }
                            Thread.sleep(1000);
                        }
                        // The equality test tells a natural timeout from a stop: after a stop,
                        // tick is far above the counter and no callback is sent.
                        if(tick_video == rtCounterVideo){
                            callbackAction.sendCallback(sInstance, 1, 1);
                        }
                        // One pass is enough; an exception such as an interrupted sleep is printed
                        // and the outer loop resumes counting.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rtThreadVideo.start();
    }

    @Override
    public synchronized void stopRequestTimeoutVideo() {
        if(rtThreadVideo != null && rtThreadVideo.isAlive()){
            tick_video = rtCounterVideo + 1000;
        }
    }

    @Override
    public void startRequestTimeoutInterstitial() {
        if(rtThreadInterstitial != null && rtThreadInterstitial.isAlive()){
            return;
        }
        rtThreadInterstitial = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    try {
                        while(tick_interstitial < rtCounterInterstitial){
                            synchronized (AppNextManager.this) {
                                tick_interstitial++;
                            }
                            Thread.sleep(1000);
                        }
                        if(tick_interstitial == rtCounterInterstitial){
                            callbackAction.sendCallback(sInstance, 0, 1);
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rtThreadInterstitial.start();
    }

    @Override
    public synchronized void stopRequestTimeoutInterstitial() {
        if(rtThreadInterstitial != null && rtThreadInterstitial.isAlive()){
            tick_interstitial = rtCounterInterstitial + 1000;
        }
    }

    @Override
    public int getVideoPriority() {
        return video_priority;
    }

    @Override
    public int getInterstitialPriority() {
        return interstitial_priority;
    }

    @Override
    public void onResume() {
        MyLog("onResume");
    }

    @Override
    public void onPause() {
        MyLog("onPause");
    }

    @Override
    public void onDestroy() {
        MyLog("onDestroy");
    }

    @Override
    public void MyLog(String message) {
        if (!sdk_debug) return;
        Log.e(TAG, message);
    }
}
