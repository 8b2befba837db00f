/*
 * Connects the Mintegral SDK's reward-video and interstitial-video handlers to the mediation
 * contract of AdsNetworkCommon. enable, setAdsKeys, setPriorities and setRestParams store
 * configuration that init later reads, so they must run first. init starts a background thread
 * with its own Looper; that thread sets up the SDK and a CallbackAction, creates each enabled
 * handler, attaches its listener and requests a first load. Load requests, shows and SDK events
 * are reported through CallbackAction with a type (1 for video, 0 for interstitial) and an event
 * code. When this network should not load, the request is handed to MediationManager at the next
 * priority.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListenr;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.CallbackAction;
import in.co.cc.nsdk.ad.mediation.MediationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Its state is shared by the init thread, main-thread runnables, SDK listener callbacks and the
 * timeout threads.
 */
public class MobVistaManager extends AdsNetworkCommon {

	/**
	 * Set to this in init and passed to every sendCallback; it stays null until init gets past its
	 * guard.
	 */
	private MobVistaManager sInstance;

	/**
	 * The three ids come only from setRestParams. The rv and vi ids build the video and
	 * interstitial handlers, and reward_vid is passed to show; any id that is absent stays null
	 * and is passed on as null.
	 */
	private String	rv_unit_id		= null;
	private String	vi_unit_id		= null;
	private String	reward_vid		= null;

	private MIntegralSDK sdk;
	private Activity mActivity;
	private MTGRewardVideoHandler mMvRewardVideoHandler;
	private MTGInterstitialVideoHandler mMvInterstitalVideoHandler;

	private CallbackAction callbackAction;

	@Override
	public void init(final Activity activity) {
		// isEnabled depends only on key, so init after disable, or before enable sets a key, logs
		// and does nothing.
		if(activity == null || !isEnabled()) {
			MyLog("MobVistaManager Init failed");
			return;
		}
		Thread initThread = null;
		try {
			mActivity = activity;
			sInstance = this;
			initThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Gives the thread a message loop. Looper.loop at the end blocks, so the
					// thread stays alive processing messages after setup instead of exiting.
					Looper.prepare();
					// The SDK and callbackAction are created only if at least one format is
					// enabled.
					if(isVideoEnable() || isInterstitialEnable()){
						sdk = MIntegralSDKFactory.getMIntegralSDK();
						Map<String, String> hashMap = sdk.getMTGConfigurationMap(key, key2);
						if(debug)
						{
							MIntegralConstans.DEBUG = true;
						}
						sdk.init(hashMap, activity);
						callbackAction = new CallbackAction();
						MyLog("SDK Version v9.0.1.");
					}
					// The null check stops a second init from replacing an existing handler.
					// Clearing the flag makes isVideoAvailable report false from here on.
					if(isVideoEnable() && mMvRewardVideoHandler == null){
						isVideoLoaded = false;
						mMvRewardVideoHandler = new MTGRewardVideoHandler(mActivity, rv_unit_id);
						// Must follow handler creation, because setAdsListener dereferences the
						// handler.
						setAdsListener(1);
						cacheVideo();
					}
					if(isInterstitialEnable() && mMvInterstitalVideoHandler == null){
						isInterstitialLoaded = false;
						mMvInterstitalVideoHandler = new MTGInterstitialVideoHandler(mActivity, vi_unit_id);
						setAdsListener(0);
						cacheInterstitial();
					}
					MyLog("init Successfully");
					Looper.loop();
				}
			});
			initThread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * debug turns on the SDK's own debug flag in init, while sdk_debug only gates MyLog.
	 */
	@Override
	public void enable(boolean enable, String TAG, String key, String key2,
			boolean sdk_debug, boolean debug) {
		this.enable 	= enable;
		this.TAG 		= TAG;
		this.key 		= key;
		this.key2 		= key2;
		this.sdk_debug 	= sdk_debug;
		this.debug 		= debug;
	}

	@Override
	public void setAdsKeys(String video_key, String interstitial_key) {
		this.video_key 			= video_key;
		this.interstitial_key 	= interstitial_key;
	}

	@Override
	public void setPriorities(int video_priority, int interstitial_priority,
			boolean video_enable, boolean interstitial_enable) {
		this.video_priority 		= video_priority;
		this.interstitial_priority 	= interstitial_priority;
		this.video_enable 			= video_enable;
		this.interstitial_enable 	= interstitial_enable;
	}

	@Override
	public void setRestParams(HashMap<String, String> data) {
		// A null map is ignored, and missing keys keep their earlier values.
		if(data != null) {
			if (data.containsKey("rv_unit_id"))
				rv_unit_id = data.get("rv_unit_id");
			if (data.containsKey("vi_unit_id"))
				vi_unit_id = data.get("vi_unit_id");
			if (data.containsKey("reward_vid"))
				reward_vid = data.get("reward_vid");
		}
	}

	@Override
	public boolean isVideoEnable() {
		// Video needs key2 and interstitial needs key, so disable, which clears both, switches
		// both formats off.
		return video_enable && key2 != null;
	}

	@Override
	public boolean isInterstitialEnable() {
		return interstitial_enable && key != null;
	}

	@Override
	public void disable() {
		key = null;
		key2 = null;
	}
	
	@Override
	public boolean isEnabled(){
		return key != null;
	}

	@Override
	public void cacheVideo() {
		// States 0 to 2 decide whether to load here. State 2 always passes on. State 1 passes on
		// unless cacheOnRT_Video is set, in which case it falls through to load. State 0 returns
		// without loading or passing on. For example, with video_priority 3, passing on calls
		// MediationManager.cacheVideo(4).
		if(VIDEO_STATE == 0 ||
				VIDEO_STATE == 1 ||
				VIDEO_STATE == 2)
		{
			if(VIDEO_STATE == 2){
				MediationManager.getInstance().cacheVideo(video_priority + 1);
				return;
			}
			if(!cacheOnRT_Video || VIDEO_STATE != 1){
				if(VIDEO_STATE == 1){
					MediationManager.getInstance().cacheVideo(video_priority + 1);
				}
				return;
			}
		}
		// This guard covers only state -1; any other state outside 0 to 2 goes straight on to
		// load.
		if(VIDEO_STATE == -1 && (callbackAction == null || mMvRewardVideoHandler == null)){
			MediationManager.getInstance().cacheVideo(video_priority + 1);
			return;
		}
		// Code 0 is sent at once, but the load runs on the main looper after a 1000 ms delay, and
		// videoRequestCount rises only when the load is actually issued.
		callbackAction.sendCallback(sInstance, 1, 0);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {

				mMvRewardVideoHandler.load();
				videoRequestCount++;
			}
		},1000);
	}


	@Override
	public boolean isVideoAvailable() {
		if(!isVideoEnable())
			return false;
		// Needs both the local flag and the handler's own isReady.
		return isVideoLoaded && mMvRewardVideoHandler.isReady();
	}

	@Override
	public void showVideo() {
		// show runs on the UI thread, while code 4 is sent right away from the calling thread, so
		// it can arrive before show has run.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mMvRewardVideoHandler.show(reward_vid, NAZARASDK.Util.getUserId());
				videoShowCount++;
			}
		});
		callbackAction.sendCallback(sInstance, 1, 4);
	}

	@Override
	public void cacheInterstitial() {
		// Same decision table as cacheVideo, but passing on uses interstitial_live_priority + 1,
		// not the interstitial_priority returned by getInterstitialPriority.
		if(INTERSTITIAL_STATE == 0 ||
				INTERSTITIAL_STATE == 1 ||
				INTERSTITIAL_STATE == 2)
		{
			if(INTERSTITIAL_STATE == 2){
				MediationManager.getInstance().cacheInterstitial(interstitial_live_priority + 1);
				return;
			}
			if(!cacheOnRT_Interstitial || INTERSTITIAL_STATE != 1){
				if(INTERSTITIAL_STATE == 1){
					MediationManager.getInstance().cacheInterstitial(interstitial_live_priority + 1);
				}
				return;
			}
		}
		if(INTERSTITIAL_STATE == -1 && (callbackAction == null || mMvInterstitalVideoHandler == null)){
			MediationManager.getInstance().cacheInterstitial(interstitial_live_priority + 1);
			return;
		}
		callbackAction.sendCallback(sInstance, 0, 0);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {

				mMvInterstitalVideoHandler.load();
				interstitialRequestCount 	++;
			}
		},1000);
	}

	@Override
	public boolean isInterstitialReady() {
		if(!isInterstitialEnable())
			return false;
		// Unlike video, the handler's own readiness is not consulted.
		return isInterstitialLoaded;
	}

	@Override
	public void showInterstitial(boolean showAsVideo) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mMvInterstitalVideoHandler.show();
				interstitialShowCount++;
			}
		});
		// Stored for onAdClose, which picks its close code from the value set by the latest
		// showInterstitial.
		this.showAsVideo = showAsVideo;
		callbackAction.sendCallback(sInstance, 0, 5);
	}

	@Override
	public void setAdsListener(int type) {
		// 0 attaches the interstitial listener and 1 the video listener; any other value does
		// nothing. The matching handler must already exist.
		if(type == 0){
			mMvInterstitalVideoHandler.setRewardVideoListener(new InterstitialVideoListenr() {
				
				@Override
				public void onVideoLoadSuccess(String message) {
					MyLog("MobVista Interstitial onVideoLoadSuccess message "+ message);
					interstitialLoadedCount 	++;
					callbackAction.sendCallback(sInstance, 0, 2);
				}
				
				@Override
				public void onVideoLoadFail(String errorMsg) {

					MyLog("MobVista Interstitial onVideoLoadFail errorMsg "+ errorMsg);
					interstitialFailedCount 	++;
					callbackAction.sendCallback(sInstance, 0, 3, "onVideoLoadFail "+ errorMsg);
				}
				
				@Override
				public void onAdShow() {

					MyLog("MobVista Interstitial onAdShow");
					callbackAction.sendCallback(sInstance, 0, 7);
				}
				
				@Override
				public void onAdClose(boolean success) {

					MyLog("MobVista Interstitial onAdClose success "+ success);
					// The close code follows showAsVideo, not the success argument: 11 when true,
					// 9 otherwise.
					if(showAsVideo){
						callbackAction.sendCallback(sInstance, 0, 11);
					}else{
						callbackAction.sendCallback(sInstance, 0, 9);
					}
				}
				
				@Override
				public void onShowFail(String errorMsg) {

					MyLog("MobVista Interstitial onShowFail errorMsg "+ errorMsg);
					callbackAction.sendCallback(sInstance, 0, 8, "onShowFail "+ errorMsg);
				}
				
				@Override
				public void onVideoAdClicked(String message) {

					MyLog("MobVista Interstitial onVideoAdClicked message "+ message);
					callbackAction.sendCallback(sInstance, 0, 12);
				}
			});

		}else if(type == 1){
			mMvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
				
				@Override
				public void onVideoLoadSuccess(String message) {

					MyLog("MobVista Video onVideoLoadSuccess message "+ message);
					videoLoadedCount 		++;
					callbackAction.sendCallback(sInstance, 1, 2);
				}
				
				@Override
				public void onVideoLoadFail(String errorMsg) {

					MyLog("MobVista Video onVideoLoadFail errorMsg "+errorMsg);
					videoFailedCount 		++;
					callbackAction.sendCallback(sInstance, 1, 3, "onVideoLoadFail "+ errorMsg);
				}
				
				@Override
				public void onAdShow() {

					MyLog("MobVista Video onAdShow");
					callbackAction.sendCallback(sInstance, 1, 7);
				}
				
				@Override
				public void onAdClose(boolean success, String message, float value) {

					MyLog("MobVista Video onAdClose success "+ success+" message "+ message+" value "+ value);
					// Here the SDK's success flag chooses the close code: 11 when true, 9
					// otherwise.
					if(success){
						callbackAction.sendCallback(sInstance, 1, 11);
					}else{
						callbackAction.sendCallback(sInstance, 1, 9);
					}
				}
				
				@Override
				public void onShowFail(String errorMsg) {

					MyLog("MobVista Video onShowFail errorMsg "+errorMsg);
					callbackAction.sendCallback(sInstance, 1, 8, "onShowFail "+errorMsg);
				}
				
				@Override
				public void onVideoAdClicked(String message) {

					MyLog("MobVista Video onVideoAdClicked message "+ message);
					callbackAction.sendCallback(sInstance, 1, 12);
				}
			});
		}
	}

	@Override
	public void startRequestTimeoutVideo() {
		// Only one video timeout thread may be alive at a time, so a second start while one runs
		// is ignored.
		if(rtThreadVideo != null && rtThreadVideo.isAlive())
			return;
		rtThreadVideo = new Thread(new Runnable() {

			@Override
			public void run() {

				// Counting resumes from the current tick_video. With rtCounterVideo 5 and
				// tick_video 0, about five one-second sleeps pass before code 1 is sent. If
				// tick_video already equals rtCounterVideo, code 1 is sent at once. The outer loop
				// retries after an exception such as an interrupted sleep, then breaks after one
				// completed pass.
				while(true){
					try{
						while(tick_video < rtCounterVideo){
							synchronized (MobVistaManager.this) {
								tick_video++;
							}
							Thread.sleep(1000);
						}
						// After a stop, tick_video is above rtCounterVideo, so this equality fails
						// and no timeout code is sent.
						if(tick_video == rtCounterVideo){
							callbackAction.sendCallback(sInstance, 1, 1);
						}
						break;
					}catch (Exception e){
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
			// Pushing the tick past the limit ends the counting loop at its next check.
			// Synchronizing on this matches the lock taken around the increment.
			tick_video = rtCounterVideo + 1000;
		}
	}

	@Override
	public void startRequestTimeoutInterstitial() {
		if(rtThreadInterstitial != null && rtThreadInterstitial.isAlive())
			return;
		// Same as the video timeout, using tick_interstitial and rtCounterInterstitial and sending
		// code 1 with type 0.
		rtThreadInterstitial = new Thread(new Runnable() {

			@Override
			public void run() {

				while(true){
					try{
						while(tick_interstitial < rtCounterInterstitial){
							synchronized (MobVistaManager.this) {
								tick_interstitial++;
							}
							Thread.sleep(1000);
						}
						if(tick_interstitial == rtCounterInterstitial){
							callbackAction.sendCallback(sInstance, 0, 1);
						}
						break;
					}catch (Exception e){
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
			// Like the video stop, this only works while the thread is alive; the pushed value
			// then suppresses the timeout callback.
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
		// Messages are written at error level under TAG, and only when sdk_debug is set.
		if(sdk_debug)
			Log.e(TAG, message);
	}

}
