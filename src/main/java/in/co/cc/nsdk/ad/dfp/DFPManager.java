/*
 * Runs video ads through IMAVastSDK, which opens VastVideoActivity. enable stores the key, and the
 * player receives it as "dfp_url". init stores the activity and callback and builds the player
 * listener. showVideo then passes the activity, key, listener and debug flag to IMAVastSDK.show.
 * The listener turns player events into "dfp_video" analytics and, for some events, a
 * network/action/type map for the DFPVideoCallback. Nothing is preloaded here: availability means
 * only that the manager is enabled and initialised.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent;

import in.co.cc.nsdk.NAZARASDK;

import java.util.HashMap;

public class DFPManager {
    private static DFPManager sInstance;

    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * Goes down by one on each showVideo call, at request time, whether or not the video plays.
     * resetVideoWeightageCount restores it from real_video_weightage_counter.
     */
    public int video_weightage_counter = 1;
    public int real_video_weightage_counter = 1;

    private Activity mContext;
    private String _ad_type;

    private DFPVideoCallback videoCallback;


    /**
     * Set by each showVideo call and told first when the player reports an error.
     */
    DFPErrorListener dfpErrorListener;
    /**
     * Stays null until init succeeds. showVideo needs mContext, which init sets alongside this
     * listener, so a listener is in place whenever show is called.
     */
    IMAVastSDK.IMAVastSDKCallbackListener imaVastSDKListener = null;


    public static DFPManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPManager();
        }
        return sInstance;
    }

    private String key = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * Unlike the HTML manager, nothing is requested here. Each call replaces the stored activity
     * and callback and builds a new listener.
     */
    public boolean init(Activity context,DFPVideoCallback dfpVideoCallback) {
        if (context == null || !isEnabled()) {
            MyLog("DFPManager Init failed");
            return false;
        }
        this.mContext = context;
        this.videoCallback = dfpVideoCallback;
        setVideoCallback();
        return true;
    }


    /**
     * Like the HTML version but logged as "dfp_video" and without the user id.
     */
    public void DFPLogEvent(String key, String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dfp_action", key);
        if (msg != null) {
            map.put("message", msg);
        }
        NAZARASDK.Analytics.TDLogEvent("dfp_video", map);
    }

    private void setVideoCallback() {
        imaVastSDKListener = new IMAVastSDK.IMAVastSDKCallbackListener() {
            @Override
            public void onBackPressed() {
                DFPLogEvent("ad_backpressed", null);

                if (videoCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP");
                    map.put("Action", "Closed");
                    map.put("Ad type", "Video");
                    videoCallback.onDFPVideoClosed(map);
                }

            }

            @Override
            public void onEventVideoRequest() {
                DFPLogEvent("ad_requested", null);

                if (videoCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP");
                    map.put("Action", "Requested");
                    map.put("Ad type", "Video");
                    videoCallback.onDFPVideoRequestSend(map);
                }


            }

            @Override
            public void onEventVideoCache() {
                DFPLogEvent("ad_cached", null);

                if (videoCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP");
                    map.put("Action", "Loaded");
                    map.put("Ad type", "Video");
                    videoCallback.onDFPVideoLoaded(map);
                }
            }

            @Override
            public void onEventVideoPlay(AdEvent.AdEventType eventType) {
                MyLog("onEventVideoPlay " + eventType);
                switch (eventType) {
                    case LOADED:
                        DFPLogEvent("vid_loaded", null);
                        break;
                    case COMPLETED:
                        DFPLogEvent("vid_completed", null);

                        if (videoCallback != null) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Ad Network", "DFP");
                            map.put("Action", "Gratified");
                            map.put("Ad type", "Video");
                            videoCallback.onDFPVideoRewarded(map);

                        }


                        break;
                    case CLICKED:
                        DFPLogEvent("vid_clicked", null);
                        break;
                    case FIRST_QUARTILE:
                        DFPLogEvent("vid_first_quartile", null);
                        break;
                    case MIDPOINT:
                        DFPLogEvent("vid_midpoint", null);
                        break;
                    case SKIPPED:
                        DFPLogEvent("vid_skipped", null);
                        break;
                    case STARTED:
                        DFPLogEvent("vid_started", null);

                        if (videoCallback != null) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Ad Network", "DFP");
                            map.put("Action", "Started");
                            map.put("Ad type", "Video");
                            videoCallback.onShowDFPVideo(map);
                        }

                        break;
                    case TAPPED:
                        DFPLogEvent("vid_tapped", null);
                        break;
                    case ALL_ADS_COMPLETED:
                        DFPLogEvent("vid_all_ads_completed", null);
                        break;
                    case THIRD_QUARTILE:
                        DFPLogEvent("vid_third_quartile", null);
                        break;
                }
            }


            @Override
            public void onErrorReceived(String error) {
                // Calls the listener given to the latest showVideo before logging, so an error
                // expects showVideo to have set a non-null listener.
                DFPManager.getInstance().dfpErrorListener.onErrorReceived();
                DFPLogEvent("error", error);

                if (videoCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP");
                    map.put("Action", "Failed to load");
                    map.put("Ad type", "Video");
                    videoCallback.onDFPVideoErrorReceived(map);

                }


            }

        };
    }

    public void enable(String key, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    public void disable() {
        key = null;
    }


    public boolean isEnabled() {
        return (key != null);
    }

    public void setPriorities(int video, int ads, boolean is_enable) {
        this.video_priority = video;
        this.ads_priority = ads;
        this.ads_enable = is_enable;
    }

    /**
     * Sets the restore value and the live counter together. For example, after count 2 and two
     * showVideo calls, video_weightage_counter is 0 until reset.
     */
    public void setWeightageCount(int count) {
        DFPManager.getInstance().real_video_weightage_counter = count;
        DFPManager.getInstance().video_weightage_counter = count;
    }

    public void resetVideoWeightageCount() {
        DFPManager.getInstance().video_weightage_counter = DFPManager.getInstance().real_video_weightage_counter;
    }

    public int getVideoPriority() {
        return this.video_priority;
    }

    public int getAdsPriority() {
        return this.ads_priority;
    }

    public void setVideoPriority(int priority) {
        this.video_priority = priority;
    }

    public void setAdsPriority(int priority) {
        this.ads_priority = priority;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    /**
     * True once enabled and after a successful init. It does not check whether a video has been
     * fetched.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog("DFP not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("DFP isAdReadyToShow failed");
            return false;
        }
        return true;
    }

    /**
     * Returns false without touching the counter if disabled or not initialised. Otherwise it
     * counts the attempt and hands off to IMAVastSDK, which starts the player activity from the UI
     * thread.
     */
    public boolean showVideo(DFPErrorListener listener) {
        if (!isEnabled()) {
            MyLog("DFP not initialised");
            return false;
        }
        if (mContext == null) {
            return false;
        }
        DFPManager.getInstance().dfpErrorListener = listener;
        DFPManager.getInstance().video_weightage_counter--;
        IMAVastSDK.sharedInstance().show(DFPManager.getInstance().mContext, DFPManager.getInstance().key, imaVastSDKListener, DFPManager.getInstance().debug);
        return true;
    }


    /**
     * Writes to the error log only when sdk_debug was set by enable.
     */
    private void MyLog(String msg) {
        if (!sdk_debug) {
            return;
        }
        Log.e("DFPManager", "=====" + msg);
    }

    /**
     * Does nothing beyond the debug message when disabled. No player state is touched here.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("DFPManager not initialised");
            return;
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("DFPManager not initialised");
            return;
        }
    }
}
