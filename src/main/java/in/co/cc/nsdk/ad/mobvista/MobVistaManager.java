/*
 * Wraps the MobVista SDK's reward-video and interstitial-video handlers as one network in a
 * priority-ordered mediation chain. The call order is: enable stores keys and unit ids, which is
 * what makes isEnabled true; setPriorities sets the priorities and whether interstitials are on;
 * then init builds the SDK, creates the handlers and attaches their listeners. cacheVideo and
 * cacheAds post a load, start a countdown thread and stamp the request time. Listener events and
 * timeouts all pass through sendCallBack, which updates STATUS_VIDEO or STATUS_INTERSTITIAL,
 * notifies the app callbacks and the analytics funnel, and on failure can ask MediationManager for
 * the next priority. State sits on the one shared instance and on several static fields.
 */
package in.co.cc.nsdk.ad.mobvista;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.interstitialvideo.out.InterstitialVideoListenr;
import com.mobvista.msdk.interstitialvideo.out.MVInterstitialVideoHandler;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton whose methods mostly read and write through sInstance rather than this, so its state
 * stays consistent only when the instance from getInstance is used.
 */
public class MobVistaManager {
    private String TAG = "MobVistaManager";

    private String ERROR_STR = null;

    private static MobVistaManager sInstance;
    private MobVistaVideoCallback videoCallback;
    private MobVistaCallback adsCallback;
    private Activity mContext;
    private MobVistaSDK sdk;
    private MVInterstitialVideoHandler mMvInterstitalVideoHandler;
    private MVRewardVideoHandler mMvRewardVideoHandler;

    /**
     * Priorities stay -1 until setPriorities or a setter runs; priority + 1 is what this class
     * passes to MediationManager to move on to the next network.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;

    /**
     * Working counters are decremented on each successful load, and the real_* values hold the
     * configured count that the reset methods restore. Example: after setWeightageCount(2, 1), the
     * video counter goes 2 → 1 → 0 over two loads, and the close after the second load caches
     * priority + 1.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    /**
     * Set true by the load-success listeners and cleared on show, close, failure and, for
     * interstitials, on click.
     */
    private boolean isVideoLoaded = false;
    private boolean isAdLoaded = false;
    /**
     * A non-null key is the whole test in isEnabled; key and key1 together feed
     * getMVConfigurationMap in init.
     */
    private String key = null;
    private String key1 = null;
    static String unit_id;
    private static String rv_unit_id, vi_unit_id;
    private static String location = "unknown";
    /**
     * Static and shared; set through setCampaign and read by getCampaign.
     */
    private static Campaign campaign;
    private String mUserId = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    private static Drawable cachedDrawable;

    private static String reward_vid;

    /**
     * Countdown threads that are recreated on each request and destroyed when a load or error is
     * reported.
     */
    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;

    /**
     * Limits compared with the tick count that RequestTimeoutThread reports, 10 for interstitials
     * and 20 for video unless setTimeOut changes them.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;
    /**
     * Request start in epoch millis and the measured load time in milliseconds; a video start of 0
     * means no timed request is pending.
     */
    private long requestTimeVideo = 0;
    private int loadTimeVideo = 0;
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    public int interstitial_time = 0;
    public int video_time = 0;
    /**
     * Hold the last ACTION_* code set for each ad type, with -1 before any request; cacheVideo and
     * cacheAds branch on them.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Action codes that sendCallBack switches on and that the STATUS fields store.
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

    private int AD_TYPE = TYPE_VIDEO;
    /**
     * Rebuilt on every sendCallBack and handed both to the app callback and to the funnel log.
     */
    HashMap<String, String> param = null;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static MobVistaManager getInstance() {
        if (sInstance == null) {
            sInstance = new MobVistaManager();
        }
        return sInstance;
    }

    public boolean init(Activity context, MobVistaVideoCallback handler, MobVistaCallback adHandler) {
        if (context == null || !isEnabled()) {
            MyLog("MobVistaManager Init failed");
            return false;
        }
        MyLog("MobVistaManager INIT *****************************");
        try {
            // mContext is replaced even when setup is skipped, so later show calls post to the
            // most recent activity.
            mContext = context;
            if (sInstance.sdk == null) {
                adsCallback = adHandler;
                videoCallback = handler;
                sInstance.isVideoLoaded = false;
                sInstance.isAdLoaded = false;
                sdk = MobVistaSDKFactory.getMobVistaSDK();
                Map<String, String> map = sdk.getMVConfigurationMap(sInstance.key, sInstance.key1);
                if (sInstance.debug) {
                    MobVistaConstans.DEBUG = true;
                }
                sdk.init(map, mContext);

                // The reward handler is always created, but the interstitial handler only when
                // setPriorities enabled ads, so setPriorities must come before init for
                // interstitials to work.
                sInstance.mMvRewardVideoHandler = new MVRewardVideoHandler(sInstance.mContext, rv_unit_id);
                setCallbackVideo();
                // In non-sequential mediation each network preloads at init; in sequential mode
                // MediationManager decides when to call cacheVideo.
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheVideo();
                }
                if (isAdsEnable()) {
                    sInstance.mMvInterstitalVideoHandler = new MVInterstitialVideoHandler(mContext, vi_unit_id);
                    setCallbackInterstitial();
                    if (!MediationManager.getInstance().isSequential()) {
                        sInstance.cacheAds();
                    }
                }

                MyLog("*********************************************************************key " + sInstance.key);

                if (sInstance.debug) {
                    MobVistaConstans.DEBUG = true;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes effect at the next timer start, because each timer reads the limit when it is created.
     */
    public void setTimeOut(int time_interstitial, int time_video) {
        sInstance.TIME_OUT_INTERSTITIAL = time_interstitial;
        sInstance.TIME_OUT_VIDEO = time_video;
    }

    /**
     * Sets both the configured and the working counters, so any partly used count is discarded.
     */
    public void setWeightageCount(int video, int ads) {
        sInstance.real_video_weightage_counter = video;
        sInstance.real_ads_weightage_counter = ads;
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }
    
    /**
     * Clears the previous measurement so a report before this request finishes doesn't carry an
     * old value.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {
        // Elapsed milliseconds since setLoadTimeVideo, narrowed to int. The request start is then
        // zeroed.
        // Without a timed request (answered already, or none made) the last load time stays.
        if (sInstance.requestTimeVideo != 0)
            sInstance.loadTimeVideo = (int)(System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Measures from the most recent setLoadTimeInterstitial and leaves the start stamp in place,
     * so repeated stops keep measuring from that same start.
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = (int)(System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Ticks copy the elapsed count into video_time. onFinish acts only when the count reached the
     * limit and the status is still REQUESTED; a load or error reported earlier will already have
     * changed the status and stopped the timer. Example: with TIME_OUT_VIDEO 20 and status 0 at
     * tick 20, mediation caches priority + 1 and the status becomes 9.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG+"Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {
            @Override
            public void onTick(int time) {
                sInstance.video_time = time;
            }

            @Override
            public void onFinish() {
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    // Marking the status as timed out makes the next cacheVideo on this network
                    // report the timeout instead of sending a new request.
                    sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
                }
            }
        });
        sInstance.rtt_video.start();
    }

    /**
     * Zeroing the tick count keeps the onFinish limit check from passing on a stale count.
     */
    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.rtt_video != null) {
            sInstance.rtt_video.destroy();
        }
    }

    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG+"Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver() {
            @Override
            public void onTick(int time) {
                sInstance.interstitial_time = time;
            }

            @Override
            public void onFinish() {
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
                }
            }
        });
        sInstance.rtt_interstitial.start();
    }

    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.rtt_interstitial != null) {
            sInstance.rtt_interstitial.destroy();
        }
    }

    /**
     * Checks run in a fixed order. A timed-out status reports the timeout, which advances
     * mediation, and returns. A pending request returns without sending a duplicate. A ready video
     * is marked loaded and its timer stopped. Only after that is a new load sent.
     */
    public void cacheVideo() {
        if (!isEnabled()) {
            NLog.e("MobVistaManager not initialised");
            return;
        }

        if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);

            return;
        }
        if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
            return;
        }

        if (sInstance.isVideoAvailable()) {
            sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
            sInstance.stopVideoTimer();

            return;
        }

        // The load runs on the main looper after 1000 ms, and STATUS_VIDEO becomes REQUESTED only
        // inside the runnable, so two calls within that second each post a load.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load first, then report the request (which also sets STATUS_VIDEO), then start
                // the timeout thread, then stamp the start time for the load-time measurement.
                sInstance.mMvRewardVideoHandler.load();
                sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
                sInstance.STATUS_VIDEO = sInstance.ACTION_REQUESTED;
                sInstance.cacheNextVideo();
                sInstance.setLoadTimeVideo();
            }
        }, 1000);
    }

    /**
     * Follows the same status checks as cacheVideo and also needs the interstitial handler that
     * init creates only when ads are enabled.
     */
    public void cacheAds() {
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("MobVistaManager not initialised");
            return;
        }

        if (!isAdsEnable()) {
            return;
        }

        if(sInstance.mMvInterstitalVideoHandler == null) {
            return;
        }

        if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);

            return;
        }
        if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED) {
            return;
        }

        if (sInstance.isAdReady()) {
            sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
            sInstance.stopInterstitialTimer();

            return;
        }

        // Only the load itself is posted to the main looper. The request report, timer and time
        // stamp run at once on the calling thread, before the load has actually started.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInstance.mMvInterstitalVideoHandler.load();
            }
        });

        sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
        sInstance.cacheNextAds();
        sInstance.setLoadTimeInterstitial();
    }

    /**
     * Starts the interstitial timeout; the name aside, the next network is only cached if that
     * timeout fires.
     */
    private void cacheNextAds() {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    /**
     * Connects reward-video SDK events to sendCallBack and to the mediation chain.
     */
    private void setCallbackVideo() {
        sInstance.mMvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String s) {
                sInstance.isVideoLoaded = true;
                // One counter unit is used per successful load; see onAdClose for how a count of
                // zero changes the next cache target.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
                MyLog("onRewardedVideoAvailabilityChanged true");
            }
            @Override
            public void onVideoLoadFail(String s) {
                sInstance.isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_ERROR, "onVideoAvailabilityChanged " + s);
                // The video ACTION_ERROR branch of sendCallBack does not advance mediation, so
                // this listener asks for priority + 1 itself after reporting.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("onRewardedVideoAvailabilityChanged false");
            }
            @Override
            public void onShowFail(String s) {
                sInstance.isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_ERROR, "onRewardedVideoShowFail " + s);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("onRewardedVideoAdShowFailed " + s);
            }
            @Override
            public void onAdShow() {
                sInstance.isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
                MyLog("onRewardedVideoAdStarted");
            }
            @Override
            public void onAdClose(boolean isCompleteView, String s, float v) {
                sInstance.isVideoLoaded = false;
                if (!isCompleteView) {
                    sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                    MyLog("onRewardedVideoAdClosed");
                } else {
                    sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                    MyLog("onRewardedVideoAdRewarded");
                }
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                } else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                        if (sInstance.video_weightage_counter > 0) {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        } else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        }
                    } else {
                        if (MediationManager.getInstance().isCacheFromTop()) {
                            MediationManager.getInstance().cacheVideo(0);
                        } else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        }
                    }
                }
            }

            @Override
            public void onVideoAdClicked(String s) {
                // For video, the clicked branch in sendCallBack only logs and has no app callback.
                sendCallBack(TYPE_VIDEO, ACTION_CLICKED); 
            }
        });
    }

    /**
     * Requires both this class's loaded flag and the handler's own isReady.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog("MobVista not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("MobVista isAdReadyToShow failed");
            return false;
        }
        if (sInstance.isVideoLoaded && sInstance.mMvRewardVideoHandler.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The show is posted to the activity's UI thread, while the show report and funnel record run
     * at once without checking availability first; reward_vid comes from enable.
     */
    public void showVideo() {
        if (!isEnabled()) {
            MyLog("MobVista not initialised");
            return;
        }
        
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mMvRewardVideoHandler.show(reward_vid);
            }
        });

        sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
        AdsFunnel.getInstance().adShownOnPriority(TAG, sInstance.getVideoPriority() + "", TYPE_VIDEO);
    }

    /**
     * Unlike video, this checks only the isAdLoaded flag and does not ask the handler whether it
     * is ready.
     */
    public boolean isAdReady() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("MobVista not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("MobVista isAdReadyToShow failed");
            return false;
        }
        return !isAdsEnable() ? false : isAdLoaded;
    }

    /**
     * Same pattern as showVideo: the show is posted to the UI thread, and it is reported
     * immediately.
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("MobVista not initialised");
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mMvInterstitalVideoHandler.show();
            }
        });

        sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
        AdsFunnel.getInstance().adShownOnPriority(TAG, sInstance.getAdsPriority() + "", TYPE_INTERSTITIAL);
    }



    /**
     * The interstitial ACTION_ERROR branch of sendCallBack already asks mediation for priority +
     * 1, so load and show failures here only report.
     */
    private void setCallbackInterstitial() {

        sInstance.mMvInterstitalVideoHandler.setRewardVideoListener(new InterstitialVideoListenr() {
            @Override
            public void onVideoLoadSuccess(String s) {
                Log.e(TAG, "onVideoLoadSuccess:" + Thread.currentThread());
                sInstance.isAdLoaded = true;
                // Decrements the interstitial weightage counter that onAdClosed checks in
                // sequential weightage mode.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }

            @Override
            public void onVideoLoadFail(String s) {
                Log.e(TAG, "onVideoLoadFail errorMsg:" + s);
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, "onVideoLoadFail " + s);
            }

            @Override
            public void onAdShow() {
                sInstance.isAdLoaded = false;
                Log.e(TAG, "onAdShow");
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }

            @Override
            public void onAdClose(boolean isCompleteView) {
                sInstance.isAdLoaded = false;
                Log.e(TAG, "onAdClose rewardinfo :isCompleteView\uff1a" + isCompleteView);
                // onAdClosed sends ACTION_CLOSED and picks the next cache.
                sInstance.onAdClosed();
            }

            @Override
            public void onShowFail(String s) {
                Log.e(TAG, "onShowFail=" + s);
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, "onShowFail " + s);
            }

            @Override
            public void onVideoAdClicked(String s) {
                // A click clears the loaded flag as well, so isAdReady turns false after a click.
                sInstance.isAdLoaded = false;
                Log.e(TAG, "onVideoAdClicked");
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
            }
        });
    }


    /**
     * param must be non-null because its fields are read directly; the unit ids it supplies are
     * static and shared by all instances.
     */
    public void enable(String key, String key1, Param param, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.key1 = key1;
        rv_unit_id = param.zoneid_vid;
        unit_id = param.zoneid_int;
        reward_vid = param.reward_vid;
        vi_unit_id = param.zoneid_vidint;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Clears only key, key1 and unit_id, which turns isEnabled false. The handlers and sdk remain,
     * so a later enable followed by init still skips setup and returns false.
     */
    public void disable() {
        key = null;
        key1 = null;
        unit_id = null;
    }

    /**
     * hasAds controls whether init creates the interstitial handler and whether interstitial calls
     * and callbacks run at all.
     */
    public void setPriorities(int video, int ad, boolean hasAds) {
        video_priority = video;
        ads_priority = ad;
        ads_enable = hasAds;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public void setVideoPriority(int priority) {
        video_priority = priority;
    }

    public void setAdsPriority(int priority) {
        ads_priority = priority;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    /**
     * Only key is checked; key1 may still be null.
     */
    public boolean isEnabled() {
        return key != null;
    }

    /**
     * Gated by sdk_debug, while debug only switches the SDK's DEBUG constant in init.
     */
    private void MyLog(String str) {
        if (sdk_debug) {
            Log.e(TAG, str);
        }
    }

    /**
     * Only logs when not enabled; there is no other resume handling.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("MobVista not initialised");
            return;
        }
    }

    /**
     * Reports CLOSED, which resets STATUS_INTERSTITIAL so the next cacheAds passes its status
     * checks. It then picks the next interstitial cache with the same rules that onAdClose uses
     * for video, but with the ads counter and the ads weightage flag.
     */
    public void onAdClosed() {
        sInstance.MyLog("onAdClosed");
        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
        if (!MediationManager.getInstance().isSequential()) {
            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
        } else {
            if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                if (sInstance.ads_weightage_counter > 0) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                } else {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                }
            } else {
                if (MediationManager.getInstance().isCacheFromTop()) {
                    MediationManager.getInstance().cacheAds(0);
                } else {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                }
            }
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("MobVista not initialised");
            return;
        }
    }

    public void onDestroy() {
    }

    /**
     * Returning a stored campaign also clears isAdLoaded, so reading it counts as using up the
     * loaded interstitial.
     */
    public static Campaign getCampaign() {
        if (campaign != null) {
            sInstance.isAdLoaded = false;
            return campaign;
        }
        return null;
    }

    /**
     * Asks the SDK to preload one native ad with layout type 0 for the static unit_id.
     */
    private static void preloadNative() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("layout_type", 0);
        properties.put("unit_id", unit_id);
        properties.put("ad_num", 1);
        sdk.preload(properties);
    }

    /**
     * Static, so the drawable is shared across instances until it is replaced.
     */
    public static Drawable getCachedDrawable() {
        return cachedDrawable;
    }

    public void setCachedDrawable(Drawable drawable) {
        cachedDrawable = drawable;
    }

    public void setCampaign(Campaign camp) {
        campaign = camp;
    }

    private void sendCallBack(int type, int action) {
        sendCallBack(type, action, null);
    }

    /**
     * Builds a fresh map tagged with the network name for every event and ends by logging it to
     * the funnel. Returns without logging when the matching callback is missing or, for
     * interstitials, when ads are disabled.
     */
    private void sendCallBack(int type, int action, String error_msg) {

        param = new HashMap<String, String>();
        param.clear();
        param.put("Ad Network", TAG);

        if (type == TYPE_INTERSTITIAL) {
            // Returns early when there is no ads callback or ads are disabled.
            if (sInstance.adsCallback == null || !isAdsEnable()) {
                return;
            }
            param.put("Ad type", "Interstitial");
            switch (action) {
                case ACTION_REQUESTED:
                    // The status is only updated after the callback check has passed, so with no
                    // ads callback STATUS_INTERSTITIAL never changes here.
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // The load timing is stopped before loadTimeInterstitial is read, so the map
                    // carries this request's elapsed milliseconds.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", loadTimeInterstitial + "");
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onInterstitialReady(param);
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onInterstitialOpen(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.onInterstitialClick(param);
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onInterstitialClose(param);
                    sInstance.STATUS_INTERSTITIAL = action;
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // Failure first advances mediation to priority + 1, then stops the timing and
                    // timer, notifies the app and records ERROR.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", loadTimeInterstitial + "");
                    sInstance.stopInterstitialTimer();
                    param.put("Action", "Fail To Load");
                    param.put("Error_Msg", error_msg);
                    sInstance.adsCallback.onInterstitialLoadFailed(param);
                    sInstance.STATUS_INTERSTITIAL = action;
                    MyLog(TAG + " Interstitial ACTION_ERROR " + error_msg);
                    break;
                // A timeout only advances mediation: there is no app callback and no status
                // change, and the funnel entry has no Action key.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onInterstitialShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                default:
                    break;
            }
        } else if (type == TYPE_VIDEO) {
            // With no video callback, STATUS_VIDEO is never set by this method, so cacheVideo's
            // status checks see the old value.
            if (sInstance.videoCallback == null) {
                return;
            }
            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onRewardedVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Stopping the load time first zeroes the request start, so a later error
                    // report without a new request keeps this load time.
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", loadTimeVideo + "");
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onVideoAvailabilityChanged(param, true);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onVideoStart(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onRewardedVideoAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", loadTimeVideo + "");
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    param.put("Error_Msg", error_msg);
                    sInstance.videoCallback.onVideoAvailabilityChanged(param, false);
                    MyLog(TAG + " Video ACTION_ERROR " + error_msg);
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onRewardedVideoAdRewarded(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                // Same as the interstitial timeout: it only moves mediation to priority + 1.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    break;
                default:
                    break;
            }
        }
        // Reached by every event that passed the callback checks, including actions with no case,
        // which log just the network and ad type.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
