/*
 * Wraps the IronSource mediation SDK as one network inside a larger ad mediation flow, serving
 * rewarded video, interstitial and banner ads through one lazily created shared instance. Before
 * init runs, enable must supply the app key and banner settings and setPriorities must supply this
 * network's slot and the enabled formats. init registers the SDK listeners, starts the SDK and,
 * outside sequential mode, caches every enabled format. SDK listener events and request timeouts
 * all go through sendCallBack, which records the STATUS_* state, calls the host callbacks, logs to
 * AdsFunnel and, on failure or timeout, asks MediationManager to try the network at the next
 * priority. On close, the weightage counters decide whether this network is cached again or the
 * next one is tried.
 */
package in.co.cc.nsdk.ad.ironesrc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.EBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.SSAFactory;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.BannerParam;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

public class IronsrcManager {
    /**
     * Made by getInstance on first use; nearly every method reads and writes state through
     * sInstance rather than this, so those methods touch the shared object whichever instance they
     * are called on.
     */
    private static IronsrcManager sInstance = null;
    private IronsrcAdsCallback adsCallback;
    private IronsrcVideoCallback videoCallback;
    private IronsrcBannerCallback bannerCallback;
    private Activity mContext;
    private String TAG = "IronSource";
    private String ERROR_STR = null;
    /**
     * Both stay -1 until setPriorities or the setters run; this network's slot in
     * MediationManager's ordering, where priority + 1 names the next network to try after a
     * failure or timeout.
     */
    private int video_priority = -1, ads_priority = -1;
    private boolean ads_enable = false;
    private int banner_priority = -1;
    private boolean banner_enable = false;
    /**
     * Working counters, decremented on each successful load; on close, a value above zero
     * re-caches this network and zero or below moves on to priority + 1.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    /**
     * Configured counts that the working counters go back to. Example with a configured count of
     * 2: the first load leaves 1, so close re-caches here; the second load leaves 0, so the next
     * close passes to priority + 1.
     */
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    /**
     * Static, so it is shared across instances. The banner listener sets it; removeBanner clears
     * it.
     */
    public static boolean isBannerLoaded;

    /**
     * Created once per init from banner_adsize; showBanner attaches it, removeBanner detaches it,
     * and the same layout is reused for every banner load.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;
    /**
     * The banner's container and layout rules, built on the first showBanner and kept for later
     * shows.
     */
    RelativeLayout relativeLayout = null;
    FrameLayout mFrameLayout = null;
    RelativeLayout.LayoutParams adViewParams = null;
    /**
     * key non-null is the whole test for isEnabled; mUserId is filled by init.
     */
    private String key = null, mUserId = null;
    private boolean debug = false;
    private boolean sdk_debug = false;
    private boolean isIronsrcInitialized = false;
    /**
     * Set by the SDK listeners; isVideoAvailable and isAdReady need both these flags and the SDK's
     * own ready check to be true.
     */
    private boolean isVideoLoaded = false;
    private boolean isInterstitialAdLoaded = false;

    private InterstitialListener mInterstitialListener;
    private RewardedVideoListener mRewardedVideoListener;

    /**
     * One timeout thread per format; each request makes a fresh thread and the stop methods
     * destroy the current one.
     */
    private RequestTimeoutThread rtt_interstitial = null, rtt_video = null;
    private String banner_adsize = null, banner_align = null;

    /**
     * Limits handed to RequestTimeoutThread; onTick stores the tick count in interstitial_time or
     * video_time and onFinish compares it with these values, so a later setTimeOut changes the
     * limit onFinish compares against.
     */
    private int TIME_OUT_INTERSTITIAL = 10, TIME_OUT_VIDEO = 20;
    /**
     * requestTime* holds the request start in milliseconds (0 for video means no timed request is
     * open); loadTime* holds the measured milliseconds reported as LoadTime.
     */
    private long requestTimeVideo = 0;
    private int loadTimeVideo = 0;
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    public int interstitial_time = 0, video_time = 0;

    /**
     * Each holds the last ACTION_* code set for its format, or -1 before any; cacheVideo and
     * cacheAds read them to skip repeat requests and to replay a timeout.
     */
    public int STATUS_INTERSTITIAL = -1, STATUS_VIDEO = -1, STATUS_BANNER = -1;

    public IronsrcManager() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static IronsrcManager getInstance() {
        if (sInstance == null) {
            sInstance = new IronsrcManager();
        }

        return sInstance;
    }

    /**
     * Returns false with nothing changed when there is no Activity or no key. Uses sInstance
     * directly, so getInstance must have run first and init should be called on that object; an
     * exception part-way leaves the fields set so far in place and returns false.
     */
    public boolean init(Activity mContext, IronsrcVideoCallback videoCallback, IronsrcAdsCallback interstitialCallback, IronsrcBannerCallback bannerCallback) {
        if (mContext == null || !isEnabled()) {
            MyLog("Ironsrc Init failed");
            return false;
        }

        try {

            this.mContext = mContext;
            this.adsCallback = interstitialCallback;
            this.videoCallback = videoCallback;
            this.bannerCallback = bannerCallback;

            // Clears availability left from an earlier init so nothing counts as ready until the
            // new listeners report it.
            sInstance.isInterstitialAdLoaded = false;
            sInstance.isVideoLoaded = false;
            SSAFactory.getAdvertiserInstance().reportAppStarted(mContext);

            // The rewarded listener is always built and registered; the interstitial listener and
            // banner layout exist only for formats enabled in setPriorities.
            setCallbackVideo();

            IronSource.setRewardedVideoListener(sInstance.mRewardedVideoListener);

            if (isAdsEnable()) {
                setCallbackInterstitial();
                IronSource.setInterstitialListener(sInstance.mInterstitialListener);
            }
            if (isBannerEnable()) {
                sInstance.mIronSourceBannerLayout = IronSource.createBanner(sInstance.mContext, sInstance.getBannerAdSize(sInstance.banner_adsize));
                sInstance.setBannerCallback();
            }
            // The stored app id becomes the SDK user id; a null or empty id falls back to the
            // fixed literal.
            sInstance.mUserId = PreferenceUtils.getAppId(mContext);
            if (sInstance.mUserId == null || sInstance.mUserId.isEmpty()) {
                sInstance.mUserId = "userId";
            }

            IronSource.setUserId(sInstance.mUserId);
            IronSource.init(mContext, sInstance.key);
            // Adapter debugging, integration checks and SDK log forwarding run only with debug on,
            // and the forwarded logs reach logcat only when sdk_debug is also on, because MyLog
            // prints nothing otherwise.
            if (debug) {
                IronSource.setAdaptersDebug(debug);
                IntegrationHelper.validateIntegration(mContext);
                AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
                IronSource.setLogListener(new LogListener() {
                    @Override
                    public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String s, int i) {
                        MyLog(ironSourceTag.toString() + " message " + s + " intI " + i);
                    }
                });
            }

            // Outside sequential mode every network caches at start-up; in sequential mode these
            // requests are left to MediationManager calling the cache methods.
            if (!MediationManager.getInstance().isSequential()) {
                sInstance.cacheVideo();
            }

            if (isAdsEnable()) {
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheAds();
                }
            }

            if (isBannerEnable()) {
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheBanner();
                }
            }

            MyLog("Ironsrc*********************************************************************key " + sInstance.key + " " + mUserId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Affects timers started after this call; a running thread keeps the limit it was created
     * with, while its onFinish compares against the new value.
     */
    public void setTimeOut(int interstitial_time, int video_time) {
        sInstance.TIME_OUT_INTERSTITIAL = interstitial_time;
        sInstance.TIME_OUT_VIDEO = video_time;

    }

    /**
     * Sets both the configured and the working counts, restarting the weightage cycle for both
     * formats.
     */
    public void setWeightageCount(int real_video_weightage_counter, int real_ads_weightage_counter) {
        sInstance.real_video_weightage_counter = real_video_weightage_counter;
        sInstance.real_ads_weightage_counter = real_ads_weightage_counter;

        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Restores the working video count from the configured one, starting a new cycle at this
     * network.
     */
    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Starts the load clock for a video request; loadTimeVideo reads 0 until a load or error stops
     * it.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {
        // Without a timed request (answered already, or none made) the last load time stays.
        if (sInstance.requestTimeVideo != 0)
            sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Unlike the video version, requestTimeInterstitial is not cleared, so every call measures
     * from the same request start.
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Each call replaces rtt_video with a new thread and resets the tick count. Example with
     * TIME_OUT_VIDEO 20: after 20 ticks with STATUS_VIDEO still REQUESTED, the next priority is
     * cached and the status becomes REQUEST_TIME_OUT.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {
            @Override
            public void onFinish() {
                // Acts only when the tick count reached the limit and the request is still open; a
                // load or error already moved the status away from REQUESTED, so a late finish
                // then does nothing.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {
                    if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        // Marking the timeout makes later cacheVideo calls forward to the next
                        // priority instead of requesting here again.
                        sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                }
            }

            @Override
            public void onTick(int tick) {
                sInstance.video_time = tick;
            }
        });
        sInstance.rtt_video.start();
    }

    /**
     * Resets the tick count and ends the thread; the reference stays, so a repeat call destroys
     * the same thread again.
     */
    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.rtt_video != null) {
            sInstance.rtt_video.destroy();
        }
    }

    /**
     * Same flow as the video timer, using TIME_OUT_INTERSTITIAL and the interstitial status, and
     * passing to the next ads priority on timeout.
     */
    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG + "Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver() {
            @Override
            public void onFinish() {
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL) {
                    if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED) {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                }
            }

            @Override
            public void onTick(int tick) {
                sInstance.interstitial_time = tick;
            }
        });
        sInstance.rtt_interstitial.start();
    }

    /**
     * Resets the interstitial tick count and ends the current thread if one was started.
     */
    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.rtt_interstitial != null) {
            sInstance.rtt_interstitial.destroy();
        }
    }

    /**
     * Requests a rewarded video unless one is in flight or ready. No SDK load call is made here:
     * the result arrives through onRewardedVideoAvailabilityChanged, and the timer passes the
     * request on if nothing arrives in time.
     */
    public void cacheVideo() {
        if (!isEnabled()) {
            NLog.e("IronsrcManager not initialised");
            return;
        }

        // After a timeout the status stays REQUEST_TIME_OUT, since sendCallBack changes no status
        // for it, so each call here forwards again to the next priority until a load, error or
        // close event sets a new status.
        if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUEST_TIME_OUT) {
            sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUEST_TIME_OUT);
            return;
        }

        // A request is already open; its timer or listener will finish it.
        if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
            return;
        }

        // An ad already loaded is marked LOADED silently, with no host callback.
        if (sInstance.isVideoAvailable()) {
            sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
            sInstance.stopVideoTimer();
            return;
        }

        sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUESTED);

        // Set again because sendCallBack returns before recording the status when videoCallback is
        // null.
        sInstance.STATUS_VIDEO = sInstance.ACTION_REQUESTED;
        sInstance.cacheNextVideo();
        sInstance.setLoadTimeVideo();
    }

    /**
     * Same state checks as cacheVideo, but this format needs interstitials enabled and issues an
     * explicit SDK load.
     */
    public void cacheAds() {

        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("IronsrcManager not initialised");
            return;
        }

        if (isAdsEnable()) {

            if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUEST_TIME_OUT) {
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_REQUEST_TIME_OUT);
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

            // The load runs on the main thread after a one-second delay; until the runnable runs,
            // STATUS_INTERSTITIAL is unchanged, so the REQUESTED check above does not yet see this
            // request.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.loadInterstitial();
                    // The REQUESTED status is recorded only inside sendCallBack, which returns
                    // early when adsCallback is null.
                    sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_REQUESTED);
                    sInstance.cacheNextAds();
                    sInstance.setLoadTimeInterstitial();
                }
            }, 1000);
        }
    }

    /**
     * Only starts the timeout thread; the load itself is issued by the caller.
     */
    private void cacheNextAds() {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    /**
     * Builds the rewarded listener that init registers with the SDK; each event updates
     * isVideoLoaded and is passed on through sendCallBack.
     */
    private void setCallbackVideo() {
        sInstance.mRewardedVideoListener = new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                MyLog("onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Marks the shown video spent, then picks what to cache next. Non-sequential
                // re-caches this priority; sequential with weightage uses the counter (above zero
                // here, else priority + 1); sequential without weightage restarts from 0 when
                // caching from the top, else this priority.
                sInstance.isVideoLoaded = false;
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_CLOSED);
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
                MyLog("onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                sInstance.isVideoLoaded = b;
                // A load uses up one unit of weightage before LOADED stops the timer and tells the
                // host.
                if (b) {
                    sInstance.video_weightage_counter--;
                    sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_LOADED);
                } else {
                    sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_ERROR, "onVideoAvailabilityChanged " + b);
                    // For video, ERROR in sendCallBack does not move to another network, so the
                    // listener asks for the next priority itself.
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                }
                MyLog("onRewardedVideoAvailabilityChanged " + b);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_STARTED);
                MyLog("onRewardedVideoAdStarted");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                MyLog("onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // A reward ends this ad, so the flag clears and isVideoAvailable reports false
                // until the SDK signals availability again.
                sInstance.isVideoLoaded = false;
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_GRATIFY);
                MyLog("onRewardedVideoAdRewarded");
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                sInstance.isVideoLoaded = false;
                if (ironSourceError != null && ironSourceError.getErrorMessage() != null) {
                    sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_ERROR, "onRewardedVideoShowFail " + ironSourceError.getErrorMessage());
                } else {
                    sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_ERROR, "onRewardedVideoShowFail ");
                }
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("onRewardedVideoAdShowFailed " + ironSourceError.getErrorMessage() + " " + ironSourceError.getErrorCode());
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                // Video clicks reach sendCallBack but only add to the funnel log; no host callback
                // is made for them.
                sInstance.isVideoLoaded = false;
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_CLICKED);
            }
        };
    }

    /**
     * True only when this listener last saw availability and the SDK also reports a rewarded video
     * ready.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("Ironsrc isAdReadyToShow failed");
            return false;
        }

        if (sInstance.isVideoLoaded && IronSource.isRewardedVideoAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Availability is not checked here. The show is posted to the UI thread while the SHOW_VIDEO
     * callback and funnel entry are sent at once on the calling thread, so they are sent before
     * the SDK runs the show.
     */
    public void showVideo() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo();
            }
        });
        sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_SHOW_VIDEO);
        AdsFunnel.getInstance().adShownOnPriority(TAG, "" + sInstance.getVideoPriority(), sInstance.TYPE_VIDEO);
    }

    /**
     * Same double check as isVideoAvailable, using the interstitial flag set by
     * onInterstitialAdReady, and false whenever interstitials are disabled.
     */
    public boolean isAdReady() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("Ironsrc not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("Ironsrc isAdReadyToShow failed");
            return false;
        }

        if (IronSource.isInterstitialReady() && sInstance.isInterstitialAdLoaded) {
            return true;
        }
        return false;
    }

    /**
     * Posts the show to the UI thread and reports SHOW_INTERSTITIAL right away; readiness is not
     * checked here.
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("Ironsrc not initialised");
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showInterstitial();
            }
        });
        sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_SHOW_INTERSTITIAL);
        AdsFunnel.getInstance().adShownOnPriority(TAG, "" + sInstance.getAdsPriority(), sInstance.TYPE_INTERSTITIAL);
    }

    /**
     * Banner events set the shared isBannerLoaded flag that isBannerReady returns; init calls this
     * only after the banner layout is created.
     */
    private void setBannerCallback() {
        sInstance.mIronSourceBannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                isBannerLoaded = true;
                sendCallBack(sInstance.TYPE_BANNER, sInstance.ACTION_LOADED);
                MyLog("Banner onAdLoaded");
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                // A failed load clears the flag and reports ERROR; banners start no timer and are
                // not passed to another network here.
                isBannerLoaded = false;
                if (ironSourceError != null && ironSourceError.getErrorMessage() != null) {
                    sendCallBack(sInstance.TYPE_BANNER, sInstance.ACTION_ERROR, "onAdFailedToLoad " + ironSourceError.getErrorMessage());
                } else {
                    sendCallBack(sInstance.TYPE_BANNER, sInstance.ACTION_ERROR, "onAdFailedToLoad");
                }
                MyLog("Banner onAdFailedToLoad " + ironSourceError.getErrorMessage());
            }

            @Override
            public void onBannerAdClicked() {
            }

            @Override
            public void onBannerAdScreenPresented() {
                sendCallBack(sInstance.TYPE_BANNER, sInstance.ACTION_SHOW_BANNER);
                MyLog("Banner onAdOpened");
            }

            @Override
            public void onBannerAdScreenDismissed() {
                isBannerLoaded = false;
                sendCallBack(sInstance.TYPE_BANNER, sInstance.ACTION_CLOSED);
                MyLog("Banner onAdClosed");
            }

            @Override
            public void onBannerAdLeftApplication() {
                isBannerLoaded = false;
                MyLog("Banner onAdLeftApplication");
            }
        });
    }

    /**
     * Asks the SDK for a banner in the layout made by init; the banner listener sets isBannerLoaded.
     */
    public void cacheBanner() {
        // Banners have no status check or timeout: each call sends REQUESTED and asks the SDK to
        // load into the same layout.
        if (!isEnabled() || !isBannerEnable()) {
            NLog.e("IronsrcManager banner not initialised");
            return;
        }
        sendCallBack(sInstance.TYPE_BANNER, sInstance.ACTION_REQUESTED);
        IronSource.loadBanner(sInstance.mIronSourceBannerLayout);
    }

    /**
     * Maps a size name to an SDK banner size; matching is exact and case-sensitive, and both null
     * and unknown names give BANNER, e.g. "large" gives BANNER.
     */
    private EBannerSize getBannerAdSize(String ad_size) {
        MyLog("IronSource Banner getBannerAdSize " + ad_size);
        if (ad_size == null) {
            return EBannerSize.BANNER;
        }
        switch (ad_size) {
            case "BANNER":
                return EBannerSize.BANNER;
            case "LARGE":
                return EBannerSize.LARGE;
            case "RECTANGLE":
                return EBannerSize.RECTANGLE;
            case "SMART":
                return EBannerSize.SMART;
            default:
                return EBannerSize.BANNER;
        }
    }

    /**
     * Maps a RelativeLayout rule name to its constant. Null gives ALIGN_PARENT_BOTTOM, but an
     * unknown or misspelt name gives ALIGN_BOTTOM, a different rule; matching is case-sensitive,
     * so "center_in_parent" falls to the default.
     */
    private int getBannerAlign(String align) {
        MyLog("IronSource Banner getBannerAlign " + align);
        if (align == null) {
            return RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        switch (align) {
            case "LEFT_OF":
                return RelativeLayout.LEFT_OF;
            case "RIGHT_OF":
                return RelativeLayout.RIGHT_OF;
            case "ABOVE":
                return RelativeLayout.ABOVE;
            case "BELOW":
                return RelativeLayout.BELOW;
            case "ALIGN_BASELINE":
                return RelativeLayout.ALIGN_BASELINE;
            case "ALIGN_LEFT":
                return RelativeLayout.ALIGN_LEFT;
            case "ALIGN_TOP":
                return RelativeLayout.ALIGN_TOP;
            case "ALIGN_RIGHT":
                return RelativeLayout.ALIGN_RIGHT;
            case "ALIGN_BOTTOM":
                return RelativeLayout.ALIGN_BOTTOM;
            case "ALIGN_PARENT_LEFT":
                return RelativeLayout.ALIGN_PARENT_LEFT;
            case "ALIGN_PARENT_TOP":
                return RelativeLayout.ALIGN_PARENT_TOP;
            case "ALIGN_PARENT_RIGHT":
                return RelativeLayout.ALIGN_PARENT_RIGHT;
            case "ALIGN_PARENT_BOTTOM":
                return RelativeLayout.ALIGN_PARENT_BOTTOM;
            case "CENTER_IN_PARENT":
                return RelativeLayout.CENTER_IN_PARENT;
            case "CENTER_HORIZONTAL":
                return RelativeLayout.CENTER_HORIZONTAL;
            case "CENTER_VERTICAL":
                return RelativeLayout.CENTER_VERTICAL;
            case "START_OF":
                return RelativeLayout.START_OF;
            case "END_OF":
                return RelativeLayout.END_OF;
            case "ALIGN_START":
                return RelativeLayout.ALIGN_START;
            case "ALIGN_END":
                return RelativeLayout.ALIGN_END;
            case "ALIGN_PARENT_START":
                return RelativeLayout.ALIGN_PARENT_START;
            case "ALIGN_PARENT_END":
                return RelativeLayout.ALIGN_PARENT_END;
            default:
                return RelativeLayout.ALIGN_BOTTOM;
        }
    }

    /**
     * Returns the shared flag from the banner listener; it does not ask the SDK and does not check
     * that the banner is attached.
     */
    public boolean isBannerReady() {
        if (!isEnabled() || !isBannerEnable()) {
            MyLog("IronSource not initialised");
            return false;
        }

        if (mContext == null) {
            MyLog("IronSource isBannerReadyToShow failed");
            return false;
        }
        MyLog("isBannerReadyTOoShow =====  isBannerReadyToShow " + isBannerLoaded);

        return isBannerLoaded;
    }

    /**
     * Builds the container on the first call only, so banner_align changes after the first show
     * have no effect on the rules.
     */
    public void showBanner() {
        if (!isEnabled() || !isBannerEnable()) {
            MyLog("IronSource not initialised");
            return;
        }

        if (mContext == null) {
            return;
        }

        sInstance.mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (relativeLayout == null) {
                    relativeLayout = new RelativeLayout(sInstance.mContext);
                    // The Activity's content FrameLayout; the new RelativeLayout is laid on top of
                    // the app's views there.
                    mFrameLayout = sInstance.mContext.findViewById(android.R.id.content);
                    mFrameLayout.addView(relativeLayout);
                    adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (sInstance.banner_align == null) {
                        // No alignment given: getBannerAlign puts the banner at the bottom.
                        adViewParams.addRule(sInstance.getBannerAlign(null));
                    } else {
                        // banner_align holds several rule names separated by '|'
                        String[] list = sInstance.banner_align.split("\\|");

                        for (String al : list) {
                            if (!al.isEmpty()) {
                                adViewParams.addRule(sInstance.getBannerAlign(al));
                            }
                        }
                    }
                }
                // Adds the banner only when it is not already attached, so repeated calls neither
                // add it twice nor log the funnel twice; after removeBanner it is re-added to the
                // same container.
                if (sInstance.mIronSourceBannerLayout.getParent() == null) {
                    relativeLayout.addView(sInstance.mIronSourceBannerLayout, adViewParams);
                    AdsFunnel.getInstance().adShownOnPriority(TAG, "" + sInstance.getBannerPriority(), sInstance.TYPE_BANNER);
                }
            }

        });

    }

    /**
     * Builds the interstitial listener that init registers when interstitials are enabled.
     */
    private void setCallbackInterstitial() {
        sInstance.mInterstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                // A ready interstitial uses up one unit of weightage before LOADED stops the timer
                // and the load clock.
                sInstance.isInterstitialAdLoaded = true;
                sInstance.ads_weightage_counter--;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_LOADED);
                MyLog("onInterstitialAdReady");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                sInstance.isInterstitialAdLoaded = false;
                if (ironSourceError != null && ironSourceError.getErrorMessage() != null) {
                    sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR, "onInterstitialLoadFailed " + ironSourceError.getErrorMessage());
                } else {
                    sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR, "onInterstitialLoadFailed");
                }
                MyLog("onInterstitialAdLoadFailed " + ironSourceError.getErrorMessage() + " " + ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened() {
                // Both the opened and show-succeeded events send STARTED, so the host's
                // onInterstitialOpen can be called twice for one show.
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_STARTED);
                MyLog("onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_CLOSED);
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
                MyLog("onInterstitialAdClosed");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_STARTED);
                MyLog("onInterstitialAdShowSucceeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                sInstance.isInterstitialAdLoaded = false;
                if (ironSourceError != null && ironSourceError.getErrorMessage() != null) {
                    sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR, "onInterstitialShowFailed " + ironSourceError.getErrorMessage());
                } else {
                    sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR, "onInterstitialShowFailed");
                }
                MyLog("onInterstitialAdShowFailed");
            }

            @Override
            public void onInterstitialAdClicked() {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_CLICKED);
                MyLog("onInterstitialAdClicked");
            }
        };
    }

    /**
     * Must run before init: the key turns isEnabled on and the banner settings are read when init
     * builds the layout. A null param keeps the earlier banner settings.
     */
    public void enable(String key, boolean debug, boolean sdk_debug, BannerParam param) {
        this.key = key;
        this.debug = debug;
        this.sdk_debug = sdk_debug;

        if (param != null) {
            banner_adsize = param.ad_size;
            banner_align = param.align;
        }
    }

    /**
     * Clearing the key makes isEnabled false, so every guarded method returns early from now on; a
     * later enable turns them back on.
     */
    public void disable() {
        key = null;
    }

    /**
     * Sets this network's slots and which formats are on; init and sendCallBack read the enable
     * flags, and the failure paths add 1 to these priorities.
     */
    public void setPriorities(int video_priority, int ads_priority, int banner_priority, boolean ads_enable, boolean banner_enable) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
        this.banner_enable = banner_enable;
        this.banner_priority = banner_priority;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public int getBannerPriority() {
        return banner_priority;
    }

    public void setVideoPriority(int video_priority) {
        this.video_priority = video_priority;
    }

    public void setAdsPriority(int ads_priority) {
        this.ads_priority = ads_priority;
    }

    public void setBannerPriority(int banner_priority) {
        this.banner_priority = banner_priority;
    }

    public boolean isBannerEnable() {
        return banner_enable;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    public boolean isEnabled() {
        return key != null;
    }

    /**
     * Prints only when sdk_debug is on, at error level under the IronSource tag.
     */
    private void MyLog(String str) {
        if (sdk_debug) {
            Log.e(TAG, str);
        }
    }

    /**
     * Lifecycle forwarding to the SDK; does nothing until init has stored an Activity.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
            return;
        }
        if (sInstance != null && sInstance.mContext != null) {
            IronSource.onResume(sInstance.mContext);
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
            return;
        }
        if (sInstance != null && sInstance.mContext != null) {
            IronSource.onPause(sInstance.mContext);
        }
    }

    /**
     * Format codes used as the first argument of sendCallBack.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_BANNER = 2;

    /**
     * Action codes; the same values are stored in the STATUS_* fields, so, for example,
     * STATUS_VIDEO == 9 means a timed-out request.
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
    private final int ACTION_SHOW_BANNER = 10;
    private int AD_TYPE = TYPE_VIDEO;


    /**
     * Shortcut for events with no error message.
     */
    private void sendCallBack(int ad_type, int action) {
        sendCallBack(ad_type, action, null);
    }
    HashMap<String, String> param = null;
    /**
     * Central event dispatch: fills a new map with network, type and action, updates the STATUS_*
     * state, calls the host callback and logs the map to AdsFunnel. When the callback is missing
     * or the format is disabled it returns first, so neither the status nor the funnel sees the
     * event.
     */
    private void sendCallBack(int ad_type, int action, String error_msg) {

        param = new HashMap<>();
        param.clear();

        param.put("Ad Network", TAG);

        if (ad_type == sInstance.TYPE_BANNER) {
            // Banner events are dropped when banners are disabled or no banner callback was given
            // to init.
            if (sInstance.bannerCallback == null || !isBannerEnable()) {
                return;
            }
            param.put("Ad type", "Banner");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Requested");
                    sInstance.bannerCallback.onAdRequestSend(param);
                    MyLog(TAG + " Banner ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Loaded");
                    sInstance.bannerCallback.onAdLoaded(param);
                    MyLog(TAG + " Banner ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.bannerCallback.onAdOpened(param);
                    MyLog(TAG + " Banner ACTION_STARTED");
                    break;
                // Banner clicks only reach the funnel log.
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Banner ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Closed");
                    sInstance.bannerCallback.onAdClosed(param);
                    MyLog(TAG + " Banner ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // Reports the interstitial load time as the banner's LoadTime.
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Fail To Load");
                    param.put("Error_Msg", error_msg);
                    sInstance.bannerCallback.onAdFailedToLoad(param);
                    MyLog(TAG + " Banner ACTION_ERROR " + error_msg);
                    break;
                case ACTION_SHOW_BANNER:
                    param.put("Action", "ShowAd");
                    sInstance.bannerCallback.onShowAd(param);
                    MyLog(TAG + " Banner ACTION_SHOW_INTERSTITIAL");
                    break;
            }
        } else if (ad_type == sInstance.TYPE_INTERSTITIAL) {

            // Interstitial events are dropped when interstitials are disabled or no interstitial
            // callback was given.
            if (sInstance.adsCallback == null || !isAdsEnable()) {
                return;
            }
            param.put("Ad type", "Interstitial");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                // Status is left at REQUEST_TIME_OUT, which is why repeated cacheAds calls keep
                // forwarding to the next priority.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    break;
                case ACTION_LOADED:
                    // The clock is stopped before LoadTime is read, so the value is this load's
                    // duration; then the timeout thread is ended and the mediation retry count is
                    // reset.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + loadTimeInterstitial);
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
                    // Moves mediation on before informing the host; the load clock and timer stop
                    // so the timeout cannot fire a second hand-off.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    param.put("Action", "Fail To Load");
                    param.put("Error_Msg", error_msg);
                    sInstance.adsCallback.onInterstitialLoadFailed(param);
                    sInstance.STATUS_INTERSTITIAL = action;
                    MyLog(TAG + " Interstitial ACTION_ERROR " + error_msg);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onInterstitialShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
            }
        } else if (ad_type == sInstance.TYPE_VIDEO) {
            // Video events need only a callback; unlike the other formats there is no enable flag
            // for video.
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
                // Hands the request on without changing STATUS_VIDEO, matching the interstitial
                // timeout branch.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    break;
                case ACTION_LOADED:
                    // stopLoadTimeVideo clears requestTimeVideo, so a second LOADED without a new
                    // request keeps the earlier load time.
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + loadTimeVideo);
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
                // Unlike interstitials, no hand-off to the next priority happens here; the
                // listener that reported the error asks for it.
                case ACTION_ERROR:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + loadTimeVideo);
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
            }
        }
        // Every event that passes the early returns is logged, including clicks and timeouts that
        // made no host callback; timeout entries carry only network and type.
        AdsFunnel.getInstance().TDLogEvent(param);
    }

    /**
     * Detaches the banner from its container; true if it was shown.
     */
    public boolean removeBanner() {
        // The flag clears even when the banner was not attached. The layout is kept for showBanner
        // to reattach, but isBannerReady stays false until the next load.
        isBannerLoaded = false;
        if (sInstance.mIronSourceBannerLayout == null || sInstance.mIronSourceBannerLayout.getParent() == null) {
            return false;
        }
        ((ViewGroup) sInstance.mIronSourceBannerLayout.getParent()).removeView(sInstance.mIronSourceBannerLayout);
        return true;
    }

}
