/*
 * Drives AdMob interstitial and rewarded video ads as one network in a mediation chain, and
 * reports each ad event to the app callbacks and to an analytics funnel. The expected call order
 * is enable, which sets the unit ids that make the manager enabled, then setPriorities, which
 * turns interstitials on, then init, which builds the AdMob objects, attaches the listeners and,
 * in non-sequential mediation, starts caching. cacheVideo and cacheAds post a load on the UI
 * thread and start a timeout thread. The AdMob listeners and the timers then decide, through
 * MediationManager, whether to cache this priority again or pass to priority + 1. The STATUS_*
 * codes, set in sendCallBack, in the cache methods and by the timers, keep a network from being
 * requested twice while a request is pending.
 */
package in.co.cc.nsdk.ad.admob;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.BannerParam;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Meant to be used through getInstance(): most methods act on sInstance fields, while enable,
 * setPriorities and isEnabled act on this, so both refer to the same object only when they are
 * called via getInstance().
 */
public class AdMobAdsManager
{

	/**
	 * Static flags set true by the loaded listener callbacks and cleared by the close and failure
	 * callbacks; for video they are also cleared by reward, completion and leaving the app.
	 */
	public static boolean isAdLoaded = false;
	public static boolean isVideoLoaded = false;
	public static boolean isBannerLoaded = false;
	private static AdMobAdsManager sInstance;

	private String TAG = "AdMob";
	/**
	 * Activity from the latest init call; the UI-thread posts in cacheVideo, cacheAds, showAd and
	 * showMIDVideo all go through it.
	 */
	private static Activity mContext;
	private AdMobAdsCallback adsCallback;
	private AdMobBannerCallback bannerCallback;
	private AdMobVideoCallback videoCallback;
	/**
	 * Text of the last load failure, the callback name followed by the error code, also echoed
	 * into the debug log by sendCallBack.
	 */
	private String ERROR_STR = null;

	private AdListener mAdListener;
	private RewardedVideoAdListener mRewardedVideoAdListener;
	private AdListener mBannerListener;

	private RewardedVideoAd mRewardedVideoAd;
	private InterstitialAd mInterstitialAd;
	private AdView mAdView;
	private AdRequest adRequest;

	/**
	 * Positions of this network in the mediation order, -1 until setPriorities runs; on failure or
	 * timeout, priority + 1 is handed to MediationManager.
	 */
	private int video_priority = -1;
	private int ads_priority = -1;
	private int banner_priority = -1;
	private boolean ads_enable = false;
	private boolean banner_enable = false;

	/**
	 * Each successful load decrements the working counter, and once it reaches zero a close in
	 * sequential weightage mode caches priority + 1 instead of this priority; the real_* copies
	 * keep the configured value for the reset methods.
	 */
	public int video_weightage_counter = 1;
	public int ads_weightage_counter = 1;

	public int real_video_weightage_counter = 1;
	public int real_ads_weightage_counter = 1;

	/**
	 * key is the interstitial unit id and also the enabled switch, since isEnabled is true exactly
	 * when it is non-null; key2 is the rewarded video unit id.
	 */
	private String key = null;
	private String key2 = null;
	private String banner_key = null;
	private String banner_adsize = null;
	private String banner_align = null;
	private boolean debug = false;
	private boolean sdk_debug = false;

	/**
	 * A new timeout thread is created for each request; the start methods replace the reference
	 * and the stop methods destroy the current one.
	 */
	private RequestTimeoutThread rtt_interstitial = null;
	private RequestTimeoutThread rtt_video = null;

	/**
	 * Limits compared with the tick value the timers report; they are read when a timer starts and
	 * again in its onFinish.
	 */
	private int TIME_OUT_INTERSTITIAL = 10;
	private int TIME_OUT_VIDEO = 20;

	/**
	 * Request start in epoch milliseconds, plus the measured load time that is reported as
	 * "LoadTime" in the loaded and error events.
	 */
	private long requestTimeVideo = 0;
	private int loadTimeVideo = 0;

	private long requestTimeInterstitial = 0;
	private int loadTimeInterstitial = 0;

	/**
	 * Last tick value reported by each running timer, reset to 0 when a timer starts or stops;
	 * onFinish compares it with the limit.
	 */
	public int interstitial_time = 0;
	public int video_time = 0;

	boolean isLoaded = false;

	RelativeLayout relativeLayout = null;
	FrameLayout mFrameLayout = null;
	RelativeLayout.LayoutParams adViewParams = null;

	/**
	 * Current request state per ad type, one of the ACTION_* codes, or -1 before the first
	 * request.
	 */
	public int STATUS_INTERSTITIAL = -1;
	public int STATUS_VIDEO = -1;
	public int STATUS_BANNER = -1;

	/**
	 * Selects the branch taken in sendCallBack.
	 */
	private final int TYPE_INTERSTITIAL = 0;
	private final int TYPE_VIDEO = 1;
	private final int TYPE_BANNER = 2;

	/**
	 * STATUS_* fields hold these codes.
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

	private int AD_TYPE = 1;
	HashMap<String, String> param = null;

	/**
	 * Lazily creates the single instance on the first call and returns that same object after
	 * that.
	 */
	public static AdMobAdsManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new AdMobAdsManager();
		}
		return sInstance;
	}

	/**
	 * @param iActivity
	 * @param bannerCb
	 * @param videoAdsCb
	 * @param interstialAdsCb
	 * @usage this method is used to initialize AdMob
	 */
	public boolean init(Activity iActivity, AdMobVideoCallback videoAdsCb,
			AdMobAdsCallback interstialAdsCb, AdMobBannerCallback bannerCb)
	{
		boolean success = true;
		// Fails without building anything unless enable has set a non-null interstitial unit id.
		if (iActivity == null || !isEnabled())
		{
			success = false;
			MyLog("ADMOB Init failed");
			return success;
		}
		try
		{
			MyLog("ADMOB*********************************************************************key " + sInstance.key);
			mContext = iActivity;
			// The request is rebuilt on each init, and that same request object is reused by every
			// later load.
			sInstance.adRequest = new AdRequest.Builder().build();
			// Video setup happens only once, so later init calls update mContext and the request
			// but keep the first video callback and listener; setCallbackVideo must build the
			// listener before it is attached just below.
			if (sInstance.mRewardedVideoAd == null)
			{
				videoCallback = videoAdsCb;
				isVideoLoaded = false;
				setCallbackVideo();
				sInstance.mRewardedVideoAd = MobileAds
						.getRewardedVideoAdInstance(iActivity);
				sInstance.mRewardedVideoAd
						.setRewardedVideoAdListener(sInstance.mRewardedVideoAdListener);
				// In sequential mediation nothing is loaded here; MediationManager decides when
				// cacheVideo and cacheAds run.
				if (!MediationManager.getInstance().isSequential())
				{
					sInstance.cacheVideo();
				}
			}
			// The interstitial is built only when setPriorities has enabled ads, with key as its
			// unit id; otherwise adsCallback stays unset and sendCallBack drops every interstitial
			// event.
			if (sInstance.mInterstitialAd == null && isAdsEnable())
			{
				adsCallback = interstialAdsCb;
				isAdLoaded = false;
				setCallback();
				sInstance.mInterstitialAd = new InterstitialAd(iActivity);
				sInstance.mInterstitialAd.setAdUnitId(sInstance.key);
				sInstance.mInterstitialAd
						.setAdListener(sInstance.mAdListener);
				if (!MediationManager.getInstance().isSequential())
				{
					sInstance.cacheAds();
				}
			}
		} catch (Exception e)
		{
			// Any exception during setup reports failure, but objects created before it stay
			// assigned, so a later init skips them.
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Builds the rewarded video listener, which turns AdMob events into sendCallBack events and,
	 * on close or failure, asks MediationManager to cache a chosen priority.
	 */
	private void setCallbackVideo()
	{
		try
		{
			mRewardedVideoAdListener = new RewardedVideoAdListener()
			{
				@Override
				public void onRewardedVideoAdLoaded()
				{
					MyLog("onRewardedVideoAdLoaded");
					isVideoLoaded = true;
					// Counts this load against the weightage; with setWeightageCount(2, …) the
					// counter goes 2 → 1 → 0 over two loads.
					sInstance.video_weightage_counter -= 1;
					sendCallBack(TYPE_VIDEO, ACTION_LOADED);
				}

				@Override
				public void onRewardedVideoAdOpened()
				{
					MyLog("onRewardedVideoAdOpened");
				}

				@Override
				public void onRewardedVideoStarted()
				{
					MyLog("onRewardedVideoStarted");
					sendCallBack(TYPE_VIDEO, ACTION_STARTED);
				}

				@Override
				public void onRewardedVideoAdClosed()
				{
					MyLog("onRewardedVideoAdClosed");
					isVideoLoaded = false;
					sendCallBack(TYPE_VIDEO, ACTION_CLOSED);

					// Non-sequential mode reloads this network; sequential weightage mode reloads
					// it while the counter is above zero, so a counter of 1 reloads and 0 moves to
					// priority + 1; otherwise caching restarts at priority 0 when caching from the
					// top, or reloads this priority.
					if (!MediationManager.getInstance().isSequential())
					{
						MediationManager.getInstance()
								.cacheVideo(sInstance.getVideoPriority());
					} else
					{
						if (MediationManager.getInstance()
								.isVideoCacheOnWeightage())
						{
							if (sInstance.video_weightage_counter > 0)
							{
								MediationManager.getInstance()
										.cacheVideo(sInstance.getVideoPriority());
							} else
							{
								MediationManager.getInstance()
										.cacheVideo(sInstance.getVideoPriority() + 1);
							}
						} else
						{
							if (MediationManager.getInstance().isCacheFromTop())
							{
								MediationManager.getInstance().cacheVideo(0);
							} else
							{
								MediationManager.getInstance()
										.cacheVideo(sInstance.getVideoPriority());
							}
						}
					}
				}

				@Override
				public void onRewarded(RewardItem rewardItem)
				{
					MyLog("onRewarded");
					// Clearing the flag makes isVideoAvailable report false until the next load.
					isVideoLoaded = false;
					sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
				}

				@Override
				public void onRewardedVideoAdLeftApplication()
				{
					MyLog("onRewardedVideoAdLeftApplication");
					isVideoLoaded = false;
				}

				@Override
				public void onRewardedVideoAdFailedToLoad(final int errorCode)
				{
					MyLog("onRewardedVideoAdFailedToLoad");
					isVideoLoaded = false;
					ERROR_STR = "onRewardedVideoAdFailedToLoad " + errorCode;
					// The error event stops the timer and sets STATUS_VIDEO to ACTION_ERROR before
					// the fall-through, so the timer's onFinish no longer sees ACTION_REQUESTED
					// and does not pass to priority + 1 a second time.
					sendCallBack(TYPE_VIDEO, ACTION_ERROR, ERROR_STR);
					MediationManager.getInstance()
							.cacheVideo(sInstance.getVideoPriority() + 1);
				}

				@Override
				public void onRewardedVideoCompleted()
				{
					MyLog("onRewardedVideoCompleted");
					isVideoLoaded = false;
				}
			};
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the interstitial listener; unlike the video one, a load failure does not call
	 * MediationManager here, because the ACTION_ERROR branch of sendCallBack does it.
	 */
	private void setCallback()
	{
		sInstance.mAdListener = new AdListener()
		{

			@Override
			public void onAdClosed()
			{
				super.onAdClosed();
				// The close event goes out before the loaded flag clears, and the next cache is
				// chosen by the same rules as the video close handler.
				sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
				isAdLoaded = false;
				if (!MediationManager.getInstance().isSequential())
				{
					MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
				} else
				{
					if (MediationManager.getInstance().isAdsCacheOnWeightage())
					{
						if (sInstance.ads_weightage_counter > 0)
						{
							MediationManager.getInstance()
									.cacheAds(sInstance.getAdsPriority());
						} else
						{
							MediationManager.getInstance()
									.cacheAds(sInstance.getAdsPriority() + 1);
						}
					} else
					{
						if (MediationManager.getInstance().isCacheFromTop())
						{
							MediationManager.getInstance().cacheAds(0);
						} else
						{
							MediationManager.getInstance()
									.cacheAds(sInstance.getAdsPriority());
						}
					}
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{

				super.onAdFailedToLoad(errorCode);
				isAdLoaded = false;
				ERROR_STR = "onAdFailedToLoad " + errorCode;
				sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, ERROR_STR);
			}

			@Override
			public void onAdLeftApplication()
			{
				super.onAdLeftApplication();
				MyLog("AdMob onAdLeftApplication");
			}

			@Override
			public void onAdOpened()
			{
				super.onAdOpened();
				sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
			}

			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				isAdLoaded = true;
				// Each interstitial load uses up one unit of the ads weightage.
				sInstance.ads_weightage_counter -= 1;
				sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
			}
		};
	}

	/**
	 * Replaces both limits; a running timer keeps the limit it was initialised with, while its
	 * onFinish compares against the current field.
	 */
	public void setTimeOut(int interstitialTime, int videoTime)
	{
		sInstance.TIME_OUT_INTERSTITIAL = interstitialTime;
		sInstance.TIME_OUT_VIDEO = videoTime;
	}

	/**
	 * Sets both the working and the baseline counters; for example, (3, 1) lets video be reloaded
	 * at this priority for 3 loads, while an interstitial close passes to priority + 1 after its
	 * first load.
	 */
	public void setWeightageCount(int video, int ads)
	{
		sInstance.real_video_weightage_counter = video;
		sInstance.real_ads_weightage_counter = ads;
		sInstance.video_weightage_counter = video;
		sInstance.ads_weightage_counter = ads;
	}

	/**
	 * Restores the working counter, so later closes reload this priority again.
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
	 * Marks the request start and clears the load time, so a stale value is not reported before
	 * the reply.
	 */
	private void setLoadTimeVideo()
	{
		sInstance.loadTimeVideo = 0;
		sInstance.requestTimeVideo = System.currentTimeMillis();
	}

	private void stopLoadTimeVideo()
	{
		// Milliseconds from request to load or error, narrowed to int.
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

	/**
	 * Milliseconds since the last setLoadTimeInterstitial, narrowed to int; the start time is
	 * kept, so repeated calls all measure from the same request.
	 */
	private void stopLoadTimeInterstitial()
	{
		sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
	}

	/**
	 * Starts a fresh timeout thread for a video request; onTick copies each tick into video_time,
	 * which onFinish compares with TIME_OUT_VIDEO.
	 */
	private void startVideoTimer()
	{

		sInstance.video_time = 0;
		sInstance.rtt_video = new RequestTimeoutThread();
		sInstance.rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO,
				new RequestTimeoutObserver()
				{

					@Override
					public void onFinish()
					{
						// onFinish acts only when the tick count reached the limit. ACTION_REQUESTED
						// below means neither a load nor an error arrived, since both move
						// STATUS_VIDEO off it and destroy this timer.
						if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO)
						{
							// still waiting for the request: fall through to the next network
							if (sInstance.STATUS_VIDEO == ACTION_REQUESTED)
							{
								MediationManager.getInstance()
										.cacheVideo(sInstance.getVideoPriority() + 1);
								sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
							}

						}
					}

					@Override
					public void onTick(int i)
					{
						sInstance.video_time = i;
					}
				});
		sInstance.rtt_video.start();
	}

	/**
	 * Runs on load, on error, or when cacheVideo finds a video already loaded; rtt_video keeps its
	 * reference after destroy.
	 */
	private void stopVideoTimer()
	{
		sInstance.video_time = 0;
		if (sInstance.rtt_video != null)
		{
			sInstance.rtt_video.destroy();
		}
	}

	private void startInterstitialTimer()
	{

		sInstance.interstitial_time = 0;
		sInstance.rtt_interstitial = new RequestTimeoutThread();
		sInstance.rtt_interstitial.init(TAG + "Interstitial", 1,
				sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver()
				{

					@Override
					public void onFinish()
					{
						if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL)
						{
							// still waiting for the request: fall through to the next network
							if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED)
							{
								MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
								// With ACTION_REQUEST_TIME_OUT set, the next cacheAds call on this
								// network skips the request and passes to priority + 1 again.
								sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
							}
						}
					}

					@Override
					public void onTick(int i)
					{
						sInstance.interstitial_time = i;
					}
				});
		sInstance.rtt_interstitial.start();
	}

	private void stopInterstitialTimer()
	{
		sInstance.interstitial_time = 0;
		if (sInstance.rtt_interstitial != null)
		{
			sInstance.rtt_interstitial.destroy();
		}
	}

	/**
	 * Requests one rewarded video unless a request is pending or a video is already loaded.
	 */
	public void cacheVideo()
	{
		if (!isEnabled())
		{
			NLog.e("AdMobAdsManager not initialised");
			return;
		}
		if (sInstance.mRewardedVideoAd != null)
		{
			// After a timeout this network is not asked again; the time-out event makes
			// sendCallBack hand the request to priority + 1.
			if (sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT)
			{
				sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
				return;
			} else if (sInstance.STATUS_VIDEO == ACTION_REQUESTED)
			{
				// prohibit multi API call
				return;
			}
			// A video that is still loaded needs no request, so the status becomes loaded and any
			// running timer stops.
			if (sInstance.isVideoAvailable())
			{
				sInstance.STATUS_VIDEO = ACTION_LOADED;
				sInstance.stopVideoTimer();
				return;
			}
			// The load and the ACTION_REQUESTED status happen later on the UI thread, while the
			// timer and the start time below are set at once on the calling thread, so the timer
			// can start before STATUS_VIDEO becomes ACTION_REQUESTED.
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					sInstance.mRewardedVideoAd.loadAd(sInstance.key2,
							sInstance.adRequest);
					sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
				}
			});
			sInstance.cacheNextVideo();
			sInstance.setLoadTimeVideo();
		}
	}

	/**
	 * Follows the same flow as cacheVideo for the interstitial, also gated by isAdsEnable; the
	 * load uses the unit id set on the InterstitialAd in init.
	 */
	public void cacheAds()
	{
		if (!isEnabled() || !isAdsEnable())
		{
			NLog.e("AdMobAdsManager not initialised");
			return;
		}
		if (sInstance.mInterstitialAd != null)
		{
			if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT)
			{
				sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
				return;
			} else if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED)
			{
				// prohibit multi API call
				return;
			}
			if (sInstance.isAdReady())
			{
				sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
				sInstance.stopInterstitialTimer();
				return;
			}
			mContext.runOnUiThread(new Runnable()
			{
				public void run()
				{

					sInstance.mInterstitialAd.loadAd(sInstance.adRequest);
					sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);

				}
			});
			sInstance.cacheNextAds();
			sInstance.setLoadTimeInterstitial();
		}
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
	 * to check if video is available
	 *
	 * @return
	 */
	public boolean isVideoAvailable()
	{
		if (!isEnabled())
		{
			MyLog("ADMOB not initialised");
			return false;
		}
		return isVideoLoaded;
	}

	/**
	 * to check if ad is ready
	 *
	 * @return
	 */
	public boolean isAdReady()
	{
		if (!isEnabled() || !isAdsEnable())
		{
			MyLog("ADMOB not initialised");
			return false;
		}
		if (mContext == null)
		{
			MyLog("ADMOB isAdReadyToShow failed");
			return false;
		}
		return isAdLoaded;
	}

	/**
	 * to show MID ads
	 */
	public void showMIDAd(final Activity activity, final String placement)
	{

		if (!isEnabled() || !isAdsEnable())
		{
			MyLog("ADMOB not initialised");
			return;
		}
		if (activity == null)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sInstance.mInterstitialAd.show();
			}
		});
	}

	/**
	 * show() is posted to the UI thread, while the show event and the funnel record are sent at
	 * once, before AdMob reacts; readiness is not checked here.
	 */
	public void showAd()
	{
		if (!isEnabled() || !isAdsEnable())
		{
			MyLog("ADMOB not initialised");
			return;
		}
		if (mContext == null)
		{
			return;
		}
		MyLog("ADMobAdsManager show Interstitial");
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sInstance.mInterstitialAd.show();
			}
		});
		sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
		AdsFunnel.getInstance()
				.adShownOnPriority("admob",
						sInstance.getAdsPriority() + "",
						TYPE_INTERSTITIAL);
	}

	/**
	 * Same pattern for the rewarded video; the funnel records this network's video priority as a
	 * string.
	 */
	public void showMIDVideo()
	{
		if (!isEnabled())
		{
			MyLog("ADMOB not initialised");
			return;
		}
		if (mContext == null)
		{
			return;
		}
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				sInstance.mRewardedVideoAd.show();
			}
		});
		sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);

		AdsFunnel
				.getInstance()
				.adShownOnPriority("admob", sInstance.getVideoPriority() + "",
						TYPE_VIDEO);
	}

	/**
	 * A non-null adUnitId is what makes isEnabled true; a null bannerParam leaves any earlier
	 * banner size and alignment in place.
	 */
	public void enable(String adUnitId, String videoUnitId, String bannerKey,
			boolean debug, boolean sdk_debug, BannerParam bannerParam)
	{
		this.key = adUnitId;
		this.key2 = videoUnitId;
		this.debug = debug;
		this.sdk_debug = sdk_debug;
		this.banner_key = bannerKey;
		if (bannerParam != null)
		{
			banner_adsize = bannerParam.ad_size;
			banner_align = bannerParam.align;
		}
	}

	/**
	 * Clearing key alone disables every gated method, while the ad objects and listeners built by
	 * init stay.
	 */
	public void disable()
	{
		key = null;
	}

	/**
	 * adsEnable gates every interstitial path; the priorities are the positions reported to
	 * MediationManager and the funnel.
	 */
	public void setPriorities(int video, int ads, int banner, boolean adsEnable,
			boolean bannerEnable)
	{
		video_priority = video;
		ads_priority = ads;
		ads_enable = adsEnable;
		banner_enable = bannerEnable;
		banner_priority = banner;
	}

	public int getVideoPriority()
	{
		return video_priority;
	}

	public int getAdsPriority()
	{
		return ads_priority;
	}

	public int getBannerPriority()
	{
		return banner_priority;
	}

	public void setVideoPriority(int priority)
	{
		video_priority = priority;
	}

	public void setAdsPriority(int priority)
	{
		ads_priority = priority;
	}

	public void setBannerPriority(int priority)
	{
		banner_priority = priority;
	}

	public boolean isBannerEnable()
	{
		return banner_enable;
	}

	public boolean isAdsEnable()
	{
		return ads_enable;
	}

	public boolean isEnabled()
	{
		boolean status = false;
		if (key == null)
		{
			status = false;
		} else
		{
			status = true;
		}
		return status;
	}

	/**
	 * Logs only when sdk_debug was passed to enable.
	 */
	private void MyLog(String log)
	{
		if (sdk_debug)
		{
			Log.e(TAG, log);
		}
	}

	/**
	 * Only the banner view is resumed; the interstitial and video objects get no lifecycle calls
	 * here.
	 */
	public void onResume()
	{
		if (!isEnabled())
		{
			MyLog("AdMob not initialised");
			return;
		}
		if (sInstance == null)
		{
			return;
		}
		if (sInstance.mAdView != null)
			sInstance.mAdView.resume();
	}

	/**
	 * Apart from the enabled check, nothing happens on pause.
	 */
	public void onPause()
	{
		if (!isEnabled())
		{
			MyLog("AdMob not initialised");
			return;
		}

	}

	public void onDestroy()
	{
		if (!isEnabled())
		{
			MyLog("AdMob not initialised");
			return;
		}
		if (sInstance == null)
		{
			return;
		}
		if (sInstance.mAdView != null)
			sInstance.mAdView.destroy();
	}

	private void sendCallBack(int type, int action)
	{
		sendCallBack(type, action, null);
	}

	/**
	 * Builds a fresh map for each event, updates the STATUS_* code and the timers for that type,
	 * calls the matching callback and finally logs the map to AdsFunnel; an early return for a
	 * missing callback or a disabled type also skips the funnel log.
	 */
	private void sendCallBack(int type, int action, String error_msg)
	{
		param = new HashMap<String, String>();
		param.put("Ad Network", TAG);
		if (type == TYPE_BANNER)
		{
			// Banner events need both a callback and banner_enable.
			if (sInstance.bannerCallback == null || !isBannerEnable())
			{
				return;
			}
			param.put("Ad type", "Banner");
			switch (action)
			{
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
				// Clicks are only logged and sent to the funnel; no callback method runs.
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
					param.put("LoadTime", "" + loadTimeInterstitial);
					sInstance.STATUS_BANNER = action;
					param.put("Action", "Fail To Load");
					param.put("Error_Msg", error_msg);
					sInstance.bannerCallback.onAdFailedToLoad(param);
					MyLog(TAG + " Banner ACTION_ERROR "
							+ ERROR_STR);
					break;
				case ACTION_SHOW_BANNER:
					param.put("Action", "ShowAd");
					sInstance.bannerCallback.onShowAd(param);
					MyLog(TAG + " Banner ACTION_SHOW_INTERSTITIAL");
					break;
			}
		} else if (type == TYPE_INTERSTITIAL)
		{
			if (sInstance.adsCallback == null || !isAdsEnable())
				return;
			param.put("Ad type", "Interstitial");
			switch (action)
			{
				case ACTION_REQUESTED:
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Requested");
					sInstance.adsCallback.onAdRequestSend(param);
					MyLog(TAG + " Interstitial ACTION_REQUESTED");
					break;
				case ACTION_LOADED:
					// The load time is measured, then the timer stops and the status leaves
					// ACTION_REQUESTED, so onFinish will not pass a loaded request on; the retry
					// count in MediationManager is then reset.
					sInstance.stopLoadTimeInterstitial();
					param.put("LoadTime", "" + loadTimeInterstitial);
					sInstance.stopInterstitialTimer();
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Loaded");
					sInstance.adsCallback.onAdLoaded(param);
					MediationManager.getInstance().resetRetryInterstitial();
					MyLog(TAG + " Interstitial ACTION_LOADED");
					break;
				case ACTION_STARTED:
					param.put("Action", "Opened");
					sInstance.adsCallback.onAdOpened(param);
					MyLog(TAG + " Interstitial ACTION_STARTED");
					break;
				case ACTION_CLICKED:
					param.put("Action", "Clicked");
					MyLog(TAG + " Interstitial ACTION_CLICKED");
					break;
				case ACTION_CLOSED:
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Closed");
					sInstance.adsCallback.onAdClosed(param);
					MyLog(TAG + " Interstitial ACTION_CLOSED");
					break;
				case ACTION_ERROR:
					// The fall-through to priority + 1 is issued before this network's status and
					// timer are updated.
					MediationManager.getInstance()
							.cacheAds(sInstance.getAdsPriority() + 1);
					sInstance.stopLoadTimeInterstitial();
					param.put("LoadTime", "" + loadTimeInterstitial);
					sInstance.stopInterstitialTimer();
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Fail To Load");
					param.put("Error_Msg", error_msg);
					sInstance.adsCallback.onAdFailedToLoad(param);
					MyLog(TAG + " Interstitial ACTION_ERROR "
							+ ERROR_STR);
					break;
				case ACTION_SHOW_INTERSTITIAL:
					param.put("Action", "ShowAd");
					sInstance.adsCallback.onShowAd(param);
					MyLog(TAG
							+ " Interstitial ACTION_SHOW_INTERSTITIAL");
					break;
				// A timeout only passes to the next priority; the status stays
				// ACTION_REQUEST_TIME_OUT and no callback runs.
				case ACTION_REQUEST_TIME_OUT:
					MediationManager.getInstance()
							.cacheAds(sInstance.getAdsPriority() + 1);
					break;
			}
		} else if (type == TYPE_VIDEO)
		{
			// Video events need only a callback and are not gated by an enable flag.
			if (sInstance.videoCallback == null)
				return;
			param.put("Ad type", "Video");
			switch (action)
			{
				case ACTION_REQUESTED:
					sInstance.STATUS_VIDEO = action;
					param.put("Action", "Requested");
					sInstance.videoCallback.onRewardedVideoRequestSend(param);
					MyLog(TAG + " Rewarded Video ACTION_REQUESTED");

					break;
				case ACTION_LOADED:
					// Mirrors the interstitial load in the same order: load time, timer stop,
					// status, callback, then retry reset.
					sInstance.stopLoadTimeVideo();
					param.put("LoadTime", "" + loadTimeVideo);
					sInstance.stopVideoTimer();
					sInstance.STATUS_VIDEO = action;
					param.put("Action", "Loaded");
					sInstance.videoCallback.onRewardedVideoAdLoaded(param);
					MediationManager.getInstance().resetRetryVideo();
					MyLog(TAG + " Video ACTION_LOADED");
					break;
				case ACTION_STARTED:
					param.put("Action", "Started");
					sInstance.videoCallback.onRewardedVideoStarted(param);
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
				// Unlike the interstitial error, there is no fall-through here; the video listener
				// calls MediationManager itself after this returns.
				case ACTION_ERROR:
					sInstance.stopLoadTimeVideo();
					param.put("LoadTime", "" + loadTimeVideo);
					sInstance.stopVideoTimer();
					sInstance.STATUS_VIDEO = action;
					param.put("Action", "Fail to Load");
					param.put("Error_Msg", error_msg);
					sInstance.videoCallback.onRewardedVideoAdFailedToLoad(param);
					MyLog(TAG + " Video ACTION_ERROR "
							+ ERROR_STR);
					break;
				case ACTION_GRATIFY:
					param.put("Action", "Gratified");
					sInstance.videoCallback.onRewarded(param);
					MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
					break;
				case ACTION_SHOW_VIDEO:
					param.put("Action", "ShowVideo");
					sInstance.videoCallback.onShowRewardedVideo(param);
					MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
					break;
				// Passes to the next video priority without a callback, as the interstitial
				// time-out does.
				case ACTION_REQUEST_TIME_OUT:
					MediationManager.getInstance()
							.cacheVideo(sInstance.getVideoPriority() + 1);
					break;
			}
		}

		// Every event that passes its type's guard ends here, including clicks and actions with no
		// case, which carry only the network and ad type.
		AdsFunnel.getInstance().TDLogEvent(param);
	}
}
