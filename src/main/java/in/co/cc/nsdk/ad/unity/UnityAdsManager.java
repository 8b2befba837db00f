/*
 * Runs Unity Ads rewarded video as one network in a mediation chain, keeping the key, priorities,
 * timers and request state on a single shared instance. enable must set a key before init builds
 * the SDK listener and initialises the SDK. cacheVideo reports Requested and starts a timeout
 * timer and a load clock, while readiness arrives later through the listener's onUnityAdsReady.
 * Listener and timer events go through sendCallBack, which sets STATUS_VIDEO for most actions,
 * notifies the app callback and logs to AdsFunnel. On errors or timeouts, MediationManager is
 * asked for the next priority.
 */
package in.co.cc.nsdk.ad.unity;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Methods read and write state through sInstance rather than this, so only the object from
 * getInstance should be used.
 */
public class UnityAdsManager {
	private String TAG = "UnityAds";
	private String ERROR_STR = null;

	/**
	 * Both priorities are -1 until set; getVideoPriority() + 1 is what passes a failed or
	 * timed-out request to the next network.
	 */
	private int video_priority = -1;
	private int ads_priority = -1;
	public int video_weightage_counter = 1;
	public int real_video_weightage_counter = 1;


	private static UnityAdsManager sInstance;
	private UnityAds unityAds;
	private IUnityAdsListener iUnityAdsListener;
	private Activity mContext;
	private String key = null;
	private boolean debug = false;
	private boolean sdk_debug = false;
	private UnityAdsCallback videoCallback;
	private RequestTimeoutThread rtt_video = null;
	private int TIME_OUT_INTERSTITIAL = 10;
	private int TIME_OUT_VIDEO = 20;
	private long requestTimeVideo = 0;
	private int loadTimeVideo = 0;
	public int video_time = 0;
	/**
	 * Holds the last ACTION_ code, or -1 before any request; cacheVideo uses it to drop a
	 * duplicate request and to detect a timeout.
	 */
	public int STATUS_VIDEO = -1;
	/**
	 * Static flag, set true only when the "rewardedVideo" placement is ready and cleared by init,
	 * finish and error.
	 */
	public static boolean isAdLoaded =false;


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
	private final int ACTION_SHOW_INTERSTITIAL = 8;
	private final int ACTION_REQUEST_TIME_OUT = 9;
	private int AD_TYPE = TYPE_VIDEO;

	public static UnityAdsManager getInstance() {
		if (sInstance == null)
			sInstance = new UnityAdsManager();

		return sInstance;
	}

	/**
	 * Returns false when the context is null or no key is set. The SDK is set up only while
	 * unityAds is null, so later calls only replace mContext and keep the first callback.
	 */
	public boolean init(Activity context, UnityAdsCallback callback) {
		if (context == null || !isEnabled()) {
			MyLog("UnityAds Init failed");
			return false;
		}
		try {
			mContext = context;

			if(unityAds == null) {
				videoCallback = callback;
				// The listener must exist before initialize, which receives it.
				setCallback();
				MyLog("UnityAds*********************************************************************key "+ sInstance.key);
				isAdLoaded= false;
				sInstance.unityAds = new UnityAds();
				if (debug) {
					UnityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener, true);
					UnityAds.setDebugMode(debug);
				} else {
					UnityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener);
				}

				// In non-sequential mode a video is requested at once; otherwise MediationManager
				// decides when to call cacheVideo.
				if(!(MediationManager.getInstance().isSequential()))
					sInstance.cacheVideo();
			}
		} catch (Exception e) {
			// If the exception comes after unityAds is assigned, later init calls skip the setup
			// block.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Values are stored as given, with no range check.
	 */
	public void setTimeOut(int client_int, int client_vid) {
		sInstance.TIME_OUT_INTERSTITIAL = client_int;
		sInstance.TIME_OUT_VIDEO = client_vid;
	}

	private void setLoadTimeVideo() {
		sInstance.loadTimeVideo = 0;
		sInstance.requestTimeVideo = System.currentTimeMillis();
	}

	private void stopLoadTimeVideo() {
		// Elapsed milliseconds since setLoadTimeVideo, e.g. a request at 1000 and a load at 3500
		// give 2500.
		// Without a timed request (answered already, or none made) the last load time stays.
		if (sInstance.requestTimeVideo != 0)
			sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
		sInstance.requestTimeVideo = 0;
	}

	/**
	 * Each tick stores the elapsed count in video_time, which onFinish compares with
	 * TIME_OUT_VIDEO.
	 */
	private void startVideoTimer() {
		sInstance.video_time = 0;
		sInstance.rtt_video = new RequestTimeoutThread();
		rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {

			@Override
			public void onTick(int c_time) {
				sInstance.video_time = c_time;
			}

			@Override
			public void onFinish() {
				// Request timed out while still pending: move on to the next network
				if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {
					if (sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
						sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
					}
				}
			}
		});
		sInstance.rtt_video.start();
	}

	 private void stopVideoTimer() {
		 sInstance.video_time = 0;
		 if (sInstance.rtt_video != null) {
			 sInstance.rtt_video.destroy();
			 }
		 }
	 
	 public void cacheVideo(){
		 if (!isEnabled()) {
				NLog.e("UnityAdsManager not initialised");
				return;
			}
			if( sInstance.unityAds == null) {
				return;
			}
			// After a timeout the timer is not restarted; mediation is asked again for the next
			// priority, and STATUS_VIDEO stays at the timeout value.
			if (sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT) {
				sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
				return;
			}else if (sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
				return;
			} else {
				// sendCallBack sets STATUS_VIDEO to Requested before the timer starts.
				sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);

			}

			// No load call is made here; the result arrives through the listener.
			sInstance.cacheNextVideo();
			sInstance.setLoadTimeVideo();
	 }

	private void cacheNextVideo() {
		sInstance.startVideoTimer();
	}

	private void setCallback() {
		sInstance.iUnityAdsListener = new IUnityAdsListener() {
			public void onUnityAdsReady(String placementId) {
				// Ready events for other placements are ignored and do not count down the
				// weightage.
				if(placementId.equals("rewardedVideo")) {
					isAdLoaded = true;
					sInstance.video_weightage_counter--;
					sendCallBack(TYPE_VIDEO, ACTION_LOADED);
				}
			}
			public void onUnityAdsStart(String s) {
				sendCallBack(TYPE_VIDEO, ACTION_STARTED);
			}
			// COMPLETED gratifies, ERROR passes to the next priority, and any other state counts
			// as closed. After a non-error finish, the next network is picked by mediation mode,
			// then Requested is reported and the timeout timer and load clock restart.
			public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
				isAdLoaded =false;
				if(finishState == UnityAds.FinishState.COMPLETED) {
					sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
				}else if(finishState == UnityAds.FinishState.ERROR){
					sendCallBack(TYPE_VIDEO, ACTION_ERROR,placementId);
					MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
				}else{
					sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
				}
				if (finishState != UnityAds.FinishState.ERROR) {
					if (!(MediationManager.getInstance().isSequential())) {

							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
					}else{
					// With a weightage of 2, the first ready event drops the counter to 1 and the
					// same priority is requested again; the second drops it to 0 and the next
					// priority is requested.
					if(MediationManager.getInstance().isVideoCacheOnWeightage()){
						if(sInstance.video_weightage_counter>0)
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
						else
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
					}else if(MediationManager.getInstance().isCacheFromTop()){
					MediationManager.getInstance().cacheVideo(0);
					}else {
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
					}
					}
					sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
					sInstance.cacheNextVideo();
					sInstance.setLoadTimeVideo();
				}
		  }
			// Handled like an ERROR finish: the availability flag is cleared and the next priority
			// is requested.
			public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
				isAdLoaded = false;
				sendCallBack(TYPE_VIDEO, ACTION_ERROR,placementId);
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
			}

		};
	}

	/**
	 * True only when a rewarded video was reported ready and UnityAds.isReady() agrees. A null
	 * mContext means init never succeeded.
	 */
	public boolean isVideoAvailable() {
		if (!isEnabled()) {
			MyLog("UnityAds not initialised");
			return false;
		}
			if (mContext == null) {
			MyLog("UnityAds isVideoReadyToShow failed");
			return false;
		}

		if(isAdLoaded && UnityAds.isReady()){
			return true;
		}
		return false;
	}

	/**
	 * Showing is posted to the UI thread, but the ShowVideo callback and funnel entry are sent at
	 * once, before the ad appears and without checking availability.
	 */
	public void showVideo() {
		if (!isEnabled()) {
			MyLog("UnityAds not initialised");
			return;
		}
		if (mContext == null)
			return;

		MyLog("UnityAdsHelper showVideo");
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UnityAds.show(mContext);
			}
		});

		sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
		AdsFunnel.getInstance().adShownOnPriority("unityads", ""+sInstance.getVideoPriority(), TYPE_VIDEO);
	}

	/**
	 * A non-null key enables the manager; debug selects the SDK's test-mode initialise plus debug
	 * mode, and sdk_debug turns on MyLog output.
	 */
	public void enable(String key, boolean debug, boolean sdk_debug) {
		this.key = key;
		this.debug = debug;
		this.sdk_debug = sdk_debug;
	}

	/**
	 * Clearing the key leaves the manager disabled until enable is called again.
	 */
	public void setIsFromMediation(boolean isFromMediation) {
		if (isFromMediation)
			key = null;
	}

	/**
	 * The real counter keeps the configured value so that resetVideoWeightageCount can restore it.
	 */
	public void setWeightageCount(int count){
		sInstance.real_video_weightage_counter =count;
		sInstance.video_weightage_counter = count;
	}

	public void resetVideoWeightageCount(){
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
	}

	public void disable() {
		key = null;
	}

	public boolean isEnabled() {
		return (key != null);
	}

	public void setPriorities(int vp, int ip) {
		video_priority = vp;
		ads_priority = ip;
	}
	public int getVideoPriority() {
		return video_priority;
	}
	public void setVideoPriority(int vp) {
		 this.video_priority = vp;
	}
	public void setAdsPriority(int ip) {
		this.ads_priority = ip;
	}

	public void MyLog(String msg) {
		if (sdk_debug)
			Log.e(TAG, msg);
	}

	/**
	 * Only logs when disabled; there is nothing to resume.
	 */
	public void onResume() {
		if (!isEnabled()) {
			MyLog("UnityAds not initialised");
			return;
		}
	}

	public void onPause() {
		if (!isEnabled()) {
			MyLog("UnityAds not initialised");
			return;
		}

	}

	private void sendCallBack(int ad_type, int action) {
		sendCallBack(ad_type, action, null);
	}
	/**
	 * Reassigned on every sendCallBack call, so it holds only the last event's map.
	 */
	HashMap<String, String> param = null;

	/**
	 * Builds a map with the network name, and for video adds the type and action. It returns
	 * without logging when no video callback is set. For any other ad_type only the network entry
	 * reaches the funnel.
	 */
	private void sendCallBack(int ad_type, int action, String error) {

		param = new HashMap<String, String>();
		param.clear();
		param.put("Ad Network", TAG);

		if (ad_type == TYPE_VIDEO) {
			if (sInstance.videoCallback == null)
				return;

			param.put("Ad type", "Video");
			switch (action) {

			case ACTION_REQUESTED:
				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Requested");
				sInstance.videoCallback.onUnityAdsRequestSend(param);
				MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
				break;

			// Error_Msg is the placementId passed in by the listener. The load clock and timeout
			// timer stop so that onFinish cannot also pass the request on.
			case ACTION_ERROR:
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime",  "" + sInstance. loadTimeVideo);
				sInstance.STATUS_VIDEO = action;
				sInstance.stopVideoTimer();
				param.put("Action", "Fail to Load");
				param.put("Error_Msg", error);
				sInstance.videoCallback.onUnityAdsError(param);
				MyLog(TAG + " Video ACTION_ERROR " + error);
				break;

			case ACTION_CLOSED:
				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Closed");
				sInstance.videoCallback.onUnityAdsClosed(param);
				MyLog(TAG + " Rewarded Video ACTION_CLOSED");

				break;


			// Gratify leaves STATUS_VIDEO unchanged and reports through onUnityAdsFinish.
			case ACTION_GRATIFY:
				param.put("Action", "Gratified");
				sInstance.videoCallback.onUnityAdsFinish(param);
				MyLog(TAG + " Rewarded Video ACTION_GRATIFY");

				break;

			// A load stops the timer and clock, then clears MediationManager's retry count.
			case ACTION_LOADED:
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime",  "" + sInstance. loadTimeVideo);
				sInstance.STATUS_VIDEO = action;
				sInstance.stopVideoTimer();
				param.put("Action", "Loaded");
				sInstance.videoCallback.onUnityAdsReady(param);
				MediationManager.getInstance().resetRetryVideo();
				MyLog(TAG + " Video ACTION_LOADED");

				break;

			case ACTION_SHOW_VIDEO:
				param.put("Action", "ShowVideo");
				sInstance.videoCallback.onUnityAdsShow(param);
				MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
				break;


			case ACTION_STARTED:
				param.put("Action", "Started");
				sInstance.videoCallback.onUnityAdsStart(param);
				MyLog(TAG + " Video ACTION_STARTED");

				break;

			case ACTION_CLICKED:
				param.put("Action", "Clicked");
				MyLog(TAG + " Video ACTION_CLICKED");

				break;


			// No app callback is made here; the funnel still gets the map, which has no Action
			// entry.
			case ACTION_REQUEST_TIME_OUT:
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
				break;

			}
		} 
		AdsFunnel.getInstance().TDLogEvent(param);
	} 
	}
