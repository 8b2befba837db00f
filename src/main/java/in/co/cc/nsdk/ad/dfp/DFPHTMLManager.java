/*
 * Shows ad-manager banner ads as one fluid view laid over the whole activity and kept hidden until
 * shown. The order of calls is enable, which stores the ad unit key, then init, which attaches a
 * fresh view and requests an ad, then showAds, which reveals the view on the UI thread if an ad
 * has loaded. Listener events set the shared isAdLoaded flag, log "dfp_html" analytics and pass a
 * network/action/type map to the DFPInterstitialCallback. A closed ad is requested again at once.
 * Each load counts down a weightage counter that the caller restores with resetWeightageCount.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;

import java.util.HashMap;

public class DFPHTMLManager {
    private static DFPHTMLManager sInstance;
    PublisherAdView mPublisherAdView;
    /**
     * Set true only by onAdLoaded. Cleared by init, cacheAd, onAdClosed and onAdFailedToLoad. Read
     * by isAdReady and showAds.
     */
    private boolean isAdLoaded = false;
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * Goes down by one on each loaded ad. resetWeightageCount puts it back to
     * real_ads_weightage_counter, the value last given to setWeightageCount.
     */
    public int ads_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;


    private Activity mContext;
    private String _ad_type;

    private DFPInterstitialCallback adsCallback;

    DFPErrorListener dfpErrorListener;
    IMAVastSDK.IMAVastSDKCallbackListener imaVastSDKListener = null;


    /**
     * Builds the object on the first call and returns that same object afterwards, so the
     * callbacks can use sInstance as the live state.
     */
    public static DFPHTMLManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPHTMLManager();
        }
        return sInstance;
    }

    /**
     * Used both as the ad unit id and as the on/off switch: a null key means disabled.
     */
    private String key = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * Returns false when context is null or no key was set by enable(). Each call replaces the
     * view with a new one, adds it to the activity and starts a request at once.
     */
    public boolean init(Activity context, DFPInterstitialCallback ads_callback) {
        if (context == null || !isEnabled()) {
            MyLog("DFPHTMLManager Init failed");
            return false;
        }
        this.mContext = context;
        this.adsCallback = ads_callback;

        // A new view starts with no ad, so a flag left true by the old view must not let showAds
        // reveal an empty view.
        sInstance.isAdLoaded = false;

        // The view of an earlier init is taken off its activity and destroyed, so its pending
        // request reports nothing and views do not pile up.
        if (sInstance.mPublisherAdView != null) {
            ViewGroup parent = (ViewGroup) sInstance.mPublisherAdView.getParent();
            if (parent != null) {
                parent.removeView(sInstance.mPublisherAdView);
            }
            sInstance.mPublisherAdView.destroy();
        }
        sInstance.mPublisherAdView = new PublisherAdView(sInstance.mContext);
        // FLUID lets the view's height follow the creative's content instead of a fixed banner
        // size.
        sInstance.mPublisherAdView.setAdSizes(AdSize.FLUID);
        sInstance.mPublisherAdView.setAdUnitId(sInstance.key);
        sInstance.mPublisherAdView.setVisibility(View.GONE);
        // The listeners are attached before cacheAd calls loadAd, so even the first load or
        // failure reaches the callbacks.
        setAdsCallback();
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The view fills the activity's content area on top of what is already there, so once
        // visible it covers the screen like an interstitial.
        sInstance.mContext.addContentView(mPublisherAdView, adParams);
        sInstance.mPublisherAdView.setVisibility(View.GONE);
        sInstance.cacheAd();
        return true;
    }


    /**
     * Sends one "dfp_html" analytics event carrying the action, the user id and, only when msg is
     * non-null, a message.
     */
    public void DFPLogEvent(String key, String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dfp_action", key);
        map.put("android_id", NAZARASDK.Util.getUserId());
        if (msg != null) {
            map.put("message", msg);
        }
        NAZARASDK.Analytics.TDLogEvent("dfp_html", map);
    }

    private void setAdsCallback() {
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                sInstance.isAdLoaded = false;
                super.onAdClosed();
                sInstance.cacheAd();
                DFPLogEvent("onAdClosed", null);
                if (DFPHTMLManager.sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_HTML");
                    map.put("Action", "Closed");
                    map.put("Ad type", "Interstitial");
                    DFPHTMLManager.sInstance.adsCallback.OnAdClosed(map);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                sInstance.isAdLoaded = false;
                super.onAdFailedToLoad(errorCode);
                DFPLogEvent("onAdFailedToLoad", "" + errorCode);
                if (DFPHTMLManager.sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_HTML");
                    map.put("Action", "Fail To Load");
                    map.put("Ad type", "Interstitial");
                    DFPHTMLManager.sInstance.adsCallback.OnAdError(map);
                }

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DFPLogEvent("onAdOpened", null);
                if (DFPHTMLManager.sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_HTML");
                    map.put("Action", "Opened");
                    map.put("Ad type", "Interstitial");
                    DFPHTMLManager.sInstance.adsCallback.OnAdOpened(map);
                }

            }

            @Override
            public void onAdLoaded() {
                sInstance.ads_weightage_counter--;
                sInstance.isAdLoaded = true;
                super.onAdLoaded();
                DFPLogEvent("onAdLoaded", null);
                if (DFPHTMLManager.sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_HTML");
                    map.put("Action", "Loaded");
                    map.put("Ad type", "Interstitial");
                    DFPHTMLManager.sInstance.adsCallback.OnAdLoaded(map);
                }

            }
        });
        mPublisherAdView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(String name, String info) {
                if (name.equalsIgnoreCase("action")) {
                    if (info.equalsIgnoreCase("close")) {
                        sInstance.mPublisherAdView.setVisibility(View.GONE);
                        DFPLogEvent("onAdClosed", null);
                        if (DFPHTMLManager.sInstance.adsCallback != null) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Ad Network", "DFP_HTML");
                            map.put("Action", "Closed");
                            map.put("Ad type", "Interstitial");
                            DFPHTMLManager.sInstance.adsCallback.OnAdClosed(map);
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs mPublisherAdView to exist, which only init ensures. It hides the view, clears the flag
     * and sends an empty request. Callers hear onAdRequestSend at once, and the listener later
     * reports loaded or failed.
     */
    private void cacheAd() {
        sInstance.isAdLoaded = false;
        sInstance.mPublisherAdView.setVisibility(View.GONE);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        sInstance.mPublisherAdView.loadAd(adRequest);
        DFPLogEvent("Requested", null);

        if (DFPHTMLManager.sInstance.adsCallback != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Ad Network", "DFP_HTML");
            map.put("Action", "Requested");
            map.put("Ad type", "Interstitial");
            DFPHTMLManager.sInstance.adsCallback.onAdRequestSend(map);
        }

    }

    /**
     * Any non-null key enables the manager. sdk_debug decides whether MyLog writes anything.
     */
    public void enable(String key, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Only clears the key. The view stays attached with its loaded state, but isAdReady and
     * showAds now return false.
     */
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
     * Sets the restore value and the live counter together.
     */
    public void setWeightageCount(int count) {
        sInstance.real_ads_weightage_counter = count;
        sInstance.ads_weightage_counter = count;
    }

    public void resetWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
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
     * True only when enabled, after a successful init, and with an ad loaded and not yet closed or
     * failed.
     */
    public boolean isAdReady() {
        if (!isEnabled()) {
            MyLog("DFP not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("DFP isAdReadyToShow failed");
            return false;
        }
        return sInstance.isAdLoaded;
    }

    /**
     * Returns true once enabled and initialised, even if no ad is loaded. Visibility changes only
     * if the flag is still true when the posted runnable runs on the UI thread.
     */
    public boolean showAds() {
        if (!isEnabled()) {
            MyLog("DFP not initialised");
            return false;
        }
        if (mContext == null) {
            return false;
        }
        Log.e("DFPHTML", "===== isAdLoaded " + sInstance.isAdLoaded + " " + sInstance.mPublisherAdView.getVisibility());

        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance.isAdLoaded) {
                    sInstance.mPublisherAdView.setVisibility(View.VISIBLE);
                    // Reports the display to the funnel under "dfp_html", with the ads priority
                    // passed as a string.
                    AdsFunnel.getInstance().adShownOnPriority("dfp_html", "" + sInstance.getAdsPriority(), 0);
                }
            }
        });


        return true;
    }


    /**
     * Writes to the error log only when sdk_debug was set by enable.
     */
    private void MyLog(String msg) {
        if (!sdk_debug) {
            return;
        }
        Log.e("DFPHTMLManager", "=====" + msg);
    }

    /**
     * Does nothing beyond the debug message when disabled. The ad view gets no lifecycle calls
     * here.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("DFPHTMLManager not initialised");
            return;
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("DFPHTMLManager not initialised");
            return;
        }
    }
}
