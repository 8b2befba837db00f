/*
 * Wraps the InMobi SDK as one network in a mediated ad chain, loading and showing one rewarded
 * video and one interstitial. Configuration calls (enable, setKey, setPriorities, setTimeOut,
 * setWeightageCount) must come before init, which builds both InMobiInterstitial objects with
 * their listeners and, outside sequential mediation, starts loading at once. Loads go through
 * cacheVideo or cacheAds, which start a timeout thread. SDK listener events and timeouts are
 * funnelled into sendCallBack, which records the request state, forwards to the game's callback,
 * logs a funnel event and asks MediationManager to try the next priority on failure. Most state is
 * read and written through the static sInstance, so calls assume getInstance() has created it.
 */
package in.co.cc.nsdk.ad.inmobi;

import android.app.Activity;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

public class InMobiManager {

    /**
     * Shared instance used by nearly every method and listener in place of this; it stays null
     * until getInstance runs.
     */
    private static InMobiManager sInstance;

    public InMobiManager() {
    }

    public static InMobiManager getInstance() {
        if (sInstance == null) {
            sInstance = new InMobiManager();
        }
        return sInstance;
    }

    private String TAG = "InMobi";
    /**
     * Last load or display failure text built by the listeners and passed to sendCallBack as the
     * error string.
     */
    private String ERROR_STR_ADS = null, ERROR_STR_VIDEO = null;
    private Activity mContext;
    private InMobiAdsCallback adsCallback;
    private InMobiVideoCallback videoCallback;

    /**
     * This network's position in the mediation order, -1 until setPriorities runs. On failure or
     * timeout the code asks MediationManager for the position plus one.
     */
    private int video_priority = -1, ads_priority = -1;
    private boolean ads_enable = false;

    /**
     * real_* keep the configured count; the other two drop by one on each successful load. In
     * weighted sequential mode a dismissal reloads InMobi while its counter is above 0, else moves
     * to the next priority. With a weightage of 2, the first load leaves 1 (reload InMobi) and the
     * second leaves 0 (next network).
     */
    public int video_weightage_counter = 1, ads_weightage_counter = 1, real_video_weightage_counter = 1, real_ads_weightage_counter = 1;

    /**
     * key is the account id given to InMobiSdk.init, and a non-null key is all isEnabled checks;
     * video_key and interstitial_key are parsed as long placement ids in init.
     */
    private String key = null, key2 = null, video_key = null, interstitial_key = null;
    /**
     * The two availability flags are set true only by onAdLoadSucceeded and cleared on failure,
     * display or reward. The availability checks require them together with the SDK's own isReady.
     */
    private boolean skippable = false, debug = false, sdk_debug = false, isInMobiAdFinished = false, isInMobiVidAvailable = false,
            isInMobiAdsAvailable = false;

    /**
     * One timeout thread per ad type; each new request replaces the reference, so stop*Timer only
     * reaches the latest thread.
     */
    private RequestTimeoutThread rtt_interstitial = null, rtt_video = null;

    /**
     * Limits in ticks of RequestTimeoutThread, compared with the tick count that onTick stores in
     * interstitial_time and video_time.
     */
    private int TIME_OUT_INTERSTITIAL = 10, TIME_OUT_VIDEO = 20;
    /**
     * loadTime* and requestTime* are measured by the setLoadTime/stopLoadTime pairs; *RequestTime
     * and *LoadTime give the LoadTime reported on a successful load.
     */
    private int loadTimeVideo = 0;
    private long VideoRequestTime = 0, VideoLoadTime = 0, requestTimeVideo = 0, requestTimeInterstitial = 0 ;
    private int loadTimeInterstitial = 0;
    private long InterstitialRequestTime = 0, InterstitialLoadTime = 0;

    /**
     * STATUS_* hold the last recorded ACTION_* for each type, -1 before any request; cacheVideo
     * and cacheAds read them to block a second request while one is pending or after a timeout.
     */
    public int interstitial_time = 0, video_time = 0, STATUS_INTERSTITIAL = -1, STATUS_VIDEO = -1;

    // Ad types and the actions reported through sendCallBack; also used as request states
    private final int
            TYPE_INTERSTITIAL = 0,
            TYPE_VIDEO = 1,
            ACTION_REQUESTED = 0,
            ACTION_LOADED = 1,
            ACTION_STARTED = 2,
            ACTION_CLICKED = 3,
            ACTION_CLOSED = 4,
            ACTION_ERROR = 5,
            ACTION_GRATIFY = 6,
            ACTION_SHOW_VIDEO = 7,
            ACTION_SHOW_INTERSTITIAL = 8,
            ACTION_REQUEST_TIME_OUT = 9,
            ACTION_RESPONSE_REC = 10,
            ACTION_INTERSTITIAL_ALREADY_LOADED = 11,
            ACTION_INTERSTITIAL_REQUEST_BLOCKED = 12,
            ACTION_VIDEO_ALREADY_LOADED = 13,
            ACTION_VIDEO_REQUEST_BLOCKED = 14,
            ACTION_FILL = 15,
            ACTION_FAIL_RENDER = 16,
            ACTION_EXIT = 17;

    private InMobiInterstitial interstitialAd;
    /**
     * Rewarded video object; like interstitialAd it is built in init with the matching listener,
     * which must exist first because the constructor takes it.
     */
    private InMobiInterstitial mRewaredVideo;

    private InMobiInterstitial.InterstitialAdListener2 mRVListener;
    private InMobiInterstitial.InterstitialAdListener2 mInterstitialAdListener;

    private int AD_TYPE = TYPE_VIDEO;

    public boolean init(Activity context, InMobiVideoCallback callbackForVideo,InMobiAdsCallback callbackForInterstitial){
        // Fails when there is no Activity or when enable() was never called or disable() cleared
        // the key.
        if ( context== null || !isEnabled() ){
            MyLog("InMobiManager Init failed");
            return false;
        }

        MyLog("InMobiManager INIT *****************************");

        try {
            this.mContext = context;
            sInstance.videoCallback = callbackForVideo;
            sInstance.adsCallback = callbackForInterstitial;

            // The account key from enable() initialises the SDK before any ad object is created.
            InMobiSdk.init(mContext,key);
            if (sInstance.debug)
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

            // The video listener must be built before the next line, which passes it to the
            // constructor.
            setCallbackVideo();

            // A missing or non-numeric video key makes parseLong throw; the catch below then
            // returns false after the SDK was already initialised.
            sInstance.mRewaredVideo = new InMobiInterstitial(sInstance.mContext, Long.parseLong(sInstance.video_key), mRVListener);

            // Outside sequential mediation every network loads at once; in sequential mode
            // MediationManager calls cacheVideo when this network's turn comes.
            if(!MediationManager.getInstance().isSequential())
                sInstance.cacheVideo();

            // Availability starts false; only the load-success listener turns it true.
            sInstance.isInMobiVidAvailable = false;

            // The interstitial is built only when setPriorities enabled ads; otherwise
            // interstitialAd stays null and cacheAds and showAd do nothing.
            if(isAdsEnable()) {
                setAdsCallback();
                sInstance.interstitialAd = new InMobiInterstitial(sInstance.mContext, Long.parseLong(sInstance.interstitial_key), mInterstitialAdListener);

                if(!MediationManager.getInstance().isSequential())
                    sInstance.cacheAds();

                sInstance.isInMobiAdsAvailable = false;

                MyLog("*********************************************************************key " + sInstance.key);
            }

            // With debug on, SDK logging stays at DEBUG only for the setup calls above and is
            // switched off before returning.
            if (sInstance.debug)
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each timer reads its limit when it starts, so new values apply from the next request.
     */
    public void setTimeOut(int timeOutInterstitial, int timeOutVid){
        sInstance.TIME_OUT_INTERSTITIAL = timeOutInterstitial;
        sInstance.TIME_OUT_VIDEO = timeOutVid;
    }

    /**
     * Sets the configured counts and the working counters together, so the countdown restarts at
     * the new values.
     */
    public void setWeightageCount(int vWeightage, int aWeightage){
        sInstance.real_video_weightage_counter = vWeightage;
        sInstance.real_ads_weightage_counter = aWeightage;

        sInstance.video_weightage_counter = vWeightage;
        sInstance.ads_weightage_counter = aWeightage;
    }

    /**
     * The reset methods restore a working counter to its configured value once its quota is spent.
     */
    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Starts timing a video request; stopLoadTimeVideo turns the start time into the elapsed
     * milliseconds.
     */
    private void setLoadTimeVideo(){
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo(){
        // Without a timed request (answered already, or none made) the last load time stays.
        if (sInstance.requestTimeVideo != 0)
            sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial(){
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Measures from the last setLoadTimeInterstitial; unlike the video version, the start time is
     * not cleared, so a second call measures from the same start.
     */
    private void stopLoadTimeInterstitial(){
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * A new RequestTimeoutThread with step 1 and limit TIME_OUT_VIDEO; onTick mirrors the tick
     * count into video_time and onFinish checks whether the request is still pending.
     */
    private void startVideoTimer() {
        sInstance.video_time=0;
        sInstance.rtt_video = new RequestTimeoutThread();
        sInstance.rtt_video.init(TAG+"Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver()
        {

            @Override
            public void onTick(int current) {
                sInstance.video_time = current;
            }

            @Override
            public void onFinish() {
                // Request still pending after the timeout: move on to the next network. The lock
                // of sendCallBack keeps a load from landing between the check and the write.
                synchronized (sInstance) {
                    // With TIME_OUT_VIDEO 20 and no answer by tick 20, the status is still
                    // ACTION_REQUESTED, so the next priority is asked for and the status becomes
                    // ACTION_REQUEST_TIME_OUT.
                    if(sInstance.video_time>=sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == ACTION_REQUESTED){
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
                        sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
                    }
                }
            }
        });
        sInstance.rtt_video.start();
    }
    /**
     * Resetting video_time to 0 also makes a late onFinish fail its tick check, as long as the
     * limit is above 0.
     */
    private void stopVideoTimer() {
        sInstance.video_time=0;
        if(sInstance.rtt_video!=null){
            sInstance.rtt_video.destroy();
        }
    }

    /**
     * Same scheme as the video timer, counting up to TIME_OUT_INTERSTITIAL.
     */
    private void startInterstitialTimer() {
        sInstance.interstitial_time=0;
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG+"Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver()
        {

            @Override
            public void onTick(int current) {
                sInstance.interstitial_time = current;
            }

            @Override
            public void onFinish() {
                // Request still pending after the timeout: move on to the next network. The lock
                // of sendCallBack keeps a load from landing between the check and the write.
                synchronized (sInstance) {
                    if(sInstance.interstitial_time>=sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED){
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                        sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
                    }
                }
            }
        });
        sInstance.rtt_interstitial.start();
    }
    private void stopInterstitialTimer() {
        sInstance.interstitial_time=0;
        if(sInstance.rtt_interstitial!=null){
            sInstance.rtt_interstitial.destroy();
        }
    }

    public void cacheVideo() {
        if (!isEnabled()) {
            NLog.e("InMobiManager not initialised");
            return;
        }

        MyLog("cacheVideo InMobi");

        // After a timeout InMobi is not reloaded; reporting the timeout again makes sendCallBack
        // ask for the next priority. This lasts until a late SDK result writes ACTION_LOADED or
        // ACTION_ERROR into the status.
        if (sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
            return;
        } else if (sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
            return;
        }

        // An ad that is ready already needs no request: the status is marked loaded and any
        // running timer stopped.
        if (sInstance.isVideoAvailable()) {
            sInstance.STATUS_VIDEO = ACTION_LOADED;
            sInstance.stopVideoTimer();
            return;
        }

        sInstance.mRewaredVideo.load();
        // sendCallBack sets STATUS_VIDEO to ACTION_REQUESTED only when a video callback was given;
        // without one the pending-request guard above never trips.
        sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);

        // The request time feeds the LoadTime reported on success, the timer starts the timeout,
        // and setLoadTimeVideo starts the failure-time measure.
        sInstance.VideoRequestTime = System.currentTimeMillis();
        sInstance.cacheNextVideo();
        sInstance.setLoadTimeVideo();
    }

    public void cacheAds() {
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("InMobiManager not initialised");
            return;
        }

        MyLog("cacheAds InMobi");

        // Does nothing when init never built the interstitial, for example with ads disabled or a
        // failed setup.
        if (sInstance.interstitialAd != null) {

            if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
                return;
            } else if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) {
                return;
            }

            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
                return;
            }

            // Same order as cacheVideo: load, record the request time, report ACTION_REQUESTED,
            // then start the timeout and the load-time measure.
            sInstance.interstitialAd.load();
            sInstance.InterstitialRequestTime = System.currentTimeMillis();
            sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);

            sInstance.cacheNextAds();
            sInstance.setLoadTimeInterstitial();
        }
    }

    /**
     * Only starts the interstitial timeout thread; the load itself was issued by cacheAds.
     */
    private void cacheNextAds(){
        sInstance.startInterstitialTimer();
    }

    /**
     * Only starts the video timeout thread; the load itself was issued by cacheVideo.
     */
    private void cacheNextVideo(){
        sInstance.startVideoTimer();
    }

    /**
     * Maps each SDK interstitial event to an ACTION_* sent through sendCallBack. Load failure goes
     * out as ACTION_ERROR, whose branch in sendCallBack asks MediationManager for the next
     * priority.
     */
    private void setAdsCallback() {

        sInstance.mInterstitialAdListener = new InMobiInterstitial.InterstitialAdListener2() {

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                sInstance.isInMobiAdsAvailable = false;
                ERROR_STR_ADS = "onAdLoadFailed "+inMobiAdRequestStatus.getMessage();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR,ERROR_STR_ADS);
                MyLog("onAdLoadFailed "+inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_FILL);
                MyLog("onAdReceived");
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                sInstance.isInMobiAdsAvailable = true;
                // Each successful load uses one unit of the weightage quota checked in
                // onAdDismissed.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
                MyLog("onAdLoadSucceeded");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                MyLog("onAdRewardActionCompleted");
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_FAIL_RENDER);
                MyLog("onAdDisplayFailed");
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                MyLog("onAdWillDisplay");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                // Cleared on display so isAdReady does not offer an ad that has already been
                // shown.
                sInstance.isInMobiAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
                MyLog("onAdDisplayed");
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
                MyLog("onAdInteraction");
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                MyLog("onAdDismissed");
                sInstance.isInMobiAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

                // Picks what loads after a dismissal: in parallel mode InMobi again; in sequential
                // weighted mode InMobi while its quota lasts, else the next priority; with
                // cache-from-top priority 0; otherwise InMobi again. Example: weightage 3, third
                // load leaves 0, so the next priority loads.
                if (!MediationManager.getInstance().isSequential())
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                else {
                    if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                        if (sInstance.ads_weightage_counter > 0)
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        else
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    } else if (MediationManager.getInstance().isCacheFromTop()) {
                        MediationManager.getInstance().cacheAds(0);
                    } else {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                }
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                MyLog("onUserLeftApplication");
                sendCallBack(TYPE_INTERSTITIAL, ACTION_EXIT);
            }
        };
    }

    /**
     * Same mapping for the rewarded video; unlike the interstitial listener it also hands the
     * chain to the next priority from its own failure handlers.
     */
    private void setCallbackVideo() {

        sInstance.mRVListener = new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                sInstance.isInMobiVidAvailable = false;
                ERROR_STR_VIDEO = "onAdLoadFailed "+inMobiAdRequestStatus.getMessage();
                sendCallBack(TYPE_VIDEO, ACTION_ERROR,ERROR_STR_VIDEO);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("onAdLoadFailed "+inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                sendCallBack(TYPE_VIDEO, ACTION_FILL);
                MyLog("onAdReceived");
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                isInMobiVidAvailable = true;
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
                MyLog("onAdLoadSucceeded");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                // A completed reward uses up the ad, so availability is cleared and the game is
                // told to grant the reward.
                sInstance.isInMobiVidAvailable = false;
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                MyLog("onAdRewardActionCompleted");
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                sInstance.isInMobiVidAvailable = false;
                ERROR_STR_VIDEO = "onAdDisplayFailed";
                sendCallBack(TYPE_VIDEO, ACTION_FAIL_RENDER);
                // sendCallBack's ACTION_FAIL_RENDER branch asks for no new load, so this call is
                // what moves mediation on after a failed display.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("onAdDisplayFailed");
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                MyLog("onAdWillDisplay");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                sInstance.isInMobiVidAvailable = false;
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
                MyLog("onAdDisplayed");
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
                MyLog("onAdInteraction");
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                MyLog("onAdDismissed");
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);

                // Same selection as the interstitial dismissal, using the video weightage setting
                // and counter.
                if (!MediationManager.getInstance().isSequential())
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                        if (sInstance.video_weightage_counter > 0)
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        else
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    } else if (MediationManager.getInstance().isCacheFromTop()) {
                        MediationManager.getInstance().cacheVideo(0);
                    } else {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    }
                }
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                MyLog("onUserLeftApplication");
                sendCallBack(TYPE_VIDEO, ACTION_EXIT);
            }
        };
    }

    public boolean isAdReady() {

        if (!isEnabled() || !isAdsEnable()) {
            MyLog("InMobiManager not initialised");
            return false;
        }

        // Both the local flag and the SDK's isReady must agree before an interstitial counts as
        // ready.
        if (sInstance.isInMobiAdsAvailable && sInstance.interstitialAd.isReady())
            return true;

        return false;
    }

    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("InMobiManager not initialised");
            return;
        }

        if (sInstance.interstitialAd == null)
            return;

        // show() must run on the UI thread; the show callback and funnel event below are sent
        // right away, before it runs and without checking readiness.
        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.interstitialAd.show();
            }
        });
        sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
        // Reports to the funnel which priority slot served the ad, with the priority passed as a
        // string.
        AdsFunnel.getInstance().adShownOnPriority("inmobi", "" + sInstance.getAdsPriority(), TYPE_INTERSTITIAL);
    }

    public boolean isVideoAvailable() {

        if (!isEnabled()) {
            MyLog("InMobiManager not initialised");
            return false;
        }

        // A missing Activity or video object, as after a failed init, counts as not available.
        if( mContext == null || sInstance.mRewaredVideo == null) {
            MyLog("InMobiManager ToShow failed");
            return false;
        }

        if (sInstance.isInMobiVidAvailable && sInstance.mRewaredVideo.isReady())
            return true;

        return false;
    }

    public void showVideo() {

        if (!isEnabled()) {
            MyLog("InMobiManager not initialised");
            return;
        }

        if (sInstance.mRewaredVideo == null) {
            return;
        }

        // Same UI-thread show and immediate reporting as showAd.
        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mRewaredVideo.show();
            }
        });
        sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
        AdsFunnel.getInstance().adShownOnPriority("inmobi", "" + sInstance.getVideoPriority(), TYPE_VIDEO);
    }

    /**
     * propID becomes the key that enables the manager and is passed to the SDK; test_mode is not
     * stored.
     */
    public void enable(String propID, String appID, boolean isDebug, boolean sdk_debug, boolean test_mode){
        this.key = propID;
        this.key2 = appID;
        this.debug = isDebug;
        this.sdk_debug = sdk_debug;
    }

    public void setKey(String vkey, String ikey){
        this.video_key = vkey;
        this.interstitial_key = ikey;
    }

    /**
     * Clearing the key makes isEnabled false, so init, the cache, show and availability methods
     * stop early; objects already built stay in place.
     */
    public void disable(){
        this.key = null;
    }

    /**
     * ad_enable decides whether init builds an interstitial and whether interstitial events reach
     * the game.
     */
    public void setPriorities(int video, int ads, boolean ad_enable){
        this.video_priority = video;
        this.ads_priority = ads;
        this.ads_enable = ad_enable;
    }

    public void setSkippable(boolean skip){
        this.skippable = skip;
    }
    private boolean getSkippable(){
        return skippable;
    }

    public int getVideoPriority(){
        return video_priority;
    }
    public int getAdsPriority(){
        return ads_priority;
    }
    public void setVideoPriority(int priority){
        video_priority = priority;
    }
    public void setAdsPriority(int priority){
        ads_priority = priority;
    }

    public boolean isAdsEnable(){
        return ads_enable;
    }

    /**
     * True once a key is set, even when init has not run or failed.
     */
    public boolean isEnabled(){
        return key != null;
    }


    /**
     * Logs at error level, and only when enable() turned sdk_debug on.
     */
    private void MyLog(String msg) {
        if(sdk_debug){
            Log.e(TAG,msg);
        }
    }


    /**
     * The lifecycle hooks only check that the manager is enabled; they pass nothing to the SDK.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("InMobi not initialised");
            return;
        }

    }

    public void onPause() {

        if (!isEnabled()){
            MyLog("InMobi not initialised");
            return;
        }

    }

    public void onDestroy() {
        if (!isEnabled()){
            MyLog("InMobi not initialised");
            return;
        }

    }

    /**
     * One map reused for every event and cleared at the start of each call, so a callback that
     * keeps the reference sees later events' values.
     */
    HashMap<String,String> param = null;

    /**
     * Events without an error message pass null as the error text.
     */
    private void sendCallBack(final int ad_type, final int action) {
        sendCallBack(ad_type,action,null);
    }

    /**
     * Synchronized on the instance, the lock the timeout threads take in onFinish. Adds the
     * network name, then the ad type and an action label, updates STATUS_* for requested, loaded,
     * error and closed, calls the matching game callback and ends with one funnel event.
     */
    private synchronized void sendCallBack(final int ad_type, final int action, String error_str) {
        if(param==null)
            param = new HashMap<>();

        param.clear();
        param.put("Ad Network",TAG);
        switch (ad_type) {
            case TYPE_INTERSTITIAL: {

                // The interstitial branch returns early when there is no callback or ads are
                // disabled. An early return also skips the funnel event below.
                if(sInstance.adsCallback==null || !isAdsEnable())
                    return;

                param.put("Ad type","Interstitial");
                switch (action) {

                    case ACTION_REQUESTED:
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Requested");
                        sInstance.adsCallback.onInterstitialAdRequestSend(param);
                        MyLog(TAG+" Interstitial ACTION_REQUESTED");
                        break;
                    case ACTION_LOADED:
                        // LoadTime is now minus InterstitialRequestTime: requested at 1000 ms and
                        // loaded at 3500 ms gives "2500".
                        sInstance.stopLoadTimeInterstitial();

                        sInstance.InterstitialLoadTime = System.currentTimeMillis();
                        param.put("LoadTime",""+(sInstance.InterstitialLoadTime-sInstance.InterstitialRequestTime));
                        sInstance.stopInterstitialTimer();
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Loaded");
                        sInstance.adsCallback.onAdLoadSucceeded(param);
                        // A successful load resets MediationManager's interstitial retry count.
                        MediationManager.getInstance().resetRetryInterstitial();
                        MyLog(TAG+" Interstitial ACTION_LOADED");
                        break;
                    case ACTION_ERROR:
                        // The chain moves to the next priority before the failure reaches the
                        // game.
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        sInstance.stopLoadTimeInterstitial();
                        // Failures report the measured loadTimeInterstitial rather than the
                        // request-to-now difference used on success.
                        param.put("LoadTime",""+sInstance.loadTimeInterstitial);
                        sInstance.stopInterstitialTimer();
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Fail To Load");
                        param.put("Error_Msg","ADS_ERROR "+error_str);
                        sInstance.adsCallback.onAdLoadFailed(param);
                        MyLog(TAG+" Interstitial ACTION_ERROR "+error_str);
                        break;
                    case ACTION_STARTED:
                        param.put("Action", "Opened");
                        sInstance.adsCallback.onAdDisplayed(param);
                        MyLog(TAG+" Interstitial ACTION_STARTED");
                        break;
                    case ACTION_CLICKED:
                        param.put("Action", "Clicked");
                        sInstance.adsCallback.onAdInteraction(param);
                        MyLog(TAG+" Interstitial ACTION_CLICKED");
                        break;
                    case ACTION_CLOSED:
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Closed");
                        sInstance.adsCallback.onAdDismissed(param);
                        MyLog(TAG+" Interstitial ACTION_CLOSED");
                        break;
                    case ACTION_EXIT:
                        param.put("Action", "App Exit");
                        sInstance.adsCallback.onUserLeftApplication(param);
                        break;
                    case ACTION_SHOW_INTERSTITIAL:
                        param.put("Action", "ShowAd");
                        sInstance.adsCallback.onShowInterstitialAd(param);
                        MyLog(TAG+" Interstitial ACTION_SHOW_INTERSTITIAL");
                        break;
                    // A timeout only asks for the next priority; the game gets no callback, and
                    // the funnel event carries no Action.
                    case ACTION_REQUEST_TIME_OUT:
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                        break;
                    // These actions reach only the funnel event, with no game callback.
                    case ACTION_INTERSTITIAL_ALREADY_LOADED:
                        param.put("Action", "Already Loaded");
                        break;
                    case ACTION_INTERSTITIAL_REQUEST_BLOCKED:
                        param.put("Action", "Request Blocked");
                        break;

                    case ACTION_FILL:
                        param.put("Action", "Fill");
                        sInstance.adsCallback.onAdReceived(param);
                        break;
                    case ACTION_FAIL_RENDER:
                        param.put("Action", "FAIL To Render");
                        sInstance.adsCallback.onAdDisplayFailed(param);
                        break;


                }
                break;
            }
            case TYPE_VIDEO: {

                // Unlike the interstitial branch, video events need only a video callback, not ads
                // being enabled.
                if(sInstance.videoCallback==null)
                    return;

                param.put("Ad type","Video");
                switch (action) {
                    case ACTION_REQUESTED:
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Requested");
                        sInstance.videoCallback.onVideoAdRequestSend(param);
                        MyLog(TAG+" Rewarded Video ACTION_REQUESTED");
                        break;
                    case ACTION_LOADED:
                        // stopLoadTimeVideo also clears the request start, so a later failure
                        // report keeps this load time.
                        sInstance.stopLoadTimeVideo();
                        sInstance.VideoLoadTime = System.currentTimeMillis();
                        // Same arithmetic as the interstitial: LoadTime is now minus
                        // VideoRequestTime.
                        param.put("LoadTime",""+(sInstance.VideoLoadTime-sInstance.VideoRequestTime));
                        sInstance.stopVideoTimer();
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Loaded");
                        sInstance.videoCallback.onVideoLoadSucceeded(param);
                        MediationManager.getInstance().resetRetryVideo();
                        MyLog(TAG+" Video ACTION_LOADED");
                        break;
                    case ACTION_ERROR:
                        // As with interstitials, the next priority is asked for before the failure
                        // reaches the game.
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        sInstance.stopLoadTimeVideo();
                        // loadTimeVideo was just computed by stopLoadTimeVideo if a timed request
                        // was outstanding, otherwise it keeps the last value.
                        param.put("LoadTime",""+sInstance.loadTimeVideo);
                        sInstance.stopVideoTimer();
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Fail to Load");
                        param.put("Error_Msg","ERROR_VIDEO "+error_str);
                        sInstance.videoCallback.onVideoLoadFailed(param);
                        MyLog(TAG+" Video ACTION_ERROR "+error_str);
                        break;
                    case ACTION_STARTED:
                        param.put("Action", "Started");
                        sInstance.videoCallback.onVideoDisplayed(param);
                        MyLog(TAG+" Video ACTION_STARTED");
                        break;
                    case ACTION_CLICKED:
                        param.put("Action", "Clicked");
                        sInstance.videoCallback.onVideoInteraction(param);
                        MyLog(TAG+" Video ACTION_CLICKED");
                        break;
                    case ACTION_CLOSED:
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Closed");
                        sInstance.videoCallback.onVideoDismissed(param);
                        MyLog(TAG+" Rewarded Video ACTION_CLOSED");
                        break;
                    case ACTION_GRATIFY:
                        param.put("Action", "Gratified");
                        sInstance.videoCallback.onVideoRewardActionCompleted(param);
                        MyLog(TAG+" Rewarded Video ACTION_GRATIFY");
                        break;
                    // The video callback has no exit, fill or render-failure method; these go to
                    // the interstitial callback when the game gave one.
                    case ACTION_EXIT:
                        param.put("Action", "App Exit");
                        if (sInstance.adsCallback != null)
                            sInstance.adsCallback.onUserLeftApplication(param);
                        break;
                    case ACTION_SHOW_VIDEO:
                        param.put("Action", "ShowVideo");
                        sInstance.videoCallback.onShowVideo(param);
                        MyLog(TAG+" Rewarded Video ACTION_SHOW_VIDEO");
                        break;
                    // A timeout only hands the chain to the next priority; the game gets no
                    // callback.
                    case ACTION_REQUEST_TIME_OUT:
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        break;
                    // These actions only set a label for the funnel event.
                    case ACTION_RESPONSE_REC:
                        param.put("Action", "RESPONSE");
                        break;
                    case ACTION_VIDEO_ALREADY_LOADED:
                        param.put("Action", "Already Loaded");
                        break;
                    case ACTION_VIDEO_REQUEST_BLOCKED:
                        param.put("Action", "Request Blocked");
                        break;
                    case ACTION_FILL:
                        param.put("Action", "Fill");
                        if (sInstance.adsCallback != null)
                            sInstance.adsCallback.onAdReceived(param);
                        break;
                    case ACTION_FAIL_RENDER:
                        param.put("Action", "FAIL To Render");
                        if (sInstance.adsCallback != null)
                            sInstance.adsCallback.onAdDisplayFailed(param);
                        break;
                }
                break;
            }
        }

        // Logged for every event that passes the early returns, with the network, ad type and, for
        // handled actions, the action label.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
