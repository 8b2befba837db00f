/*
 * Lets a mediation chain load, time out, show and fall back between networks by priority, using
 * StartApp for both interstitials and rewarded video. enable() and setPriorities() configure the
 * singleton, then init() starts the SDK and builds one StartAppAd per format. cacheAds() and
 * cacheVideo() each issue a load, mark the format Requested and start a RequestTimeoutThread. SDK
 * listener events pass through sendCallBack(), which moves STATUS_INTERSTITIAL or STATUS_VIDEO,
 * fills one shared map for the app callback and logs it to AdsFunnel. On error, timeout or close,
 * MediationManager is asked to cache at this network's priority, at the next one, or at priority
 * 0.
 */
package in.co.cc.nsdk.ad.startapp;

import android.app.Activity;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Singleton wrapper around the StartApp SDK that reports interstitial events to a
 * StartAppAdsCallback, rewarded video events to a StartAppVideoCallback, and both to AdsFunnel.
 * Most state is read and written through sInstance, so getInstance() must have run before any
 * other call.
 */
public class StartAppAdsManager {
    /**
     * TAG is used as the log tag, as the "Ad Network" value in every event map and as the prefix
     * of both timer names.
     */
    private String TAG = "StartApp";
    private String ERROR_STR_ADS = null;
    private String ERROR_STR_VIDEO = null;

    private static StartAppAdsManager sInstance = null;
    private Activity mContext;

    /**
     * Position of this network in the mediation order, -1 until setPriorities() runs. Fallback
     * asks MediationManager for this value plus one.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;

    /**
     * Current counters, lowered by one on each successful load and compared with 0 when an ad
     * closes in weightage mode. For example, a count of 2 becomes 1 after the first load and 0
     * after the second.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;

    /**
     * Values that setWeightageCount() stores, which the reset methods copy back into the current
     * counters.
     */
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    private String key = null;
    private String key2 = null;
    private boolean skippable = false;
    private boolean debug = false;
    private boolean sdk_debug = false;
    private StartAppAdsCallback adsCallback;
    private StartAppVideoCallback videoCallback;

    /**
     * Set true only by a video onReceiveAd. Failure, display, hide and init clear it.
     * isVideoAvailable() needs it together with the SDK's own isReady().
     */
    private boolean isVidAvailable = false;
    /**
     * Written by the interstitial listeners, but isAdReady() asks the SDK rather than reading this
     * flag.
     */
    private boolean isAdsAvailable = false;

    private StartAppAd startAppAd;

    private Ad adStartApp;
    private AdEventListener adEventListener;
    private AdDisplayListener adDisplayListener;

    private StartAppAd startAppVideoAd;
    private AdEventListener videoEventListener;
    private AdDisplayListener videoDisplayListener;

    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;
    /**
     * Limits that each timer's onFinish compares with the tick count from onTick. setTimeOut()
     * replaces the defaults of 10 and 20.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;

    //time calculation
    private int loadTimeVideo = 0;
    /**
     * Video has two clocks. VideoRequestTime gives the LoadTime reported on a load, and
     * requestTimeVideo gives loadTimeVideo, which is reported on an error.
     */
    private long VideoRequestTime = 0;
    private long VideoLoadTime = 0;
    private long requestTimeVideo = 0;
    private long requestTimeInterstitial = 0;

    private int loadTimeInterstitial = 0;
    private long InterstitialRequestTime = 0;
    private long InterstitialLoadTime = 0;

    /**
     * Last tick count seen by each timer. Starting or stopping a timer resets it to 0.
     */
    public int interstitial_time = 0;
    public int video_time = 0;

    /**
     * -1 until the first request is reported. After that each holds one of the ACTION_ codes.
     * cacheAds() and cacheVideo() skip or hand over based on it, and the timers fall back only
     * while it is Requested.
     */
    public int STATUS_INTERSTITIAL=-1;
    public int STATUS_VIDEO = -1;
    /**
     * Set to Requested by init(), to ShowInterstitial when an interstitial is shown, and to Closed
     * or Requested by adHidden and onPause().
     */
    public int RETURN_STATUS = -1;

    /**
     * The TYPE_ values select the branch in sendCallBack(). The ACTION_ values are both its switch
     * cases and the values stored in the STATUS fields.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    public final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;
    private final int ACTION_RESPONSE_REC = 10;
    private final int ACTION_INTERSTITIAL_ALREADY_LOADED = 11;
    private final int ACTION_INTERSTITIAL_REQUEST_BLOCKED = 12;
    private final int ACTION_VIDEO_ALREADY_LOADED = 13;
    private final int ACTION_VIDEO_REQUEST_BLOCKED = 14;

    private int AD_TYPE = TYPE_VIDEO;

    /**
     * A single map that each event clears and refills. A callback that keeps it will see it change
     * on the next event.
     */
    HashMap<String, String> param = null;
    public StartAppAdsManager() {

    }


    /**
     * Creates the instance lazily on the first call and returns that same object afterwards.
     */
    public static StartAppAdsManager getInstance() {
        if(sInstance == null)
            sInstance = new StartAppAdsManager();
        return sInstance;
    }


    //init
    public boolean init(final Activity context, final StartAppVideoCallback videocb, final StartAppAdsCallback adscb)
    {
        // isEnabled() checks that key is non-null, so enable() must run with a key before init()
        // can succeed.
        if(context == null || isEnabled() == false)
        {
            MyLog("StartAppAdsManager Init failed");
            return false;
        }

        MyLog("StartAppAdsManager INIT ***************************** " + sInstance.key);

        try {
            // isVidAvailable is cleared so that nothing loaded before this init is reported as
            // ready.
            sInstance.RETURN_STATUS = ACTION_REQUESTED;
            mContext = context;
            sInstance.isVidAvailable = false;

            adsCallback = adscb;
            videoCallback = videocb;
            // Starts the StartApp SDK with the stored key. disableSplash() then turns off
            // StartApp's splash ad.
            StartAppSDK.init(sInstance.mContext, sInstance.key, true);
            StartAppAd.disableSplash();

            // The rewarded video has its own StartAppAd, which setCallbackVideo() registers on.
            sInstance.startAppVideoAd = new StartAppAd(mContext);
            sInstance.setCallbackVideo();
            // Outside sequential mode, loading starts right away. In sequential mode nothing loads
            // here, and a later cacheVideo() or cacheAds() call starts it.
            if(MediationManager.getInstance().isSequential() == false)
                sInstance.cacheVideo();

            // The interstitial object and its listeners exist only when ads are enabled. Otherwise
            // startAppAd stays null and the interstitial methods return early.
            if(sInstance.isAdsEnable()) {
                sInstance.setAdsCallback();
                sInstance.startAppAd = new StartAppAd(mContext);
                if(MediationManager.getInstance().isSequential() == false)
                    sInstance.cacheAds();
            }
            return true;

        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * onFinish reads these fields when it runs, so a new value also changes the check of a timer
     * that is already running. The tick limit is passed only when a timer is built.
     */
    public void setTimeOut(int interstitial, int video)
    {
        sInstance.TIME_OUT_INTERSTITIAL = interstitial;
        sInstance.TIME_OUT_VIDEO = video;
    }

    /**
     * Sets both the restore values and the live counters, so counting starts over. For example,
     * (3, 2) lets three video loads and two interstitial loads happen before a close moves on to
     * the next priority.
     */
    public void setWeightageCount(int video, int ads)
    {
        sInstance.real_video_weightage_counter = video;
        sInstance.real_ads_weightage_counter = ads;
        sInstance.video_weightage_counter = video;
        sInstance.ads_weightage_counter = ads;
    }

    /**
     * Restores only the live video counter. The stored value stays as setWeightageCount() left it.
     */
    public void resetVideoWeightageCount()
    {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount()
    {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Called right after the load request in cacheVideo(). It marks the start that
     * stopLoadTimeVideo() measures from.
     */
    private void setLoadTimeVideo()
    {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo()
    {
        // The elapsed milliseconds are cast to int.
        // Without a timed request (answered already, or none made) the last load time stays.
        if (sInstance.requestTimeVideo != 0)
            sInstance.loadTimeVideo = (int)(System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial()
    {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Always measures from the last start set by setLoadTimeInterstitial() and leaves that start
     * in place, so every later call returns a larger value.
     */
    private void stopLoadTimeInterstitial()
    {
        sInstance.loadTimeInterstitial = (int)(System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }


    /**
     * Builds a new RequestTimeoutThread for each request. rtt_video refers only to the newest one,
     * and that is the one stopVideoTimer() destroys.
     */
    private void startVideoTimer()
    {
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG+"Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {
            @Override
            public void onTick(int seconds) {
                sInstance.video_time = seconds;
            }

            @Override
            public void onFinish() {
                // A load or error before the timeout changes STATUS_VIDEO, so onFinish then does
                // nothing. The lock of sendCallBack keeps a load from landing between the check
                // and the write.
                synchronized (sInstance) {
                    if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == ACTION_REQUESTED)
                    {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
                        // Once the status is TimeOut, the next cacheVideo() hands over again
                        // instead of loading.
                        sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
                    }
                }
            }
        });
        sInstance.rtt_video.start();
    }

    /**
     * Called on a load and on an error. Resetting video_time to 0 makes onFinish's count check
     * fail unless a later tick raises it again.
     */
    private void stopVideoTimer()
    {
        sInstance.video_time = 0;
        if(sInstance.rtt_video != null)
            sInstance.rtt_video.destroy();
    }

    private void startInterstitialTimer()
    {
        sInstance.interstitial_time = 0;
        // Same scheme as the video timer, using TIME_OUT_INTERSTITIAL and the interstitial status.
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG+"Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver() {
            @Override
            public void onTick(int seconds) {
                sInstance.interstitial_time = seconds;
            }

            @Override
            public void onFinish() {
                // Fallback happens only when the count reached the timeout and no load, error or
                // close has moved the status. For example, with timeout 10 and priority 2,
                // MediationManager is asked to cache priority 3. The lock of sendCallBack keeps a
                // load from landing between the check and the write.
                synchronized (sInstance) {
                    if(sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED)
                    {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                        sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
                    }
                }
            }
        });
        sInstance.rtt_interstitial.start();
    }

    /**
     * Called on a load, on an error and in adHidden when an ad is already ready.
     */
    private void stopInterstitialTimer()
    {
        sInstance.interstitial_time = 0;
        if(sInstance.rtt_interstitial != null)
            sInstance.rtt_interstitial.destroy();
    }

    public void cacheVideo()
    {
        if(!isEnabled()) {
            NLog.e("StartAppAdsManager not initialised");
            return;
        }

        // startAppVideoAd is null until init() has run.
        if (sInstance.startAppVideoAd == null)
            return;

        // Same gating as cacheAds(): a timeout hands over, a pending request is not repeated.
        if(sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT)
        {
            sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
            return;
        }

        if(sInstance.STATUS_VIDEO == ACTION_REQUESTED)
            return;

        sInstance.VideoRequestTime = System.currentTimeMillis();
        // sendCallBack sets STATUS_VIDEO to Requested only when a video callback is registered.
        // Without one, the status never becomes Requested, so every call starts another load and
        // timer, and the timeout never falls back.
        sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
        // Loads in rewarded-video mode. The outcome comes back through videoEventListener as
        // onReceiveAd or onFailedToReceiveAd.
        sInstance.startAppVideoAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, sInstance.videoEventListener);
        // Starts the timeout timer for this request.
        sInstance.cacheNextVideo();
        sInstance.setLoadTimeVideo();
    }

    public void cacheAds() {
        // Interstitial loading also needs ads enabled through setPriorities().
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("StartAppAdsManager not initialised");
            return;
        }

        if (sInstance.startAppAd == null)
            return;

        // For example, after a timeout at priority 2, each call here asks MediationManager for
        // priority 3 and starts no StartApp load until something else changes the status.
        if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT)
        {
            sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
            return;
        }

        if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED)
            return;

        sInstance.InterstitialRequestTime = System.currentTimeMillis();
        sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
        // Loads in the SDK's default mode. The outcome comes back through adEventListener.
        sInstance.startAppAd.loadAd(sInstance.adEventListener);
        sInstance.cacheNextAds();
        sInstance.setLoadTimeInterstitial();
    }

    private void cacheNextAds()
    {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo()
    {
        sInstance.startVideoTimer();
    }


    /**
     * The event listener is handed over at loadAd() and the display listener at showAd(), so both
     * must exist before the first load or show.
     */
    private void setCallbackVideo()
    {
        sInstance.videoEventListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                MyLog("===== video onReceiveAd");
                sInstance.isVidAvailable = true;
                // A successful load uses up one unit of video weightage. adHidden reads the
                // counter when the ad closes.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                MyLog("===== video onFailedToReceiveAd");
                sInstance.isVidAvailable = false;
                String error_str = ad.getErrorMessage();
                sendCallBack(TYPE_VIDEO, ACTION_ERROR, error_str != null ? "onFailedToReceiveAd " + error_str : "onFailedToReceiveAd");
                // The video ACTION_ERROR branch of sendCallBack does not fall back itself, so the
                // listener asks for the next priority here.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
            }
        };

        sInstance.videoDisplayListener = new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                MyLog("===== video adHidden");
                sInstance.isVidAvailable = false;
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                // Same re-cache choice as the interstitial adHidden, on the video priorities.
                if(!MediationManager.getInstance().isSequential())
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                else if(MediationManager.getInstance().isVideoCacheOnWeightage())
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + (sInstance.video_weightage_counter > 0 ? 0 : 1));
                else
                    MediationManager.getInstance().cacheVideo(MediationManager.getInstance().isCacheFromTop() ? 0 : sInstance.getVideoPriority());
            }

            @Override
            public void adDisplayed(Ad ad) {
                MyLog("===== video adDisplayed");
                // The loaded ad is used once it is shown, so availability is cleared until the
                // next load.
                sInstance.isVidAvailable = false;
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }

            @Override
            public void adClicked(Ad ad) {
                sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
            }

            @Override
            public void adNotDisplayed(Ad ad) {
                MyLog("===== video adNotDisplayed");
                sInstance.isVidAvailable = false;
                String error_str = ad.getErrorMessage();
                sendCallBack(TYPE_VIDEO, ACTION_ERROR, error_str != null ? "adNotDisplayed " + error_str : "adNotDisplayed");
                // A failed show counts as a failure: the error is reported and the next priority
                // is cached.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
            }
        };

        // The reward is granted when the video has been watched to the end.
        sInstance.startAppVideoAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                // Reported as Gratified through onVideoAdFinished().
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            }
        });
    }


    private void setAdsCallback()
    {
        sInstance.adEventListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                MyLog("===== onReceiveAd");

                sInstance.isAdsAvailable = true;

                // For example, with an ads weightage of 1, this load brings the counter to 0, so
                // the next close in weightage mode moves on to priority + 1.
                sInstance.ads_weightage_counter--;

                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                MyLog("===== onFailedToReceiveAd");

                sInstance.isAdsAvailable = false;

                String error_str = ad.getErrorMessage();

                // Unlike video, the fallback to priority + 1 for interstitials happens inside
                // sendCallBack's ACTION_ERROR branch.
                if(error_str != null)
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, "onFailedToReceiveAd " + error_str);
                else
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, "onFailedToReceiveAd");

            }
        };

        sInstance.adDisplayListener = new AdDisplayListener() {

            @Override
            public void adHidden(Ad ad) {
                MyLog("===== adHidden");
                sInstance.isAdsAvailable = false;
                // Marks the show as over before the close is reported.
                sInstance.RETURN_STATUS = ACTION_CLOSED;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

                // Outside sequential mode this network caches again. In sequential weightage mode
                // it stays at its own priority while the counter is positive, otherwise it moves
                // one lower. For example, at priority 1 with weightage 2, the first close caches 1
                // and the second caches 2. Without weightage, cache-from-top restarts at 0.
                if(!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                }else
                {
                    if(MediationManager.getInstance().isAdsCacheOnWeightage())
                    {
                        if(sInstance.ads_weightage_counter > 0)
                        {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        } else
                        {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                        }
                    } else if(MediationManager.getInstance().isCacheFromTop())
                    {
                        MediationManager.getInstance().cacheAds(0);
                    } else
                    {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                }

                // If the SDK already holds a ready ad after the re-cache, the status is forced to
                // Loaded and the timer stopped, so the timeout does not fall back while an ad is
                // waiting.
                if(sInstance.isAdReady())
                {
                    sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                    sInstance.stopInterstitialTimer();
                }
            }

            @Override
            public void adDisplayed(Ad ad) {
                MyLog("===== adDisplayed");
                sInstance.isAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }

            @Override
            public void adClicked(Ad ad) {
                MyLog("===== adClicked");
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
            }

            @Override
            public void adNotDisplayed(Ad ad) {
                MyLog("===== adNotDisplayed");
                // Show failures are also sent as ACTION_ERROR, which caches priority + 1.
                sInstance.isAdsAvailable = false;

                String error_str = ad.getErrorMessage();
                if(error_str != null)
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, "onLoadFailed "+error_str);
                else
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, "onLoadFailed");
            }
        };
    }

    public boolean isAdReady()
    {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("StartAppAdsManager not initialised");
            return false;
        }

        // mContext is set only by init(), which also creates startAppAd when ads are enabled. This
        // check keeps isReady() off an uninitialised manager, or one whose init ran with ads off.
        if (mContext == null || sInstance.startAppAd == null)
        {
            MyLog("StartAppAdsManager isAdReadyToShow failed");
            return false;
        }

        return sInstance.startAppAd.isReady();
    }

    /**
     * The show is posted to the UI thread. The ShowAd callback and the funnel report run on the
     * calling thread right after posting, before the ad appears. adDisplayed or adNotDisplayed
     * follow later. mContext must already be set by init().
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("StartAppAdsManager not initialised");
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onPause() reads this value to treat a pause during the show as a close.
                sInstance.RETURN_STATUS = ACTION_SHOW_INTERSTITIAL;
                sInstance.startAppAd.showAd(sInstance.adDisplayListener);
            }
        });

        sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);

        // Reports the show to AdsFunnel with this network's priority as a string and type 0 for
        // interstitial.
        AdsFunnel.getInstance().adShownOnPriority("startapp", ""+sInstance.getAdsPriority() , TYPE_INTERSTITIAL);
    }

    public boolean isVideoAvailable()
    {
        if (!isEnabled()) {
            MyLog("StartAppAdsManager not initialised");
            return false;
        }

        if (mContext == null || sInstance.startAppVideoAd == null)
            return false;

        // Both this manager's flag and the SDK must agree that an ad is ready.
        return sInstance.isVidAvailable && sInstance.startAppVideoAd.isReady();
    }

    public void showVideo() {
        if (!isEnabled()) {
            MyLog("StartAppAdsManager not initialised");
            return;
        }

        if (mContext == null || sInstance.startAppVideoAd == null)
            return;

        // As in showAd(), the show is posted to the UI thread and ShowVideo is reported at once.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike showAd(), RETURN_STATUS is not touched, so onPause() tracks only
                // interstitial shows.
                sInstance.startAppVideoAd.showAd(sInstance.videoDisplayListener);
            }
        });

        sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);

        AdsFunnel.getInstance().adShownOnPriority("startapp", ""+sInstance.getVideoPriority() , TYPE_VIDEO);
    }



    /**
     * A non-null key enables the manager. key2, debug and sdkdebug are only stored.
     */
    public void enable(String key, String key2, boolean debug, boolean sdkdebug)
    {
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdkdebug;
    }

    public void disable()
    {
        // With no key, isEnabled() is false and the public calls return early. The SDK objects and
        // the callbacks stay as they were.
        key = null;
    }



    /**
     * ads_enable must be set here before init(), or no interstitial object is created.
     */
    public void setPriorities(int vid_pri, int ads_pri, boolean ads_enable)
    {
        this.video_priority = vid_pri;
        this.ads_priority = ads_pri;
        this.ads_enable = ads_enable;
    }
    public void setSkippable(boolean skip)
    {
        skippable = skip;
    }

    private boolean getSkippable()
    {
        return skippable;
    }

    public int getVideoPriority()
    {
        return video_priority;
    }

    public int getAdsPriority()
    {
        return ads_priority;
    }

    public void setVideoPriority(int pri)
    {
        video_priority = pri;
    }

    public void setAdsPriority(int pri)
    {
        ads_priority = pri;
    }

    public boolean isAdsEnable()
    {
        return ads_enable;
    }

    public boolean isEnabled()
    {
        return (key != null);
    }

    private void MyLog(String str)
    {
        // Logs only when sdk_debug was enabled, and then at error level.
        if(sdk_debug)
            Log.e(TAG, str);
    }


    //activity callbacks
    public void onResume() {
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
            return;
        }

        // Only the interstitial StartAppAd receives lifecycle calls. The video object gets none
        // here.
        if (sInstance.startAppAd != null)
            sInstance.startAppAd.onResume();
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
            return;
        }

        if (sInstance.startAppAd != null) {

            // A pause while an interstitial is showing counts as Closed. Any other pause resets
            // RETURN_STATUS to Requested.
            if(sInstance.RETURN_STATUS == sInstance.ACTION_SHOW_INTERSTITIAL)
                sInstance.RETURN_STATUS = ACTION_CLOSED;
            else
                sInstance.RETURN_STATUS = ACTION_REQUESTED;

            sInstance.startAppAd.onPause();
        }
    }

    public void onDestroy() {
        // Does nothing beyond the enabled check.
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
            return;
        }
    }

    public void onBackPressed()
    {
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
            return;
        }

        if (sInstance.startAppAd == null)
            return;

        // The back press is passed to the interstitial object so the SDK can handle it.
        sInstance.startAppAd.onBackPressed();
    }


    private void sendCallBack(int type, int action)
    {
        // Events without an error text pass null, and only the ACTION_ERROR branches print it.
        sendCallBack(type, action, null);
    }

    /**
     * Synchronized on the instance so that status writes and the timers' checks do not interleave.
     * The type chooses the callback and the action chooses the status change. Every event that
     * passes the early return ends with an AdsFunnel log.
     */
    private synchronized void sendCallBack(int type, int action, String err_str)
    {
        if(param == null)
            param = new HashMap<String, String>();

        param.clear();

        param.put("Ad Network", TAG);

        if(type == TYPE_INTERSTITIAL)
        {
            // Without an ads callback, or with ads disabled, the event is dropped entirely: no
            // status change and no funnel log. cacheAds() gating and the timeout therefore depend
            // on a registered callback.
            if(sInstance.adsCallback == null || !isAdsEnable())
                return;

            param.put("Ad type", "Interstitial");

            switch(action)
            {

                case ACTION_REQUESTED:
                {
                    sInstance.STATUS_INTERSTITIAL=action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialAdRequestSend(param);
                    MyLog(TAG +" Interstitial ACTION_REQUESTED");
                    break;
                }

                case ACTION_LOADED:
                {
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.InterstitialLoadTime = System.currentTimeMillis();
                    // LoadTime is in milliseconds from the request. For example, a request at 1000
                    // and a load at 2500 give 1500.
                    param.put("LoadTime", ""+(sInstance.InterstitialLoadTime - sInstance.InterstitialRequestTime));
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL=action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onInterstitialAdLoaded(param);
                    // A successful load resets MediationManager's interstitial retry state.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG +" Interstitial ACTION_LOADED");
                    break;
                }

                case ACTION_STARTED:
                {
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onInterstitialAdShown(param);
                    MyLog(TAG +" Interstitial ACTION_STARTED");
                    break;
                }

                case ACTION_CLICKED:
                {
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.onInterstitialAdClicked(param);
                    MyLog(TAG +" Interstitial ACTION_CLICKED");
                    break;
                }

                case ACTION_CLOSED:
                {
                    sInstance.STATUS_INTERSTITIAL=action;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onInterstitialAdClosed(param);
                    MyLog(TAG +" Interstitial ACTION_CLOSED");
                    break;
                }

                case ACTION_ERROR:
                {
                    // The fallback is requested before this network's status and timer are
                    // updated.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    sInstance.stopLoadTimeInterstitial();
                    // On an error, LoadTime comes from loadTimeInterstitial, which measures from
                    // the last start.
                    param.put("LoadTime", ""+sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL=action;
                    param.put("Action", "Fail To Load");
                    param.put("Error_Msg", "ADS_ERROR "+err_str);
                    sInstance.adsCallback.onFailedToLoadInterstitialAd(param);
                    MyLog(TAG +" Interstitial ACTION_ERROR " + err_str);
                    break;
                }

                case ACTION_SHOW_INTERSTITIAL:
                {
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowInterstitialAd(param);
                    MyLog(TAG +" Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                }

                // No Action key is added, so the funnel receives only the network and the type.
                // This case runs when cacheAds() finds a TimeOut status.
                case ACTION_REQUEST_TIME_OUT:
                {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    break;
                }

                // These actions, like RESPONSE for video, only add an Action key and reach the
                // funnel log. No app callback runs.
                case ACTION_INTERSTITIAL_ALREADY_LOADED:
                {
                    param.put("Action", "Already Loaded");
                    break;
                }

                case ACTION_INTERSTITIAL_REQUEST_BLOCKED:
                {
                    param.put("Action", "Request Blocked");
                    break;
                }
            }
        } else if(type == TYPE_VIDEO)
        {
            // Video events need only a video callback. They do not depend on ads_enable.
            if(sInstance.videoCallback == null)
                return;

            param.put("Ad type", "Video");

            switch(action)
            {

                case ACTION_REQUESTED:
                {
                    sInstance.STATUS_VIDEO=action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onVideoAdRequestSend(param);
                    MyLog(TAG +" Rewarded Video ACTION_REQUESTED");
                    break;
                }

                case ACTION_LOADED:
                {
                    sInstance.stopLoadTimeVideo();
                    sInstance.VideoLoadTime = System.currentTimeMillis();
                    // LoadTime is in milliseconds from VideoRequestTime, which cacheVideo() sets.
                    param.put("LoadTime", ""+(sInstance.VideoLoadTime - sInstance.VideoRequestTime));
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO=action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onAdReady(param);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG +" Video ACTION_LOADED");
                    break;
                }

                case ACTION_STARTED:
                {
                    param.put("Action", "Started");
                    sInstance.videoCallback.onVideoAdStarted(param);
                    MyLog(TAG +" Video ACTION_STARTED");
                    break;
                }

                case ACTION_CLICKED:
                {
                    param.put("Action", "Clicked");
                    sInstance.videoCallback.onVideoAdClicked(param);
                    MyLog(TAG +" Video ACTION_CLICKED");
                    break;
                }

                case ACTION_CLOSED:
                {
                    sInstance.STATUS_VIDEO=action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onVideoPlayerClosed(param);
                    MyLog(TAG +" Rewarded Video ACTION_CLOSED");
                    break;
                }

                case ACTION_ERROR:
                {
                    sInstance.stopLoadTimeVideo();
                    // For example, a request at 1000 and an error at 4000 give 3000. If no request
                    // is being timed, the previous value is sent.
                    param.put("LoadTime", ""+sInstance.loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO=action;
                    param.put("Action", "Fail to Load");
                    param.put("Error_Msg", "ERROR_VIDEO "+err_str);
                    sInstance.videoCallback.onVideoAdError(param);
                    MyLog(TAG +" Video ACTION_ERROR " + err_str);
                    break;
                }

                case ACTION_GRATIFY:
                {
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onVideoAdFinished(param);
                    MyLog(TAG +" Rewarded Video ACTION_GRATIFY");
                    break;
                }

                case ACTION_SHOW_VIDEO:
                {
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowVideo(param);
                    MyLog(TAG +" Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                }

                case ACTION_REQUEST_TIME_OUT:
                {
                    // Asks MediationManager for the next video priority each time cacheVideo()
                    // finds a TimeOut status.
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
                    break;
                }

                case ACTION_RESPONSE_REC:
                {
                    param.put("Action", "RESPONSE");
                    break;
                }

                case ACTION_VIDEO_ALREADY_LOADED:
                {
                    param.put("Action", "Already Loaded");
                    break;
                }

                case ACTION_VIDEO_REQUEST_BLOCKED:
                {
                    param.put("Action", "Request Blocked");
                    break;
                }
            }
        }

        // The same map object that was just given to the app callback is logged.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
