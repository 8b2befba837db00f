/*
 * Wraps the Zapr video and interstitial SDK as one ad network in a mediation chain, kept in one
 * shared instance. Callers configure it with enable, setPriorities and optionally setSkippable,
 * then call init, which builds both SDK ad objects on the main thread and attaches listeners.
 * cacheVideo and cacheAds post a load request, start a timeout thread and record progress in
 * STATUS_VIDEO and STATUS_INTERSTITIAL. SDK listener events, timer expiry and show calls all pass
 * through sendCallBack, which updates that status, notifies the UI callbacks and logs an analytics
 * event. On error, timeout or close, the next load is handed back to MediationManager at this
 * network's priority or at priority plus one, so the next network is tried.
 */
package in.co.cc.nsdk.ad.zapr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.redbricklane.zapr.bannersdk.ZaprInterstitialAd;
import com.redbricklane.zapr.bannersdk.ZaprInterstitialAdEventListener;
import com.redbricklane.zapr.basesdk.AdStatusListener;
import com.redbricklane.zapr.basesdk.Log;
import com.redbricklane.zapr.videosdk.ZaprVideoAd;
import com.redbricklane.zapr.videosdk.ZaprVideoAdEventListener;
import com.redbricklane.zapr.videosdk.net.VideoAdResponse;
import com.redbricklane.zaprSdkBase.Zapr;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Most members read and write state through sInstance rather than this, so the instance from
 * getInstance is the one to use; init dereferences sInstance and needs getInstance to have run
 * first.
 */
public class ZaprAdsManager
{
    private static ZaprAdsManager sInstance = null;
    private String TAG = "Zapr";

    private String ERROR_STR_ADS = null;
    private String ERROR_STR_VIDEO = null;

    private Activity mContext;

    private ZaprInterstitialAdEventListener iZaprInterstitialAdEventListener;
    private ZaprVideoAdEventListener iZaprVideoAdEventListener;

    private ZaprVideoCallback videoCallback = null;
    private ZaprAdsCallback adsCallback = null;

    /**
     * Stays -1 until setPriorities or a setter runs; the value plus one is what gets passed to
     * MediationManager to move on to the next network.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    /**
     * Gates creation of the interstitial object in init and every public interstitial method,
     * which return early while it is false.
     */
    private boolean ads_enable = false;
    /**
     * Working counters drop by one on each successful load; in weightage mode a close reloads at
     * the same priority while the counter is above zero, otherwise at priority plus one. The real_
     * fields keep the configured counts that the reset methods restore.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;


    /**
     * Interstitial ad unit id, and also the enabled flag: isEnabled only checks that it is
     * non-null, so disable works by clearing it.
     */
    private String key = null;
    /**
     * Video ad unit id; only key is checked for enablement, so this may still be null.
     */
    private String key2 = null;
    private boolean skippable = false;

    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * Read by initZaprDataSDK to choose between starting and stopping the data SDK.
     */
    private boolean ZAPR_DATA_SDK_ENABLE = true;

    /**
     * Set when the video plays to the end and read on player close to choose between a reward and
     * a plain close event.
     */
    private boolean isZaprAdFinished = false;
    /**
     * Set true only in the load callbacks and cleared on show, close, response and error; the
     * availability checks also require the SDK's own loaded state.
     */
    private boolean isZaprVidAvailable = false;
    private boolean isZaprAdsAvailable = false;

    /**
     * Timeout threads, replaced by a new thread on each timer start; the timeouts are in seconds
     * and compared against the tick count.
     */
    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;

    /**
     * Two timings exist: loadTimeVideo is reported on error, while VideoLoadTime minus
     * VideoRequestTime is reported on load.
     */
    private int loadTimeVideo = 0;
    private long VideoRequestTime = 0;
    private long VideoLoadTime = 0;
    private long requestTimeVideo = 0;

    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    private long InterstitialRequestTime = 0;
    private long InterstitialLoadTime = 0;

    /**
     * Elapsed seconds from the running timers' ticks. The STATUS fields hold one of the ACTION
     * codes; -1 means no request has been made yet.
     */
    public int interstitial_time = 0;
    public int video_time = 0;
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    private ZaprVideoAd mZaprVideoAd;
    private ZaprInterstitialAd mZaprInterstitialAd;

    /**
     * Selects the interstitial or video branch in sendCallBack.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * These codes serve both as sendCallBack actions and as values of the STATUS fields;
     * REQUESTED, LOADED, CLOSED, ERROR and REQUEST_TIME_OUT are the ones stored.
     */
    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;
    private final int ACTION_RESPONSE_REC = 10;

    /**
     * Status listener events; sendCallBack only logs these and does not change STATUS.
     */
    private final int ACTION_INTERSTITIAL_ALREADY_LOADED = 11;
    private final int ACTION_INTERSTITIAL_REQUEST_BLOCKED = 12;
    private final int ACTION_VIDEO_ALREADY_LOADED = 13;
    private final int ACTION_VIDEO_REQUEST_BLOCKED = 14;

    private int AD_TYPE = TYPE_VIDEO;


    public ZaprAdsManager()
    {
    }

    /**
     * Creates the instance lazily on first use; the public constructor does not set sInstance.
     */
    public static ZaprAdsManager getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new ZaprAdsManager();
        }

        return sInstance;
    }

    /**
     * To enable Data sharing status
     *
     */
    public void enableZaprDataSDK(boolean ZAPR_DATA_SDK_ENABLE)
    {
        // Takes effect at the next initZaprDataSDK call; enable also overwrites this flag.
        this.ZAPR_DATA_SDK_ENABLE = ZAPR_DATA_SDK_ENABLE;
    }

    /**
     * Initialise Data Sharing SDK
     */
    public void initZaprDataSDK(Activity mContext)
    {
        // disabled, so that the user doesn't get any permission dialog from the Zapr SDK
        Zapr.setRequestForPermissionsEnabled(false);

        // Both branches use the application context rather than the Activity.
        if(ZAPR_DATA_SDK_ENABLE)
        {
            Zapr.start(mContext.getApplicationContext());
        }
        else
        {
            Zapr.killSdk(mContext.getApplicationContext());
        }
    }

    /**
     * Returns true once setup is posted, before it has run, and false for a null context or when
     * enable has not set a key. Setup is skipped when a video object already exists, so a repeat
     * call only replaces mContext. The UI callbacks are stored inside the posted runnable, so
     * events sent before it runs find them null.
     */
    public boolean init(final Activity context, final ZaprVideoCallback vUICallback, final ZaprAdsCallback aUICallback)
    {
        if(context == null || !isEnabled())
        {
            MyLog("ZaprAdsManager Init failed");
            return false;
        }
        MyLog("ZaprAdsManager INIT *****************************");
        try
        {
            // Set synchronously so that the posted setup and later cache and show calls find the
            // Activity.
            this.mContext = context;
            if(sInstance.mZaprVideoAd == null)
            {
                // Builds the SDK objects on the main thread; everything below runs later, after
                // init has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        sInstance.videoCallback = vUICallback;
                        sInstance.adsCallback = aUICallback;
                        initZaprDataSDK(context);
                        // The SDK log level follows debug, while MyLog output follows sdk_debug.
                        if(sInstance.debug)
                            Log.setLogLevel(Log.LOG_LEVEL.verbose);
                        else
                            Log.setLogLevel(Log.LOG_LEVEL.error);
                        sInstance.mZaprVideoAd = new ZaprVideoAd(sInstance.mContext);
                        if(sInstance.debug) sInstance.mZaprVideoAd.setTestModeEnabled(sInstance.debug);
                        sInstance.mZaprVideoAd.setRequestForPermissionsEnabled(false);
                        // Reads skippable at setup, so setSkippable must come before init to
                        // affect this ad object.
                        sInstance.mZaprVideoAd.enableVideoAdCloseButton(getSkippable());
                        // Must run before the next line, which passes the listener field that this
                        // call fills.
                        setCallbackVideo();
                        sInstance.mZaprVideoAd.setZaprVideoAdEventListener(sInstance.iZaprVideoAdEventListener);
                        // set url for video ad server
                        sInstance.mZaprVideoAd.setAdServerUrl("https://asg.zapr.in/zapr");
                        //set the video ad id
                        sInstance.mZaprVideoAd.setAdUnitId(sInstance.key2);
                        sInstance.mZaprVideoAd.setMaxDuration(300);
                        sInstance.mZaprVideoAd.setMinDuration(5);

                        // In non-sequential mode every network starts loading at init; in
                        // sequential mode MediationManager decides when this one is asked.
                        if(!MediationManager.getInstance().isSequential())
                            sInstance.cacheVideo();

                        sInstance.isZaprVidAvailable = false;
                        sInstance.setVideoStatus();

                        // Without ads enabled mZaprInterstitialAd stays null and cacheAds and
                        // showAd return early.
                        if(isAdsEnable())
                        {
                            sInstance.mZaprInterstitialAd = new ZaprInterstitialAd(sInstance.mContext);
                            if(sInstance.debug) sInstance.mZaprInterstitialAd.setTestModeEnabled(sInstance.debug);
                            // disabled, so that the user doesn't get any permission dialog from the Zapr SDK
                            sInstance.mZaprInterstitialAd.setRequestForPermissionsEnabled(false);

                            // Builds the listener field that the next line attaches, so the order
                            // matters.
                            setAdsCallback();
                            sInstance.mZaprInterstitialAd.setInterstitialAdEventListener(sInstance.iZaprInterstitialAdEventListener);
                            //set the Ad unit id
                            sInstance.mZaprInterstitialAd.setAdUnitId(sInstance.key);
                            //set url for ad server
                            sInstance.mZaprInterstitialAd.setAdServerUrl("https://asg.zapr.in/zapr");

                            if(!MediationManager.getInstance().isSequential())
                                sInstance.cacheAds();

                            sInstance.setAdsStatus();
                            sInstance.isZaprAdsAvailable = false;
                        }
                        MyLog("*********************************************************************key "+sInstance.key);
                    }
                });
            }
            return true;
        }
        catch(Exception e)
        {
            // Only exceptions raised before the runnable is posted land here; the posted setup
            // runs later, outside this try.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Values are seconds; the next timer start uses them, and a running timer's expiry check reads
     * the current field.
     */
    public void setTimeOut(int interstitial_timeout_seconds,int videp_timeout_seconds)
    {
        sInstance.TIME_OUT_INTERSTITIAL = interstitial_timeout_seconds;
        sInstance.TIME_OUT_VIDEO = videp_timeout_seconds;
    }

    /**
     * Sets both the configured counts and the working counters. For example, a video weightage of
     * 2 allows two loads before a close moves on to priority plus one.
     */
    public void setWeightageCount(int video_weightage,int ads_weightage)
    {
        sInstance.real_video_weightage_counter = video_weightage;
        sInstance.real_ads_weightage_counter = ads_weightage;

        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Restores the working counter so this network is again preferred on close in weightage mode.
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
     * Clearing loadTimeVideo first means an error before any measurement reports 0.
     */
    private void setLoadTimeVideo()
    {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo()
    {
        // Elapsed milliseconds cast to int, which holds durations up to about 24 days.
        // Without a timed request (answered already, or none made) the last load time stays.
        if (sInstance.requestTimeVideo != 0)
            sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }


    private void setLoadTimeInterstitial()
    {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    private void stopLoadTimeInterstitial()
    {
        // Measures from the last setLoadTimeInterstitial call; unlike the video version it keeps
        // the start time, so each later call measures from that same request.
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Each call creates a new thread; the observer is what hands a stalled request on to the next
     * network.
     */
    private void startVideoTimer()
    {
        sInstance.video_time = 0;

        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG+"Video",1,sInstance.TIME_OUT_VIDEO,new RequestTimeoutObserver()
        {
            @Override
            public void onFinish()
            {
                // A load or error callback before expiry changes STATUS_VIDEO away from REQUESTED,
                // so the hand-off is skipped.
                if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == ACTION_REQUESTED)
                {

                    // For example, with video priority 2 this asks MediationManager to cache the
                    // network at priority 3.
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
                    // While in this state cacheVideo does not reload and only forwards to priority
                    // plus one again, until a late load or error callback changes the status.
                    sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
                }
            }

            @Override
            public void onTick(int seconds)
            {
                sInstance.video_time = seconds;
            }
        });
        sInstance.rtt_video.start();
    }

    /**
     * Destroys the thread but keeps the field, so a later stop call on the same thread is repeated
     * harmlessly as far as this code goes.
     */
    private void stopVideoTimer()
    {
        sInstance.video_time = 0;
        if(sInstance.rtt_video != null)
        {
            sInstance.rtt_video.destroy();
        }
    }

    /**
     * Same flow as startVideoTimer, using the interstitial timeout and status.
     */
    private void startInterstitialTimer()
    {
        sInstance.interstitial_time = 0;

        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG+"Interstitial",1,sInstance.TIME_OUT_INTERSTITIAL,new RequestTimeoutObserver()
        {
            @Override
            public void onFinish()
            {
                // Skipped once a load or error has moved STATUS_INTERSTITIAL off REQUESTED.
                if(sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED)
                {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
                }
            }

            @Override
            public void onTick(int seconds)
            {
                sInstance.interstitial_time = seconds;
            }
        });
        sInstance.rtt_interstitial.start();
    }

    /**
     * Resets the tick count so stale seconds do not carry into the next request.
     */
    private void stopInterstitialTimer()
    {
        sInstance.interstitial_time = 0;
        if(sInstance.rtt_interstitial != null)
        {
            sInstance.rtt_interstitial.destroy();
        }
    }

    /**
     * To cache the Video Ad
     */
    public void cacheVideo()
    {
        if(!isEnabled())
        {
            NLog.e("ZaprAdsManager not initialised");
            return;
        }
        MyLog("cacheVideo Zapr");
        // Null until init's posted setup has run, in which case the call does nothing.
        if(sInstance.mZaprVideoAd != null)
        {
            // A timed-out request is not retried here; the timeout branch of sendCallBack passes
            // the request on to priority plus one.
            if(sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT)
            {
                sendCallBack(TYPE_VIDEO,ACTION_REQUEST_TIME_OUT);
                return;
            }

            // Prevents a second load and a second timer while one request is pending.
            if(sInstance.STATUS_VIDEO == ACTION_REQUESTED) //request is already in process
            {
                return;
            }

            // A loaded video needs no request, so any running timer is stopped and the status is
            // marked loaded without a callback.
            if(sInstance.isVideoAvailable())
            {
                //already loaded, so stop timer
                sInstance.STATUS_VIDEO = ACTION_LOADED;
                sInstance.stopVideoTimer();
            }
            else
            {
                //request and load video
                sInstance.mContext.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        sInstance.mZaprVideoAd.loadAd();
                    }
                });
                // This callback sets STATUS_VIDEO to REQUESTED, which arms both the duplicate
                // guard above and the timer's expiry check.
                sendCallBack(TYPE_VIDEO,ACTION_REQUESTED);
                // Start point for the LoadTime value reported when the video loads.
                sInstance.VideoRequestTime = System.currentTimeMillis();
                // Despite its name this only starts the timeout timer.
                cacheNextVideo();
                sInstance.setLoadTimeVideo();

            }
        }
    }

    /**
     * To cache the Interstitial Ad
     */
    public void cacheAds()
    {

        // Unlike cacheVideo, this also requires interstitials to be enabled.
        if(!isEnabled() || !isAdsEnable())
        {
            NLog.e("ZaprAdsManager not initialised");
            return;
        }
        MyLog("cacheAds Zapr");
        if(sInstance.mZaprInterstitialAd != null)
        {
            if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT)
            {
                sendCallBack(TYPE_INTERSTITIAL,ACTION_REQUEST_TIME_OUT);
                return;
            }

            // Prevents a second load and a second timer while one request is pending.
            if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED)
            {
                // request is already in process
                return;
            }

            // Already loaded, so no new request is made and no callback is sent.
            if(sInstance.isAdReady())
            {
                //already loaded, so stop timer
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            }
            else
            {
                //request and load ads
                mContext.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        sInstance.mZaprInterstitialAd.loadInterstitialAd();
                    }
                });
                // Start point for the LoadTime value reported when the interstitial loads.
                sInstance.InterstitialRequestTime = System.currentTimeMillis();
                sendCallBack(TYPE_INTERSTITIAL,ACTION_REQUESTED);
                // Starts only the timeout timer; the next network is asked only on timeout or
                // error.
                cacheNextAds();
                sInstance.setLoadTimeInterstitial();

            }
        }
    }



    /**
     * Kept separate from cacheAds so the timer start sits in one place.
     */
    private void cacheNextAds()
    {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo()
    {
        sInstance.startVideoTimer();
    }


    /**
     * Builds the interstitial listener; init attaches it only after this runs.
     */
    private void setAdsCallback()
    {
        sInstance.iZaprInterstitialAdEventListener = new ZaprInterstitialAdEventListener()
        {
            @Override
            public void onInterstitialAdLoaded()
            {
                sInstance.isZaprAdsAvailable = true;
                // Each load uses up one unit of weightage, which the close handler reads.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_LOADED);
            }

            @Override
            public void onInterstitialAdShown()
            {
                // Cleared on show so the same ad is not reported as ready again.
                sInstance.isZaprAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_STARTED);
            }

            @Override
            public void onInterstitialAdClicked()
            {
                sendCallBack(TYPE_INTERSTITIAL,ACTION_CLICKED);
            }

            @Override
            public void onInterstitialAdClosed()
            {
                // Reload choice on close: non-sequential reloads this network; weightage mode
                // reloads here while the counter is above 0, otherwise priority plus one;
                // cache-from-top restarts at priority 0; else this priority. With weightage 1, one
                // load brings the counter to 0, so the close moves on to the next network.
                sInstance.isZaprAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_CLOSED);

                //Reload ads
                if(!MediationManager.getInstance().isSequential())
                {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                }
                else if(MediationManager.getInstance().isAdsCacheOnWeightage())
                {
                    if(sInstance.ads_weightage_counter > 0)
                    {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                    else
                    {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    }
                }
                else if(MediationManager.getInstance().isCacheFromTop())
                    MediationManager.getInstance().cacheAds(0);
                else
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
            }

            @Override
            public void onFailedToLoadInterstitialAd(int errorCode, String errorMessage)
            {
                // The ERROR branch of sendCallBack also passes the request on to priority plus
                // one.
                sInstance.isZaprAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_ERROR,errorMessage);
            }
        };
    }

    /**
     * Events from this listener are logged only; STATUS_INTERSTITIAL and the timer are left as
     * they are.
     */
    private void setAdsStatus()
    {
        sInstance.mZaprInterstitialAd.setAdStatusListener(new AdStatusListener()
        {
            @Override
            public void adAlreadyLoaded()
            {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_INTERSTITIAL_ALREADY_LOADED);
            }

            @Override
            public void adRequestBlocked(int errorCode)
            {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_INTERSTITIAL_REQUEST_BLOCKED);

            }
        });
    }


    /**
     * Builds the video listener; init attaches it only after this runs.
     */
    private void setCallbackVideo()
    {
        sInstance.iZaprVideoAdEventListener = new ZaprVideoAdEventListener()
        {
            @Override
            public void onVideoAdError(int errorCode, String errorMessage)
            {
                sInstance.isZaprVidAvailable = false;
                sendCallBack(TYPE_VIDEO,ACTION_ERROR,errorMessage);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }
            @Override
            public void onResponseReceived(VideoAdResponse videoAdResponse)
            {
                // A response alone does not mean the video is playable, so availability waits for
                // onAdReady.
                sInstance.isZaprVidAvailable = false;
                sendCallBack(TYPE_VIDEO,ACTION_RESPONSE_REC);
            }
            @Override
            public void onAdReady(VideoAdResponse videoAdResponse, String extraData)
            {
                // Each load uses up one unit of weightage, which the close handler reads.
                isZaprVidAvailable = true;
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO,ACTION_LOADED);
            }
            @Override
            public void onVideoAdStarted()
            {
                sInstance.isZaprVidAvailable = false;
                sendCallBack(TYPE_VIDEO,ACTION_STARTED);
                // Clears any finished flag left from an earlier play so the reward decision
                // applies to this play only.
                sInstance.isZaprAdFinished = false;
            }
            @Override
            public void onVideoAdClicked()
            {
                sendCallBack(TYPE_VIDEO,ACTION_CLICKED);
            }
            @Override
            public void onVideoAdFinished()
            {
                sInstance.isZaprVidAvailable = false;
                // No callback here; the reward is reported when the player closes.
                isZaprAdFinished = true;
            }
            @Override
            public void onVideoPlayerClosed()
            {
                // A video played to the end reports gratify instead of closed; only the closed
                // path sets STATUS_VIDEO to CLOSED.
                if(isZaprAdFinished)
                    sendCallBack(TYPE_VIDEO,ACTION_GRATIFY);
                else
                    sendCallBack(TYPE_VIDEO,ACTION_CLOSED);
                sInstance.isZaprVidAvailable = false;
                sInstance.isZaprAdFinished = false;

                //Reload video
                if(!MediationManager.getInstance().isSequential())
                {
                    // Reload choice mirrors the interstitial close: this priority,
                    // weightage-based, from the top at 0, or this priority again.
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                }
                else if(MediationManager.getInstance().isVideoCacheOnWeightage())
                {
                    // For example, with weightage 3 the first two closes reload here and the third
                    // moves on to priority plus one.
                    if(sInstance.video_weightage_counter > 0)
                    {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    }
                    else
                    {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    }
                }
                else if(MediationManager.getInstance().isCacheFromTop())
                    MediationManager.getInstance().cacheVideo(0);
                else
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
            }
        };
    }

    /**
     * Events from this listener are logged only; STATUS_VIDEO and the timer are left as they are.
     */
    private void setVideoStatus()
    {
        sInstance.mZaprVideoAd.setAdStatusListener(new AdStatusListener()
        {
            @Override
            public void adAlreadyLoaded()
            {
                sendCallBack(TYPE_VIDEO, ACTION_VIDEO_ALREADY_LOADED);
            }

            @Override
            public void adRequestBlocked(int errorCode)
            {
                sendCallBack(TYPE_VIDEO, ACTION_VIDEO_REQUEST_BLOCKED);
            }
        });
    }

    /**
     * To check if the Interstitial Ad is loaded
     * @return true if loaded else false
     */
    public boolean isAdReady()
    {
        // Ready only when this manager saw a load callback and the SDK also reports the
        // interstitial loaded.
        if(!isEnabled() || !isAdsEnable())
        {
            MyLog("ZaprAdsManager not initialised");
            return false;
        }

        if(mContext == null)
        {
            MyLog("ZaprAdsManager isAdReadyToShow failed");
            return false;
        }
        boolean canShow = false;
        if(sInstance.isZaprAdsAvailable && sInstance.mZaprInterstitialAd.isInterstitialAdLoaded())
            canShow = true;
        return canShow;
    }

    /**
     * To show the Interstitial Ad
     */
    public void showAd()
    {
        // The show is posted to the UI thread, while the ShowAd callback and funnel event are sent
        // right away, before the ad appears.
        if(!isEnabled() || !isAdsEnable())
        {
            MyLog("ZaprAdsManager not initialised");
            return;
        }

        if(sInstance.mZaprInterstitialAd == null) return;
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                sInstance.mZaprInterstitialAd.showInterstitialAd();
            }
        });

        sendCallBack(TYPE_INTERSTITIAL,ACTION_SHOW_INTERSTITIAL);

        // Records which priority slot served the ad, passed as a string.
        AdsFunnel.getInstance().adShownOnPriority("zaprads",""+sInstance.getAdsPriority(),TYPE_INTERSTITIAL);
    }


    /**
     * To check if the Video Ad is loaded
     * @return true if loaded else false
     */

    public boolean isVideoAvailable()
    {
        // Ready only when this manager saw onAdReady and the SDK also reports the video loaded;
        // false before init's setup has run.
        if(!isEnabled())
        {
            MyLog("ZaprAdsManager not initialised");
            return false;
        }

        boolean canShow = false;

        if(mContext == null || sInstance.mZaprVideoAd == null)
        {
            MyLog("ZaprAdsManager isVideoReadyToShow failed");
            return false;
        }

        if(sInstance.isZaprVidAvailable && sInstance.mZaprVideoAd.isVideoAdLoaded())
        {
            canShow = true;
        }

        return canShow;
    }

    /**
     * To show the Video Ad
     */
    public void showVideo()
    {
        // Does not check availability first; callers are expected to call isVideoAvailable.
        if(!isEnabled())
        {
            MyLog("ZaprAdsManager not initialised");
            return;
        }

        if(sInstance.mZaprVideoAd == null) return;
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                sInstance.mZaprVideoAd.showVideoAd();
            }
        });

        sendCallBack(TYPE_VIDEO,ACTION_SHOW_VIDEO);
        // Records which priority slot served the video, passed as a string.
        AdsFunnel.getInstance().adShownOnPriority("zaprads",""+sInstance.getVideoPriority(),TYPE_VIDEO);
    }

    /**
     * A non-null key enables the manager; this must come before init, which returns false
     * otherwise.
     */
    public void enable(String key,String key2,boolean debug,boolean sdk_debug,boolean ZAPR_DATA_SDK_ENABLE)
    {
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
        this.ZAPR_DATA_SDK_ENABLE = ZAPR_DATA_SDK_ENABLE;
    }

    /**
     * Only clears the key; the ad objects and callbacks stay, and public methods then return
     * early.
     */
    public void disable()
    {
        key = null;
    }


    /**
     * Priorities are positions in the mediation order; ads_enable decides whether init builds the
     * interstitial object.
     */
    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable)
    {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    public void setSkippable(boolean skippable)
    {
        this.skippable = skippable;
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


    public void setVideoPriority(int video_priority)
    {
        this.video_priority = video_priority;
    }
    public void setAdsPriority(int ads_priority)
    {
        this.ads_priority = ads_priority;
    }
    public boolean isAdsEnable()
    {
        return ads_enable;
    }

    /**
     * Enablement depends only on key; key2 and the ad objects are not checked.
     */
    public boolean isEnabled()
    {
        return key != null;
    }

    /**
     * Writes at error level, and only when sdk_debug was set through enable.
     */
    private void MyLog(String string)
    {
        if(sdk_debug)
            android.util.Log.e(TAG,string);
    }

    /**
     * Only the enabled check runs; the SDK receives no resume or pause call from here.
     */
    public void onResume()
    {
        if(!isEnabled())
        {
            MyLog("Zapr not initialised");
            return;
        }
    }


    public void onPause()
    {
        if(!isEnabled())
        {
            MyLog("Zapr not initialised");
            return;
        }
    }

    /**
     * Destroys the SDK objects but keeps the references, so a later init sees a video object and
     * does not rebuild.
     */
    public void onDestroy()
    {
        if(!isEnabled())
        {
            MyLog("Zapr not initialised");
            return;
        }

        if(sInstance.mZaprVideoAd != null)
        {
            sInstance.mZaprVideoAd.destroy();
        }

        if(sInstance.mZaprInterstitialAd != null)
        {
            sInstance.mZaprInterstitialAd.destroy();
        }
    }


    /**
     * One map is cleared and refilled on every event and handed to the callbacks and the funnel,
     * so a receiver that keeps it sees it change on the next event.
     */
    HashMap<String,String> param = null;

    /**
     * Events without an error message go through here.
     */
    private void sendCallBack(int type,int action)
    {
        sendCallBack(type, action,null);
    }

    /**
     * Synchronized because events arrive from SDK listeners, timer threads and caller threads, and
     * all of them fill the shared map.
     */
    synchronized
    private void sendCallBack(int type,int action,String error_string)
    {
        if(param == null)
        {
            param = new HashMap<>();
        }
        param.clear();

        param.put("Ad Network",TAG);
        if(type == TYPE_INTERSTITIAL)
        {
            // Returns early only when the callback is missing and interstitials are also disabled.
            if(sInstance.adsCallback == null)
            {
                if(!isAdsEnable())
                {
                    return;
                }
            }
            param.put("Ad type","Interstitial");
            switch (action)
            {
                case ACTION_REQUESTED:
                    // Storing REQUESTED here arms cacheAds' duplicate guard and the timer's expiry
                    // check.
                    sInstance.STATUS_INTERSTITIAL = ACTION_REQUESTED;
                    param.put("Action","Requested");
                    sInstance.adsCallback.onInterstitialAdRequestSend(param);
                    MyLog(TAG+" Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Updates loadTimeInterstitial, but the reported LoadTime is computed from
                    // InterstitialRequestTime instead.
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.InterstitialLoadTime = System.currentTimeMillis();
                    param.put("LoadTime",""+(sInstance.InterstitialLoadTime - sInstance.InterstitialRequestTime));
                    // Stopping the timer and leaving REQUESTED both keep a timeout from firing
                    // after a successful load.
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                    param.put("Action","Loaded");
                    sInstance.adsCallback.onInterstitialAdLoaded(param);
                    // A success clears MediationManager's interstitial retry state.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG+" Interstitial ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action","Opened");
                    sInstance.adsCallback.onInterstitialAdShown(param);
                    MyLog(TAG+" Interstitial ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action","Clicked");
                    sInstance.adsCallback.onInterstitialAdClicked(param);
                    MyLog(TAG+" Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = ACTION_CLOSED;
                    param.put("Action","Closed");
                    sInstance.adsCallback.onInterstitialAdClosed(param);
                    MyLog(TAG+" Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // The next network is asked before the UI callback is notified of the failure.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    sInstance.stopLoadTimeInterstitial();
                    // Elapsed time since the last setLoadTimeInterstitial call, in milliseconds.
                    param.put("LoadTime",""+sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = ACTION_ERROR;
                    param.put("Action","Fail To Load");
                    param.put("Error_Msg","ADS_ERROR "+error_string);
                    sInstance.adsCallback.onFailedToLoadInterstitialAd(param);
                    MyLog(TAG+" Interstitial ACTION_ERROR "+error_string);
                    break;
                case ACTION_REQUEST_TIME_OUT:
                    // Reached from cacheAds while STATUS_INTERSTITIAL is REQUEST_TIME_OUT; no UI
                    // callback fires, only the hand-off and the funnel event.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action","ShowAd");
                    sInstance.adsCallback.onShowInterstitialAd(param);
                    MyLog(TAG+" Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                // These two only add an action label for the funnel event.
                case ACTION_INTERSTITIAL_ALREADY_LOADED:
                    param.put("Action", "Already Loaded");
                    break;
                case ACTION_INTERSTITIAL_REQUEST_BLOCKED:
                    param.put("Action", "Request Blocked");
                    break;
            }
        }
        else if(type == TYPE_VIDEO)
        {
            // Without a video callback nothing is sent, and the funnel event at the end is skipped
            // too.
            if(sInstance.videoCallback == null) return;
            param.put("Ad type","Video");
            switch (action)
            {
                case ACTION_REQUESTED:
                    // Storing REQUESTED here arms cacheVideo's duplicate guard and the timer's
                    // expiry check.
                    sInstance.STATUS_VIDEO = ACTION_REQUESTED;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onVideoAdRequestSend(param);
                    MyLog(TAG+" Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Reported LoadTime is VideoLoadTime minus VideoRequestTime; stopLoadTimeVideo
                    // also clears its start so a later error keeps this measurement.
                    sInstance.stopLoadTimeVideo();
                    sInstance.VideoLoadTime = System.currentTimeMillis();
                    param.put("LoadTime",""+(sInstance.VideoLoadTime - sInstance.VideoRequestTime));
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = ACTION_LOADED;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onAdReady(param);
                    // A success clears MediationManager's video retry state.
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG+" Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onVideoAdStarted(param);
                    MyLog(TAG+" Video ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.videoCallback.onVideoAdClicked(param);
                    MyLog(TAG+" Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = ACTION_CLOSED;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onVideoPlayerClosed(param);
                    MyLog(TAG+" Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // The next network is asked before the UI callback is notified of the failure.
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
                    sInstance.stopLoadTimeVideo();
                    // Milliseconds since the request, or the last measured value if the request
                    // was already answered.
                    param.put("LoadTime",""+sInstance.loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = ACTION_ERROR;
                    param.put("Action", "Fail to Load");
                    param.put("Error_Msg","ERROR_VIDEO "+error_string);
                    sInstance.videoCallback.onVideoAdError(param);
                    MyLog(TAG+" Video ACTION_ERROR "+error_string);
                    break;
                case ACTION_REQUEST_TIME_OUT:
                    // Reached from cacheVideo while STATUS_VIDEO is REQUEST_TIME_OUT; only the
                    // hand-off and funnel event happen.
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onVideoAdFinished(param);
                    MyLog(TAG+" Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowVideo(param);
                    MyLog(TAG+" Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                // Response, already-loaded and request-blocked events only add an action label for
                // the funnel event.
                case ACTION_RESPONSE_REC:
                    param.put("Action", "RESPONSE");
                    break;
                case ACTION_VIDEO_ALREADY_LOADED:
                    param.put("Action", "Already Loaded");
                    break;
                case ACTION_VIDEO_REQUEST_BLOCKED:
                    param.put("Action", "Request Blocked");
                    break;
            }
        }

        // Every event that passed the early returns is logged here, including ones with no UI
        // callback.
        AdsFunnel.getInstance().TDLogEvent(param);
    }

}
