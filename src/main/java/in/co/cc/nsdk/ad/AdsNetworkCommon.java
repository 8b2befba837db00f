package in.co.cc.nsdk.ad;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import in.co.cc.nsdk.ad.mediation.MediationManager;

/**
 * Base of every mediation adapter. MediationManager configures an adapter through enable,
 * setAdsKeys and setPriorities, writes the timeout and live-priority fields, and reads the state
 * fields. The states are changed only by CallbackAction: -1 idle, 0 requested, 1 timed out,
 * 2 loaded, 3 failed; the adapters start a load only outside 0..2 (or on 1 with cacheOnRT_*).
 */
public abstract class AdsNetworkCommon {

    public boolean enable;
    public String TAG, key, key2;
    public boolean sdk_debug, debug;
    public String video_key, interstitial_key;
    public int video_priority = -1, interstitial_priority = -1;
    public boolean video_enable, interstitial_enable;
    public int video_live_priority = -1, interstitial_live_priority = -1;
    public int VIDEO_STATE = -1, INTERSTITIAL_STATE = -1;
    public boolean isVideoLoaded, isInterstitialLoaded, showAsVideo;
    public int rtCounterVideo, rtCounterInterstitial;
    public boolean cacheOnRT_Video, cacheOnRT_Interstitial;
    public Thread rtThreadVideo, rtThreadInterstitial;
    public volatile int tick_video, tick_interstitial;

    public int videoRequestCount, videoShowCount, videoLoadedCount, videoFailedCount;
    public int interstitialRequestCount, interstitialShowCount, interstitialLoadedCount, interstitialFailedCount;

    /** Extra config values handed over by MediationManager (e.g. "skippable"). */
    protected HashMap<String, String> restParams = new HashMap<>();

    public abstract void init(Activity activity);

    public abstract void cacheVideo();

    public abstract boolean isVideoAvailable();

    public abstract void showVideo();

    public abstract void cacheInterstitial();

    public abstract boolean isInterstitialReady();

    public abstract void showInterstitial(boolean showAsVideo);

    public void enable(boolean enable, String TAG, String key, String key2, boolean sdk_debug, boolean debug) {
        this.enable = enable;
        this.TAG = TAG;
        this.key = key;
        this.key2 = key2;
        this.sdk_debug = sdk_debug;
        this.debug = debug;
    }

    public void setAdsKeys(String videoKey, String interstitialKey) {
        video_key = videoKey;
        interstitial_key = interstitialKey;
    }

    public void setPriorities(int videoPrio, int interstitialPrio, boolean videoEnable, boolean interstitialEnable) {
        video_priority = videoPrio;
        interstitial_priority = interstitialPrio;
        video_enable = videoEnable;
        interstitial_enable = interstitialEnable;
    }

    /** Keeps the values; adapters that use some of them override this. */
    public void setRestParams(HashMap<String, String> params) {
        if (params != null) restParams.putAll(params);
    }

    public boolean isVideoEnable() {
        return video_enable && key2 != null;
    }

    public boolean isInterstitialEnable() {
        return interstitial_enable && key != null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    /** Clearing both keys turns off isEnabled, isVideoEnable and isInterstitialEnable together. */
    public void disable() {
        key = null;
        key2 = null;
    }

    /** Adapters that register SDK listeners apart from the ad objects override this. */
    public void setAdsListener(int type) {
        MyLog("setAdsListener " + type);
    }

    /**
     * One timer thread per ad type, counting whole seconds up to rtCounterVideo. CallbackAction
     * resets the tick on each request; stop pushes the tick past the limit so no timeout is sent.
     */
    public void startRequestTimeoutVideo() {
        if (rtThreadVideo != null && rtThreadVideo.isAlive()) return;
        rtThreadVideo = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (tick_video < rtCounterVideo) {
                            synchronized (AdsNetworkCommon.this) {
                                tick_video++;
                            }
                            Thread.sleep(1000);
                        }
                        if (tick_video == rtCounterVideo) {
                            new CallbackAction().sendCallback(AdsNetworkCommon.this, 1, 1);
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rtThreadVideo.start();
    }

    public synchronized void stopRequestTimeoutVideo() {
        if (rtThreadVideo != null && rtThreadVideo.isAlive()) tick_video = rtCounterVideo + 1000;
    }

    public void startRequestTimeoutInterstitial() {
        if (rtThreadInterstitial != null && rtThreadInterstitial.isAlive()) return;
        rtThreadInterstitial = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (tick_interstitial < rtCounterInterstitial) {
                            synchronized (AdsNetworkCommon.this) {
                                tick_interstitial++;
                            }
                            Thread.sleep(1000);
                        }
                        if (tick_interstitial == rtCounterInterstitial) {
                            new CallbackAction().sendCallback(AdsNetworkCommon.this, 0, 1);
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rtThreadInterstitial.start();
    }

    public synchronized void stopRequestTimeoutInterstitial() {
        if (rtThreadInterstitial != null && rtThreadInterstitial.isAlive()) tick_interstitial = rtCounterInterstitial + 1000;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getInterstitialPriority() {
        return interstitial_priority;
    }

    public void onResume() {
        MyLog("onResume");
    }

    public void onPause() {
        MyLog("onPause");
    }

    public void onDestroy() {
        MyLog("onDestroy");
    }

    /** Logs at error level under TAG, only when sdk_debug was set through enable(). */
    public void MyLog(String message) {
        if (sdk_debug) Log.e(TAG, message);
    }

    /**
     * The state gate of an adapter that loads for itself (as AppNextManager): a pending request waits;
     * a loaded network, one timed out without retry on timeout, or one that cannot load hands the
     * request on to the next by priority. True when this network should load now.
     */
    protected boolean mayLoadVideo(boolean canLoad) {
        if (VIDEO_STATE == 0) return false;
        if (VIDEO_STATE == 2 || (VIDEO_STATE == 1 && !cacheOnRT_Video) || !canLoad) {
            MediationManager.getInstance().cacheVideo(video_live_priority + 1);
            return false;
        }
        return true;
    }

    /** The same gate for interstitials. */
    protected boolean mayLoadInterstitial(boolean canLoad) {
        if (INTERSTITIAL_STATE == 0) return false;
        if (INTERSTITIAL_STATE == 2 || (INTERSTITIAL_STATE == 1 && !cacheOnRT_Interstitial) || !canLoad) {
            MediationManager.getInstance().cacheInterstitial(interstitial_live_priority + 1);
            return false;
        }
        return true;
    }
}
