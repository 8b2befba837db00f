/*
 * Connects the IMA SDK to the AdsNetworkCommon contract so the ad tag URL held in key can be
 * played as a video ad. enable, setAdsKeys and setPriorities fill the inherited settings. init
 * then keeps the activity and creates the CallbackAction through which every status is reported as
 * integer code pairs: 1 first on video paths and 0 first on interstitial paths. showVideo builds
 * the IMA objects on the UI thread, and IMA events then start playback, set the displayed flag
 * that onPause/onResume check, and report completion. Two countdown threads report a timeout
 * unless the matching stop method pushes the tick past its limit first.
 */
package in.co.cc.nsdk.ad.adapters.dfp;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.CallbackAction;

import java.util.HashMap;

public class DFPManager extends AdsNetworkCommon {


    //*********************************** DFP VARIABLES
    private String dfp_url = "";
    /**
     * Static, so one listener is shared by every DFPManager instance. The error listener calls it
     * without a null check, so setDfpErrorListener must run before any ad error can arrive.
     */
    public static DFPErrorListener dfpErrorListener;
    //******************************** END DFP VARIABLES
    private boolean isVideoCompleted = false;
    private ImaSdkFactory mSdkFactory;
    private ViewGroup mAdUiContainer;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private AdsRequest request;
    private Activity mActivity;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private AdEvent.AdEventListener adEventListener;
    private AdDisplayContainer adDisplayContainer;
    /**
     * Set true on CONTENT_PAUSE_REQUESTED and false on CONTENT_RESUME_REQUESTED. Only while it is
     * true do onPause and onResume forward to the AdsManager.
     */
    private boolean mIsAdDisplayed;
    private CallbackAction callbackAction;
    /**
     * Holds this manager and is passed as the source of every callback; it is assigned only in
     * init.
     */
    private AdsNetworkCommon sInstance;

    public DFPManager() {
    }

    @Override
    public void init(final Activity activity) {
        // isEnabled only checks that key is non-null, so calling disable before init makes init
        // return here without creating callbackAction.
        if (activity == null || !isEnabled()) {
            MyLog("DFP Init failed");
            return;
        }

        // callbackAction is created only inside this branch. If neither format is enabled, later
        // calls such as cacheVideo or showVideo that use callbackAction have no object to use.
        if (isVideoEnable() || isInterstitialEnable()) {
            sInstance = this;
            mActivity = activity;
            isVideoLoaded = false;

            callbackAction = new CallbackAction();
            // The same pair, (1, 0) and then (1, 2), is sent again by cacheVideo.
            callbackAction.sendCallback(sInstance, 1, 0);
            callbackAction.sendCallback(sInstance, 1, 2);
        }
        MyLog("init Successfully");

    }

    @Override
    public void enable(boolean enable, String TAG, String key, String key2, boolean sdk_debug, boolean debug) {
        this.enable = enable;
        this.TAG = TAG;
        this.key = key;
        this.key2 = key2;
        this.sdk_debug = sdk_debug;
        this.debug = debug;
    }

    @Override
    public void setAdsKeys(String video_key, String interstitial_key) {
        //DFP
        this.video_key = video_key;
        this.interstitial_key = interstitial_key;
    }

    @Override
    public void setPriorities(int video_priority, int interstitial_priority, boolean video_enable, boolean interstitial_enable) {
        this.video_priority = video_priority;
        this.interstitial_priority = interstitial_priority;
        this.video_enable = video_enable;
        this.interstitial_enable = interstitial_enable;
    }

    /**
     * Video needs key2 as well as the flag, even though showVideo reads its ad tag URL from key.
     */
    @Override
    public boolean isVideoEnable() {
        if (!video_enable || key2 == null)
            return false;
        return true;
    }

    @Override
    public boolean isInterstitialEnable() {
        if (!interstitial_enable || key == null)
            return false;
        return true;
    }

    @Override
    public void disable() {
        // Nulls both keys, so isEnabled, isVideoEnable and isInterstitialEnable all return false
        // afterwards, whatever the enable flags say.
        key2 = key = null;
    }

    @Override
    public boolean isEnabled() {
        if (key == null)
            return false;
        return true;
    }

    @Override
    public void cacheVideo() {
        // Nothing is loaded here. Caching only repeats the callback pair that init sends.
        callbackAction.sendCallback(sInstance, 1, 0);
        callbackAction.sendCallback(sInstance, 1, 2);
    }

    @Override
    public boolean isVideoAvailable() {
        if (!isVideoEnable())
            return false;
        // Returns the inherited isVideoLoaded flag only when video is enabled; init resets that
        // flag to false.
        return isVideoLoaded;
    }

    @Override
    public void showVideo() {
        // Both listeners are built on the calling thread before the runnable is posted, so the
        // fields are already set when the loader and the AdsManager register them.
        setAdEventListener();
        setAdErrorListener();

        // IMA objects are created on the UI thread. runOnUiThread runs the block at once if the
        // caller is already on that thread and queues it otherwise.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSdkFactory = ImaSdkFactory.getInstance();
                mAdsLoader = mSdkFactory.createAdsLoader(mActivity);
                mAdsLoader.addAdErrorListener(adErrorListener);
                request = mSdkFactory.createAdsRequest();
                adDisplayContainer = mSdkFactory.createAdDisplayContainer();
                // The ad is drawn into the first child of the activity's content view. The cast
                // assumes that this child is a ViewGroup.
                mAdUiContainer = (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);

                mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
                    @Override
                    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                        MyLog("onAdsManagerLoaded...");
                        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                        // events for ad playback and errors.
                        mAdsManager = adsManagerLoadedEvent.getAdsManager();
                        // The same error and event listeners serve both the loader and the
                        // manager, so request-time and playback errors reach the same callback
                        // path.
                        mAdsManager.addAdErrorListener(adErrorListener);
                        mAdsManager.addAdEventListener(adEventListener);
                        // init only prepares the manager. Playback starts later, when the LOADED
                        // event calls start.
                        mAdsManager.init();
                    }

                });

                // The ad tag URL comes from key, not from video_key.
                String adTagurl = key;
                MyLog("requestAds..." + adTagurl);
                adDisplayContainer.setAdContainer(mAdUiContainer);
                request.setAdTagUrl(adTagurl);
                request.setAdDisplayContainer(adDisplayContainer);
                mAdsLoader.requestAds(request);

            }
        });

        // Sent as soon as the runnable is handed to the UI thread. When the caller is off that
        // thread, this callback can therefore arrive before the ad request has been made.
        callbackAction.sendCallback(sInstance, 1, 4);
    }

    @Override
    public void cacheInterstitial() {
        // Interstitials are not loaded by this adapter; only the (0, 0) callback is sent.
        callbackAction.sendCallback(sInstance, 0, 0);
    }

    @Override
    public boolean isInterstitialReady() {
        if (!isInterstitialEnable())
            return false;
        return isInterstitialLoaded;
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        this.showAsVideo = showAsVideo;
        // Keeps the flag in the inherited field and reports (0, 5); no interstitial is displayed
        // here.
        callbackAction.sendCallback(sInstance, 0, 5);
    }

    @Override
    public void startRequestTimeoutVideo() {
        // Only one video countdown runs at a time, so a second call while the thread is alive has
        // no effect.
        if (rtThreadVideo != null && rtThreadVideo.isAlive()) return;
        rtThreadVideo = new Thread(new Runnable() {
            @Override
            public void run() {
                // retries the countdown if it gets interrupted
                while (true) {
                    try {
                        while (tick_video < rtCounterVideo) {
                            // The increment shares the instance monitor with the synchronized
                            // stopRequestTimeoutVideo, so a stop request and a tick cannot
                            // interleave mid-update.
                            synchronized (DFPManager.this) {
                                tick_video++;
                            }
                            Thread.sleep(1000);
                        }
                        // Strict equality decides the timeout. With rtCounterVideo = 5, the tick
                        // reaches 5 after about five seconds and (1, 1) is sent. If stop runs at
                        // tick 3, the tick becomes 1005, the loop exits and no callback is sent.
                        if (tick_video == rtCounterVideo) {
                            callbackAction.sendCallback(sInstance, 1, 1);
                        }
                        return;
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
        // Jumps the tick far past the limit, so the countdown loop ends and its equality check
        // fails. Nothing happens if no countdown thread is alive.
        if (rtThreadVideo != null && rtThreadVideo.isAlive()) tick_video = rtCounterVideo + 1000;
    }

    @Override
    public void startRequestTimeoutInterstitial() {
        // Mirrors the video countdown but uses the interstitial counters and reports (0, 1) when
        // time runs out.
        if (rtThreadInterstitial != null && rtThreadInterstitial.isAlive()) return;
        rtThreadInterstitial = new Thread(new Runnable() {
            @Override
            public void run() {
                // retries the countdown if it gets interrupted
                while (true) {
                    try {
                        while (tick_interstitial < rtCounterInterstitial) {
                            synchronized (DFPManager.this) {
                                tick_interstitial++;
                            }
                            Thread.sleep(1000);
                        }
                        if (tick_interstitial == rtCounterInterstitial) {
                            callbackAction.sendCallback(sInstance, 0, 1);
                        }
                        return;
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
        // Same cancel method as the video timeout, applied to the interstitial counter.
        if (rtThreadInterstitial != null && rtThreadInterstitial.isAlive())
            tick_interstitial = rtCounterInterstitial + 1000;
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
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.resume();
        }
    }

    @Override
    public void onPause() {
        MyLog("onPause");
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        MyLog("onDestroy");
        // Destroying and clearing the manager makes onPause and onResume skip it from then on.
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
    }

    @Override
    public void MyLog(String msg) {
        // Logs at error level, and only when SDK debug output was enabled through enable.
        if (sdk_debug) Log.e(TAG, msg);
    }

    @Override
    public void setRestParams(HashMap<String, String> params) {
        //FOR DFP NO REST PARAMS
    }

    @Override
    public void setAdsListener(int mType) {

    }

    public static void setDfpErrorListener(DFPErrorListener dfpErrorListener) {
        DFPManager.dfpErrorListener = dfpErrorListener;
    }

    /**
     * DFP FUNCTIONS
     */

    private void setAdEventListener() {
        // The switch only acts on LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED and
        // ALL_ADS_COMPLETED; any other type is only logged.
        adEventListener = new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                MyLog("onAdEvent Event: " + adEvent.getType());
                switch (adEvent.getType()) {
                    case LOADED:
                        MyLog("onAdEvent LOADED");
                        // Playback starts only once IMA reports the ad as loaded, after
                        // mAdsManager.init in the loaded listener.
                        mAdsManager.start();
                        break;
                    case CONTENT_PAUSE_REQUESTED:
                        MyLog("onAdEvent CONTENT_PAUSE_REQUESTED");
                        mIsAdDisplayed = true;
                        break;
                    case CONTENT_RESUME_REQUESTED:
                        MyLog("onAdEvent CONTENT_RESUME_REQUESTED");
                        mIsAdDisplayed = false;
                        break;
                    case ALL_ADS_COMPLETED:
                        MyLog("onAdEvent ALL_ADS_COMPLETED");
                        // The manager is released before the callbacks are sent, so the next
                        // showVideo builds a fresh loader and manager.
                        if (mAdsManager != null) {
                            mAdsManager.destroy();
                            mAdsManager = null;
                        }
                        // Sends (1, 11) and then the same (1, 2) code that init and cacheVideo
                        // send.
                        callbackAction.sendCallback(sInstance, 1, 11);
                        callbackAction.sendCallback(sInstance, 1, 2);

                        break;
                    default:
                        MyLog("onAdEvent default");
                        break;
                }

            }

        };
    }

    private void setAdErrorListener() {
        adErrorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                MyLog("Ad Error: " + adErrorEvent.getError().getMessage());
                // Reports (1, 3) with the IMA error message attached, and then notifies the static
                // error listener.
                callbackAction.sendCallback(sInstance, 1, 3, "onAdError " + adErrorEvent.getError().getMessage());
                DFPManager.dfpErrorListener.onErrorReceived();
            }

        };
    }

    /**
     *
     * @param adTagUrl
     * use key as adtagUrl
     */
    private void requestAds(String adTagUrl) {

        // Ignores its argument and reads key. It expects showVideo's runnable to have created
        // adDisplayContainer, mAdUiContainer, request and mAdsLoader first.
        String adTagurl = key;
        MyLog("requestAds..." + adTagurl);
        adDisplayContainer.setAdContainer(mAdUiContainer);
        request.setAdTagUrl(adTagurl);
        request.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(request);

    }

    /*
     * END DFP FUNCTIONS
     * */

}
