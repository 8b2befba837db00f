/*
 * Connects Vungle to the mediation layer. init starts the SDK once. The cache methods report a
 * request and then load a placement at once or, while the SDK is still starting, mark it pending
 * so the init callback loads it later. The show methods play on the UI thread with a shared play
 * callback. Every event goes out through one CallbackAction with this adapter, an ad type (1 on
 * the video path, 0 on the interstitial path) and an event number. sdkReady and the two pending
 * flags are the state shared by the cache methods and the init callback.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.CallbackAction;

/**
 * Mediation adapter for Vungle. The app id is key; the placements are video_key and
 * interstitial_key. Loads asked for before the SDK finished starting are sent once it has.
 */
public class VungleManager extends AdsNetworkCommon {

    /**
     * The adapter itself, set in init and passed as the source of every callback.
     */
    private VungleManager sInstance;
    private Activity mActivity;
    private CallbackAction callbackAction;

    /**
     * Becomes true only in the init onSuccess callback; until then loads wait through the pending
     * flags.
     */
    private boolean sdkReady = false;
    private boolean pendingVideo = false, pendingInterstitial = false;

    @Override
    public void init(Activity activity) {
        // A null activity or a disabled network gets no state, so callbackAction stays null, which
        // the cache methods test.
        if (activity != null && isEnabled()) {
            // If both ad types are off, the SDK is not started and callbackAction stays null,
            // though the success line below is still logged.
            if (isVideoEnable() || isInterstitialEnable()) {
                sInstance = this;
                mActivity = activity;
                callbackAction = new CallbackAction();
                Vungle.init(key, mActivity.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        MyLog("Vungle init onSuccess");
                        sdkReady = true;
                        // Runs the loads requested while the SDK was starting; each load clears
                        // its own flag.
                        if (pendingVideo) loadVideo();
                        if (pendingInterstitial) loadInterstitial();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        MyLog("Vungle init onError " + throwable.getMessage());
                        // Only loads already waiting get an error, carrying the init failure
                        // message; the flag is cleared so each is reported once.
                        if (pendingVideo) {
                            pendingVideo = false;
                            callbackAction.sendCallback(sInstance, 1, 3, "init onError " + throwable.getMessage());
                        }
                        if (pendingInterstitial) {
                            pendingInterstitial = false;
                            callbackAction.sendCallback(sInstance, 0, 3, "init onError " + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                        MyLog("Vungle onAutoCacheAdAvailable " + placementId);
                    }
                });
            }
            MyLog("init Successfully");
        } else {
            MyLog("Vungle Init failed");
        }
    }

    @Override
    public void cacheVideo() {
        // Not initialised (no activity or video switched off): the next network is asked instead.
        if (!mayLoadVideo(callbackAction != null && isVideoEnable())) return;
        // Event 0 goes out before the load starts, whether that load runs now or waits for init.
        callbackAction.sendCallback(sInstance, 1, 0);
        // Cleared so isVideoAvailable reads false until a new load is marked as loaded.
        isVideoLoaded = false;
        if (sdkReady) loadVideo();
        else pendingVideo = true;
    }

    private void loadVideo() {
        // Cleared first, so a load started here is not run again by onSuccess or reported by the
        // init onError.
        pendingVideo = false;
        Vungle.loadAd(video_key, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                MyLog("Vungle Video onAdLoad " + placementId);
                callbackAction.sendCallback(sInstance, 1, 2);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                MyLog("Vungle Video onError " + throwable.getMessage());
                callbackAction.sendCallback(sInstance, 1, 3, "onError " + throwable.getMessage());
            }
        });
    }

    @Override
    public boolean isVideoAvailable() {
        if (!isVideoEnable()) {
            return false;
        }
        // The adapter's own flag and the SDK must both agree, so a placement the SDK can play
        // still reads false if isVideoLoaded was not set.
        return isVideoLoaded && Vungle.canPlayAd(video_key);
    }

    @Override
    public void showVideo() {
        // Event 4 is sent before playback is queued on the UI thread.
        callbackAction.sendCallback(sInstance, 1, 4);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Vungle.playAd(video_key, new AdConfig(), playCallback(1));
            }
        });
    }

    @Override
    public void cacheInterstitial() {
        if (!mayLoadInterstitial(callbackAction != null && isInterstitialEnable())) return;
        callbackAction.sendCallback(sInstance, 0, 0);
        // Same steps as the video path with ad type 0: report, clear the loaded flag, then load
        // now or mark pending.
        isInterstitialLoaded = false;
        if (sdkReady) loadInterstitial();
        else pendingInterstitial = true;
    }

    private void loadInterstitial() {
        pendingInterstitial = false;
        Vungle.loadAd(interstitial_key, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                MyLog("Vungle Interstitial onAdLoad " + placementId);
                callbackAction.sendCallback(sInstance, 0, 2);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                MyLog("Vungle Interstitial onError " + throwable.getMessage());
                callbackAction.sendCallback(sInstance, 0, 3, "onError " + throwable.getMessage());
            }
        });
    }

    @Override
    public boolean isInterstitialReady() {
        if (!isInterstitialEnable()) {
            return false;
        }
        return isInterstitialLoaded && Vungle.canPlayAd(interstitial_key);
    }

    @Override
    public void showInterstitial(boolean showAsVideo) {
        // showAsVideo is kept for onAdEnd, which picks 11 or 9 from it.
        this.showAsVideo = showAsVideo;
        callbackAction.sendCallback(sInstance, 0, 5);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Vungle.playAd(interstitial_key, new AdConfig(), playCallback(0));
            }
        });
    }

    /** Play events of one ad type: start 7, a click 12, then 11 if watched (or shown as video) else 9. */
    private PlayAdCallback playCallback(final int ad_type) {
        return new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                MyLog("Vungle onAdStart " + placementId);
                callbackAction.sendCallback(sInstance, ad_type, 7);
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                MyLog("Vungle onAdEnd " + placementId + " completed " + completed + " clicked " + isCTAClicked);
                // A click is reported as 12 before the end event, so a clicked, fully watched
                // video yields 12 then 11.
                if (isCTAClicked) {
                    callbackAction.sendCallback(sInstance, ad_type, 12);
                }
                // For a video, the reward follows completed; for an interstitial it follows
                // showAsVideo. A video closed early gives 9, while an interstitial shown with
                // showAsVideo true gives 11 even if closed early, because completed is not read
                // for type 0.
                boolean rewarded = ad_type == 1 ? completed : showAsVideo;
                callbackAction.sendCallback(sInstance, ad_type, rewarded ? 11 : 9);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                MyLog("Vungle play onError " + throwable.getMessage());
                // A failed play sends 8 and no end event.
                callbackAction.sendCallback(sInstance, ad_type, 8, "onError " + throwable.getMessage());
            }
        };
    }
}
