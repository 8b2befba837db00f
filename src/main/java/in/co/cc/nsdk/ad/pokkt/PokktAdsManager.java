/*
 * Wraps the Pokkt SDK as one network in a mediated rewarded-video and interstitial waterfall, and
 * reports each step of an ad's life to listeners and to the ads funnel log. enable() must run
 * first, since a non-null key is what makes every public call work, and init() must run next to
 * store the activity and callbacks, register the SDK delegates and, outside sequential mediation,
 * start caching. cacheVideo/cacheAds start an SDK request and a timeout timer. The SDK delegates
 * and the timers then push STATUS_VIDEO/STATUS_INTERSTITIAL forward through sendCallBack. On
 * failure, timeout or close, MediationManager is asked to cache at this network's priority, the
 * next one, or zero.
 */
package in.co.cc.nsdk.ad.pokkt;

import android.app.Activity;
import android.util.Log;

import com.pokkt.PokktAds;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class PokktAdsManager {
	/**
	 * Lazily created single instance. Most methods read and write state through sInstance instead
	 * of this, so they assume the object came from getInstance().
	 */
	private static PokktAdsManager sInstance ;
	public static PokktAdsManager getInstance() {
		if (sInstance == null) {
			sInstance = new PokktAdsManager();
		}
		return sInstance;
	}
	private Activity mContext;
	private String TAG = "Pokkt";
	private PokktVideoCallback videoCallback;
	private PokktAdsCallback adsCallback;
	private String ERROR_STR = null;
	/**
	 * Stays -1 until setPriorities or setVideoPriority runs. Callbacks add 1 to it to hand a
	 * request to the next network in the mediation order.
	 */
	private int video_priority = -1;
	/**
	 * Working weightage counters drop by one on each cache completion. The real_ copies keep the
	 * configured value so the reset methods can restore it.
	 */
	public int video_weightage_counter = 1;
	public int ads_weightage_counter = 1;
	public int real_video_weightage_counter = 1;
	public int real_ads_weightage_counter = 1;
	private String key = null;
    private String key2 = null;
	private boolean debug = false;
	private boolean sdk_debug = false;
	private int ads_priority = -1;
	/**
	 * Picks which SDK event grants the reward: -1 uses videoAdGratified, -10 uses
	 * videoAdCompleted, and any other value sends no gratify callback.
	 */
	private int test_gratify = -1;
	private boolean ads_enable = false;
	private RequestTimeoutThread rtt_interstitial = null;
	private RequestTimeoutThread rtt_video = null;
	/**
	 * Timeout limits passed to RequestTimeoutThread and compared against the tick value in
	 * onFinish. setTimeOut only affects timers started after it runs.
	 */
	private int TIME_OUT_INTERSTITIAL = 10;
	private int TIME_OUT_VIDEO = 20;
	/**
	 * Load times are in milliseconds, measured from the request start to the loaded or error
	 * callback, and reported as "LoadTime".
	 */
	private int loadTimeVideo = 0;
	private long requestTimeVideo = 0;
	private int loadTimeInterstitial = 0;
	private long requestTimeInterstitial = 0;
	public int interstitial_time = 0;
	public int video_time = 0;
	/**
	 * Hold the last ACTION_* code applied to each ad type, with -1 meaning nothing has happened
	 * yet. cacheVideo/cacheAds and the timers branch on these values.
	 */
	public int STATUS_INTERSTITIAL = -1;
	public int STATUS_VIDEO = -1;
	/**
	 * These flags are static and shared by all instances. They are set only by the SDK caching
	 * callbacks and cleared by init and by failure and close callbacks.
	 */
	public static boolean isVideoLoaded = false;
	public static boolean isAdLoaded = false;
	private final int TYPE_INTERSTITIAL = 0;
	private final int TYPE_VIDEO = 1;
	// ACTION
	private final int ACTION_REQUESTED = 0;
	private final int ACTION_LOADED = 1;
	private final int ACTION_STARTED = 2;
	private final int ACTION_CLICKED = 3;
	private final int ACTION_CLOSED = 4;
	private final int ACTION_ERROR = 5;
	private final int ACTION_GRATIFY = 6;
	private final int ACTION_SHOW_VIDEO = 7;
	private final int ACTION_SHOW_INTERSTITIAL = 8;
	/**
	 * A request sitting in this state makes later cacheVideo/cacheAds calls forward straight to
	 * the next priority. It stays that way until a loaded, error or closed callback overwrites the
	 * status.
	 */
	private final int ACTION_REQUEST_TIME_OUT = 9;

	private int AD_TYPE = TYPE_VIDEO;

	/**
	 * Returns false without touching state if enable() has not set a key or the activity is null.
	 * Any exception from the SDK setup is printed and also yields false.
	 */
	public boolean init(Activity context, PokktVideoCallback videoCallback, PokktAdsCallback adsCallback) {
		if (context == null || !isEnabled()) {
			MyLog("Pokkt Init failed");
			return false;
		}
		try {
			mContext = context;
			this.videoCallback = videoCallback;
			this.adsCallback = adsCallback;

			MyLog("*********************************************************************key set");

			// Clears any loaded flag left from an earlier session, so availability checks wait for
			// a fresh caching callback.
			sInstance.isAdLoaded = false;
			sInstance.isVideoLoaded = false;
			PokktAds.setPokktConfig(sInstance.key, sInstance.key2, mContext);

			PokktAds.setThirdPartyUserId("123456");

			PokktAds.Debugging.shouldDebug(mContext, debug); 	// Setting true
													// enables the SDK log at
													// Logcat.

			// Registering the video callbacks.
			setVideoCallback();

			// In sequential mediation, MediationManager decides when this network caches, so init
			// only registers delegates.
			if(!MediationManager.getInstance().isSequential())
				sInstance.cacheVideo();


			if (isAdsEnable()) {
				setInterstitialCallback();
				if(!MediationManager.getInstance().isSequential())
					sInstance.cacheAds();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

	}

	/**
	 * The values are read when a timer is built, so a timer that is already running keeps its old
	 * limit.
	 */
	public void setTimeOut(int interstitial, int video) {
		sInstance.TIME_OUT_INTERSTITIAL = interstitial;
		sInstance.TIME_OUT_VIDEO = video;
	}

	/**
	 * Sets both the working and the configured counters. For example, with videoData 2, two video
	 * loads bring the working counter to 0, and after that the next close moves on to the next
	 * priority.
	 */
	public void setWeightageCount(int videoData, int adData) {
		sInstance.real_video_weightage_counter = videoData;
		sInstance.real_ads_weightage_counter = adData;

		sInstance.video_weightage_counter = videoData;
		sInstance.ads_weightage_counter = adData;
	}

	public void resetVideoWeightageCount() {
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
	}

	public void resetAdsWeightageCount() {
		sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
	}

	/**
	 * Records the request start. loadTimeVideo is zeroed so a report made before completion shows
	 * 0.
	 */
	private void setLoadTimeVideo() {
		sInstance.loadTimeVideo = 0;
		requestTimeVideo = System.currentTimeMillis();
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
	 * Unlike the video version, this keeps requestTimeInterstitial, so every later loaded or error
	 * report measures from the same request start.
	 */
	private void stopLoadTimeInterstitial() {
		sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
	}

	/**
	 * Each call builds a new timer thread. onTick mirrors the elapsed count into video_time, which
	 * onFinish then checks.
	 */
	private void startVideoTimer() {
		sInstance.video_time = 0;
		sInstance.rtt_video = new RequestTimeoutThread();
		sInstance.rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {

			@Override
			public void onFinish() {
				// Only a request still pending at the limit is passed on. If the status has
				// already moved to loaded or error, the timer finishing does nothing.
				if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
					MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
					sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
				}
			}

			@Override
			public void onTick(int time) {
				sInstance.video_time = time;
			}

		});
		sInstance.rtt_video.start();

	}

	/**
	 * Destroys the current timer but keeps the reference. A later destroy on an old timer happens
	 * only if no new timer has replaced it.
	 */
	private void stopVideoTimer() {
		sInstance.video_time = 0;
		if (sInstance.rtt_video != null)
			sInstance.rtt_video.destroy();
	}

	private void startInterstitialTimer() {
		sInstance.interstitial_time = 0;
		sInstance.rtt_interstitial = new RequestTimeoutThread();
		sInstance.rtt_interstitial.init(TAG + "Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL,
				new RequestTimeoutObserver() {

					@Override
					public void onFinish() {
						if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL
								&& sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED) {
							
							MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
							sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
						}
					}

					@Override
					public void onTick(int time) {
						sInstance.interstitial_time = time;
					}

				});
		sInstance.rtt_interstitial.start();

	}

	private void stopInterstitialTimer() {
		sInstance.interstitial_time = 0;
		if (sInstance.rtt_interstitial != null)
			sInstance.rtt_interstitial.destroy();
	}

	/**
	 * Moves through the video status. A timed-out request is forwarded, a pending one is left
	 * alone, and an already cached video is marked loaded. Only otherwise is a new SDK request
	 * started along with its timer.
	 */
	public void cacheVideo() {
		if(!isEnabled()){
			NLog.e("PokktAdsManager not initialised");
			return;
		}
		if (sInstance.mContext == null)
			return;
		if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUEST_TIME_OUT) {
			sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
			return;
		}
		// Guards against duplicate requests. A second call while the first is pending neither
		// re-requests nor restarts the timer.
		if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED)
			return;
		if (sInstance.isVideoAvailable()) {
			sInstance.STATUS_VIDEO = ACTION_LOADED;
			sInstance.stopVideoTimer();
		} else {
			PokktAds.VideoAd.cacheRewarded("screen");
			// sendCallBack is what sets STATUS_VIDEO to requested, and it returns early when no
			// video callback is registered. In that case the status stays unchanged and the
			// timer's onFinish condition never matches.
			sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
			sInstance.cacheNextVideo();
			sInstance.setLoadTimeVideo();
		}
	}

	/**
	 * Same flow as cacheVideo, but it also requires interstitial ads to be enabled through
	 * enable().
	 */
	public void cacheAds() {
		if(!isEnabled() || !isAdsEnable()){
			NLog.e("PokktAdsManager not initialised");
			return;
		}
		if (sInstance.mContext == null)
			return;
		if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUEST_TIME_OUT){
			sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
			return;
		}
		if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED)
			return;
		if (sInstance.isAdReady()) {
			sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
			sInstance.stopInterstitialTimer();
		} else {
			PokktAds.Interstitial.cacheNonRewarded("screen");
			sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
			sInstance.cacheNextAds();
			sInstance.setLoadTimeInterstitial();
		}
	}

	/**
	 * Starts the request timeout timer for the interstitial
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
	 * Registers the SDK video delegate. Its methods update the loaded flag and weightage, report
	 * through sendCallBack, and on failure or close tell MediationManager which priority to cache
	 * next.
	 */
	private void setVideoCallback() {

		PokktAds.VideoAd.setDelegate(new PokktAds.VideoAd.VideoAdDelegate() {

			@Override
			public void videoAdCachingCompleted(String arg0, boolean arg1, double arg2) {
				sInstance.isVideoLoaded = true;
				// Counts loads against the weightage. videoAdClosed reads this counter to decide
				// whether to stay on this priority.
				sInstance.video_weightage_counter--;
				sendCallBack(TYPE_VIDEO, ACTION_LOADED);
				MyLog("Callback Video videoAdCachingCompleted");

			}

			@Override
			public void videoAdCachingFailed(String arg0, boolean arg1, String arg2) {
				sInstance.isVideoLoaded = false;
				ERROR_STR = "videoAdCachingFailed " + arg2;
				sendCallBack(TYPE_VIDEO, ACTION_ERROR);
				// For video, the fall-through to the next network happens here in the delegate,
				// because the ACTION_ERROR branch of sendCallBack does not call MediationManager
				// for video.
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
				MyLog("Callback Video videoAdCachingFailed");

			}

			@Override
			public void videoAdDisplayed(String arg0, boolean arg1) {
				sendCallBack(TYPE_VIDEO, ACTION_STARTED);
				MyLog("Callback Video videoAdDisplayed");

			}

			@Override
			public void videoAdFailedToShow(String arg0, boolean arg1, String arg2) {
				sInstance.isVideoLoaded = false;
				ERROR_STR = "videoAdFailedToShow " + arg2;
				sendCallBack(TYPE_VIDEO, ACTION_ERROR);
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
				MyLog("Callback Video videoAdFailedToShow");

			}

			@Override
			public void videoAdClosed(String arg0, boolean arg1) {
				sInstance.isVideoLoaded = false;
				sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
				MyLog("Callback Video videoAdClosed");
				// Non-sequential mode re-caches at the same priority. Sequential mode re-caches at
				// the same priority while the weightage counter is above 0, otherwise at the next
				// one. When weightage is off, it caches from priority 0 if cache-from-top is set,
				// else the same priority.
				if(!MediationManager.getInstance().isSequential()){
					MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
				}else{
					if(MediationManager.getInstance().isVideoCacheOnWeightage())
					{
						if (sInstance.video_weightage_counter > 0)
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
						else
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
					}else if(MediationManager.getInstance().isCacheFromTop()){
						MediationManager.getInstance().cacheVideo(0);
					}else{
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
					}
				}

			}

			@Override
			public void videoAdSkipped(String arg0, boolean arg1) {

				MyLog("Callback Video videoAdSkipped");

			}

			@Override
			public void videoAdCompleted(String arg0, boolean arg1) {

				MyLog("Callback Video videoAdCompleted");
				// With test_gratify at -10, the reward is granted on completion instead of on the
				// SDK's gratified event.
				if (sInstance.test_gratify == -10)
					sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);

			}

			@Override
			public void videoAdGratified(String arg0, boolean arg1, double arg2) {
				MyLog("Callback Video videoAdGratified");
				if (sInstance.test_gratify == -1)
					sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);

			}
		});

	}

	/**
	 * Setting the callbacks for Interstitial
	 */
	private void setInterstitialCallback() {

		// Registers the SDK interstitial delegate. Unlike the video delegate, its failure methods
		// do not call MediationManager.
		PokktAds.Interstitial.setDelegate(new PokktAds.Interstitial.InterstitialDelegate() {

			@Override
			public void interstitialCachingCompleted(String arg0, boolean arg1, double arg2) {

				sInstance.isAdLoaded = true;
				sInstance.ads_weightage_counter--;
				sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);

				MyLog("Callback Interstitial interstitialCachingCompleted");

			}

			@Override
			public void interstitialCachingFailed(String arg0, boolean arg1, String arg2) {
				// The move to the next interstitial network happens inside sendCallBack's
				// ACTION_ERROR branch, which runs only when an ads callback is set and ads are
				// enabled.
				sInstance.isAdLoaded = false;
				ERROR_STR = "interstitialCachingFailed " + arg2;
				sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
				MyLog("Callback Interstitial interstitialCachingFailed");

			}

			@Override
			public void interstitialDisplayed(String arg0, boolean arg1) {
				sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
				MyLog("Callback Interstitial interstitialDisplayed");

			}

			@Override
			public void interstitialFailedToShow(String arg0, boolean arg1, String arg2) {
				sInstance.isAdLoaded = false;
				ERROR_STR = "interstitialFailedToShow " + arg2;
				sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
				MyLog("Callback Interstitial interstitialFailedToShow");

			}

			@Override
			public void interstitialClosed(String arg0, boolean arg1) {
				sInstance.isAdLoaded = false;
				sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
				MyLog("Callback Interstitial interstitialClosed");

				// Same priority choice as videoAdClosed, but using the ads weightage counter and
				// the ads priority.
				if(!MediationManager.getInstance().isSequential()){
					MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
				}else{
					if(MediationManager.getInstance().isAdsCacheOnWeightage())
					{
						if (sInstance.ads_weightage_counter > 0)
							MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
						else
							MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
					}else if(MediationManager.getInstance().isCacheFromTop()){
						MediationManager.getInstance().cacheAds(0);
					}else{
						MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
					}
				}

			}

			@Override
			public void interstitialSkipped(String arg0, boolean arg1) {

				MyLog("Callback Interstitial interstitialSkipped");

			}

			@Override
			public void interstitialCompleted(String arg0, boolean arg1) {

				MyLog("Callback Interstitial interstitialCompleted");
			}

			@Override
			public void interstitialGratified(String arg0, boolean arg1, double arg2) {

				MyLog("Callback Interstitial interstitialGratified");

			}
		});

	}

	/**
	 * Checks if the video is available or not
	 * 
	 * @return true if a video has been cached
	 */
	public boolean isVideoAvailable() {
		if(!isEnabled()){
			MyLog("Pokkt not initialised");
			return false;
		}
		if (mContext == null){
			MyLog("Pokkt isVideoReadyToShow failed");
			return false;
		}
		// Reflects only the caching and close callbacks. It does not ask the SDK directly.
		return sInstance.isVideoLoaded;

	}

	/**
	 * Shows the cached rewarded video.
	 */
	public void showVideo() {
		if(!isEnabled()){
			MyLog("Pokkt not initialised");
			return;
		}
		if (mContext == null)
			return;
		// runOnUiThread posts the show when called off the UI thread, so the show callback and
		// funnel event below can fire before the SDK displays anything.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PokktAds.VideoAd.showRewarded("screen");
			}
		});


		MyLog("Pokkt showVideo");
		sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
		// Logs the current video priority as a string to the funnel, so setVideoPriority must have
		// run for a meaningful value.
		AdsFunnel.getInstance().adShownOnPriority("pokkt", "" + sInstance.getVideoPriority(),TYPE_VIDEO);
	}

	public boolean isAdReady() {
		if(!isEnabled() || !isAdsEnable()){
			MyLog("POKKT not initialised");
			return false;
		}
		if (mContext == null){
			MyLog("POKKT isAdReadyToShow failed");
			return false;
		}
		return sInstance.isAdLoaded;
	}

	public void showAd() {
		if(!isEnabled() || !isAdsEnable()){
			MyLog("POKKT not initialised");
			return;
		}
		if (mContext == null)
			return;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PokktAds.Interstitial.showNonRewarded("screen");
			}
		});
		sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
		AdsFunnel.getInstance().adShownOnPriority("pokkt", "" + sInstance.getAdsPriority(), TYPE_INTERSTITIAL);

	}

	/**
	 * Only stores configuration. param is not kept, and nothing reaches the SDK until init runs. A
	 * null key leaves the manager disabled.
	 */
	public void enable(String key, String key2 ,Param param, boolean debug, int ads_priority, int test_gratify,
			boolean ads, boolean sdk_debug) {
		this.key = key;
        this.key2 = key2;
		this.debug = debug;
		this.ads_priority = ads_priority;
		this.test_gratify = test_gratify;
		this.ads_enable = ads;
		this.sdk_debug = sdk_debug;
	}

	/**
	 * Clearing the key makes isEnabled false, so later public calls return early. Stored
	 * callbacks, timers and flags are left as they are.
	 */
	public void disable() {
		key = null;
	}

	public boolean isEnabled() {
		return key != null;
	}

	public boolean isAdsEnable() {
		return ads_enable;
	}

	/**
	 * Sets only the video priority. The ads priority comes from enable or setAdsPriority.
	 */
	public void setPriorities(int video_priority) {
		this.video_priority = video_priority;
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

	/**
	 * Gated by sdk_debug, separately from debug, which controls the SDK's own logcat output.
	 */
	private void MyLog(String msg) {
		if (sdk_debug) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * Replaced by a fresh map on every sendCallBack, so listeners that keep a map keep their own
	 * copy of it.
	 */
	HashMap<String, String> param = null;

	/**
	 * Only checks the enabled state. No lifecycle call is forwarded to the SDK.
	 */
	public void onResume() {
		if(!isEnabled()){
			MyLog("Pokkt not initialised");
			return;
		}
	}

	public void onPause() {
		if(!isEnabled()){
			MyLog("Pokkt not initialised");
			return;
		}
	}

	/**
	 * The central dispatcher: it updates the status for the ad type, stops timers and measures
	 * load time where needed, calls the listener, and ends by logging the map to the funnel. An
	 * early return for a missing callback skips both the status update and the funnel log.
	 */
	private void sendCallBack(int type, int action) {
		param = new HashMap<String, String>();
		param.clear();
		param.put("Ad Network", TAG);
		switch (type) {
		case TYPE_INTERSTITIAL:
			if (sInstance.adsCallback == null || !isAdsEnable())
				return;
			param.put("Ad type", "Interstitial");
			switch (action) {
			case ACTION_REQUESTED:
				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Requested");
				sInstance.adsCallback.onAdRequestSend(param);
				MyLog(TAG + " Interstitial ACTION_REQUESTED");
				break;
			case ACTION_LOADED:
				// Load time is taken before the timer stops, and the status is set to loaded
				// before the listener runs, so a cacheAds call from inside onAdLoaded sees the
				// loaded status.
				sInstance.stopLoadTimeInterstitial();
				param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
				sInstance.stopInterstitialTimer();
				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Loaded");
				sInstance.adsCallback.onAdLoaded(param);
				MediationManager.getInstance().resetRetryInterstitial();
				MyLog(TAG + " Interstitial ACTION_LOADED");
				break;
			case ACTION_ERROR:
				// Hands the request to the next network first, then finishes the bookkeeping for
				// this failed request.
				MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
				sInstance.stopLoadTimeInterstitial();
				param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
				sInstance.stopInterstitialTimer();
				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Fail To Load");
				if (ERROR_STR != null)
					param.put("Error_Msg", ERROR_STR);
				sInstance.adsCallback.onAdFailedToLoad(param);
				MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
				break;
			case ACTION_CLOSED:
				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Closed");
				sInstance.adsCallback.onAdClosed(param);
				MyLog(TAG + " Interstitial ACTION_CLOSED");
				break;
			case ACTION_STARTED:
				param.put("Action", "Opened");
				sInstance.adsCallback.onAdOpened(param);
				MyLog(TAG + " Interstitial ACTION_STARTED");
				break;
			// No listener method exists for clicks. Only the funnel log below records them.
			case ACTION_CLICKED:
				param.put("Action", "Clicked");
				MyLog(TAG + " Interstitial ACTION_CLICKED");
				break;
			// Only forwards to the next priority. The status stays at timeout, and the funnel gets
			// a map with just the network and ad type.
			case ACTION_REQUEST_TIME_OUT:
				MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
				break;
			case ACTION_SHOW_INTERSTITIAL:
				param.put("Action", "ShowAd");
				sInstance.adsCallback.onShowAd(param);
				MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
				break;

			default:
				break;

			}
			break;
		case TYPE_VIDEO:
			// Video events go through even when interstitial ads are disabled, since only a
			// missing video callback stops them.
			if (sInstance.videoCallback == null)
				return;
			param.put("Ad type", "Video");
			switch (action) {
			case ACTION_REQUESTED:
				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Requested");
				sInstance.videoCallback.onPokktVideoRequestSend(param);
				MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
				break;
			case ACTION_LOADED:
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime", "" + sInstance.loadTimeVideo);
				sInstance.stopVideoTimer();
				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Loaded");
				sInstance.videoCallback.onAdCachingCompleted(param);
				MediationManager.getInstance().resetRetryVideo();
				MyLog(TAG + " Video ACTION_LOADED");
				break;
			// No MediationManager call is made here. The video delegate requests the next priority
			// itself.
			case ACTION_ERROR:
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime", "" + sInstance.loadTimeVideo);
				sInstance.stopVideoTimer();
				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Fail to Load");
				if (ERROR_STR != null)
					param.put("Error_Msg", ERROR_STR);
				sInstance.videoCallback.onAdCachingFailed(param);
				MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR);
				break;
			case ACTION_CLOSED:
				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Closed");
				sInstance.videoCallback.onAdClosed(param);
				MyLog(TAG + " Rewarded Video ACTION_CLOSED");
				break;
			case ACTION_STARTED:
				param.put("Action", "Started");
				sInstance.videoCallback.onAdDisplayed(param);
				MyLog(TAG + " Video ACTION_STARTED");

				break;
			case ACTION_CLICKED:
				param.put("Action", "Clicked");
				MyLog(TAG + " Video ACTION_CLICKED");
				break;
			case ACTION_REQUEST_TIME_OUT:
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
				break;
			case ACTION_SHOW_VIDEO:
				param.put("Action", "ShowVideo");
				sInstance.videoCallback.onPokktShowVideo(param);
				MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
				break;
			case ACTION_GRATIFY:
				param.put("Action", "Gratified");
				sInstance.videoCallback.onAdGratified(param);
				MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
				break;
			default:
				break;
			}
			break;
		}

		// Reached only after a break. Any early return above means the event is not logged.
		AdsFunnel.getInstance().TDLogEvent(param);
	}

}
