/*
 * Shows a DFP native custom template ad as a full-screen interstitial dialog and reports each step
 * to a DFPInterstitialCallback and to analytics. enable stores the ad unit and template ids, and
 * init builds an AdLoader and requests the first ad. The loader's listener and the template
 * callback mark the ad ready, and showAds renders it in a dialog whose dismissal clears the ad and
 * requests the next one. Every step is skipped when the configured package is installed on the
 * device. State lives on one shared instance, which methods reach through sInstance.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class DFPAdsManager {

    /**
     * Shared instance. Most methods read and write fields through it rather than this, so callers
     * must use the object from getInstance.
     */
    private static DFPAdsManager sInstance;
    private AdListener adListener;
    private Activity mContext;
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * Working count, decreased on each load; resetWeightageCount restores it from
     * real_ads_weightage_counter, which holds the configured value. Example: set 3, two loads
     * leave 1, and a reset gives 3 again.
     */
    public int ads_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    /**
     * Package name whose presence on the device turns the ads off.
     */
    private String packages = null;
    private AdLoader adLoader = null;
    /**
     * Ad delivered by the template callback; it is null until then and again after each dismissal.
     */
    private NativeCustomTemplateAd loaded_ad = null;
    private Dialog MyDialog;
    /**
     * Set by the listener's onAdLoaded; an ad counts as ready only when this is true and loaded_ad
     * is non-null.
     */
    private boolean isLoaded = false;
    /**
     * key is the ad unit id given to the AdLoader and key2 the custom template id; a null key
     * means disabled.
     */
    private String key = null;
    private String key2 = null;
    private boolean debug = false;
    /**
     * Gates MyLog output; it stays true until enable sets it.
     */
    private boolean sdk_debug = true;
    private String _ad_type;
    private DFPInterstitialCallback adsCallback;

    public static DFPAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPAdsManager();
        }
        return sInstance;
    }

    /**
     * Returns false without a context, before enable, or when the blocking package is installed.
     * In that last case it also disables, so isEnabled stays false until enable is called again.
     * Otherwise it sets up the listener, builds the loader and sends the first request.
     */
    public boolean init(Activity context, DFPInterstitialCallback callback) {
        if (context == null || !isEnabled()) {
            MyLog("DFPAdsManager Init failed");
            return false;
        }
        mContext = context;
        adsCallback = callback;

        if (appInstalledOrNot(packages)) {
            sInstance.disable();
            return false;
        }

        // The listener must exist before the builder reads sInstance.adListener, or the loader
        // would get a null listener.
        setAdsCallbacks();

        sInstance.adLoader = new AdLoader.Builder(sInstance.mContext,sInstance.key).withAdListener(sInstance.adListener).forCustomTemplateAd(sInstance.key2, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
            @Override
            public void onCustomTemplateAdLoaded(final NativeCustomTemplateAd ad) {
                // Only stores the ad; readiness also waits for the listener's onAdLoaded.
                sInstance.loaded_ad = ad;
                loaded_ad.getText("Caption");
            }
        }, null).build();

        sInstance.cacheAd();

        return true;
    }

    /**
     * Clears isLoaded before asking for a fresh ad, so isAdReady is false until the next
     * onAdLoaded. It then reports the request to the callback with Action Requested.
     */
    private void cacheAd() {
        MyLog("Requesting...");
        sInstance.isLoaded = false;
        sInstance.adLoader.loadAd(new PublisherAdRequest.Builder().build());
        DFPLogEvent("Requested", null);
        if (sInstance.adsCallback != null) {
            HashMap<String, String> props = new HashMap<>();
            props.put("Ad Network", "DFP_ADS");
            props.put("Action", "Requested");
            props.put("Ad type", "Interstitial");
            sInstance.adsCallback.onAdRequestSend(props);
        }
    }

    /**
     * Asks the PackageManager for the package; a NameNotFoundException means it is absent.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = sInstance.mContext.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Sends one dfp_ads analytics event holding the action, the SDK user id and, when given, the
     * error text.
     */
    public void DFPLogEvent(String event, String errorMessage) {
        HashMap<String, String> debugs = new HashMap<String, String>();
        debugs.put("dfp_action", event);
        debugs.put("android_id", NAZARASDK.Util.getUserId());

        if (errorMessage != null) {
            debugs.put("message", errorMessage);
        }
        NAZARASDK.Analytics.TDLogEvent("dfp_ads", debugs);
    }

    /**
     * Builds the AdListener whose events carry the ad's life cycle into isLoaded, the weightage
     * count, the callback and analytics.
     */
    private void setAdsCallbacks() {
        sInstance.adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing clears readiness and requests a replacement at once.
                sInstance.isLoaded = false;
                sInstance.cacheAd();
                if (sInstance.adsCallback != null) {
                    HashMap<String, String> props = new HashMap<>();
                    props.put("Ad Network", "DFP_ADS");
                    props.put("Action", "Closed");
                    props.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdClosed(props);
                }
                DFPLogEvent("onAdClosed", null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No request is repeated here; isLoaded stays false until a later cacheAd
                // succeeds.
                sInstance.isLoaded = false;
                super.onAdFailedToLoad(errorCode);
                if (sInstance.adsCallback != null) {
                    HashMap<String, String> props = new HashMap<>();
                    props.put("Ad Network", "DFP_ADS");
                    props.put("Action", "Fail To Load");
                    props.put("Ad type", "Interstitial");
                    props.put("message", "" + errorCode);
                    sInstance.adsCallback.OnAdError(props);
                }
                DFPLogEvent("onAdFailedToLoad", "" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (sInstance.adsCallback != null) {
                    HashMap<String, String> props = new HashMap<>();
                    props.put("Ad Network", "DFP_ADS");
                    props.put("Action", "Opened");
                    props.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdOpened(props);
                }
                DFPLogEvent("onAdOpened", null);
            }

            @Override
            public void onAdLoaded() {
                // Each load uses up one unit of the working weightage count.
                sInstance.ads_weightage_counter--;
                sInstance.isLoaded = true;
                super.onAdLoaded();
                if (sInstance.adsCallback != null) {
                    HashMap<String, String> props = new HashMap<>();
                    props.put("Ad Network", "DFP_ADS");
                    props.put("Action", "Loaded");
                    props.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdLoaded(props);
                }
                DFPLogEvent("onAdLoaded", null);
            }
        };
    }

    /**
     * Turns the manager on by setting key; this must come before init, isAdReady and showAds.
     */
    public void enable(String key, String key2, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Clearing key alone is enough, since isEnabled checks only key.
     */
    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    /**
     * Sets both the working count and the configured count to the same value.
     */
    public void setWeightageCount(int count) {
        sInstance.real_ads_weightage_counter = count;
        sInstance.ads_weightage_counter = count;
    }

    public void resetWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Stores the priority reported with shown ads and the flag that isAdsEnable returns.
     */
    public void setPriorities(int ads_loading_timeout, int ads_priority, boolean ads_enable) {
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public void setAdsPriority(int ads_priority) {
        this.ads_priority = ads_priority;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    /**
     * Ready means enabled, given a context by init, the blocking package absent, and an ad both
     * loaded and stored.
     */
    public boolean isAdReady() {
        if (!isEnabled()) {
            MyLog("DFPAds not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("DFPAds isAdReadyToShow failed");
            return false;
        }
        if (sInstance.appInstalledOrNot(sInstance.packages)) {
            return false;
        }
        return sInstance.isLoaded && sInstance.loaded_ad != null;
    }

    /**
     * Returns true once the render is queued, before the dialog exists. The dialog reads
     * loaded_ad, so callers check isAdReady first.
     */
    public boolean showAds() {
        if (!isEnabled()) {
            MyLog("DFPAds not initialised");
            return false;
        }
        if (mContext == null) {
            return false;
        }

        if (sInstance.appInstalledOrNot(packages)) {
            return false;
        }

        // Dialog work has to run on the activity's UI thread.
        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog("Rendering");

                sInstance.MyDialog = new Dialog(sInstance.mContext);
                sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Layout and view ids are looked up by name through ViewUtil:
                // dfp_custom_template_ad, mainImage and button_close.
                sInstance.MyDialog.setContentView(ViewUtil.getResId(sInstance.mContext, "dfp_custom_template_ad", "layout"));
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Sizes the window to the full display in pixels so the ad covers the screen.
                int dispwidth = sInstance.mContext.getResources().getDisplayMetrics().widthPixels;
                int dispheight = sInstance.mContext.getResources().getDisplayMetrics().heightPixels;
                sInstance.MyDialog.getWindow().setLayout(dispwidth, dispheight);
                ImageView img = (ImageView) sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "mainImage", "id"));
                img.setImageDrawable(sInstance.loaded_ad.getImage("MainImage").getDrawable());

                Log.e(this.getClass().getSimpleName(), sInstance.loaded_ad.getAvailableAssetNames().toString());
                // The impression is recorded as the dialog is built.
                sInstance.loaded_ad.recordImpression();
                // A tap on the image forwards the click to the ad through its MainImage asset,
                // reports it, then closes the dialog.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sInstance.loaded_ad.performClick("MainImage");
                        DFPLogEvent("OnAdClicked", null);
                        if (sInstance.adsCallback != null) {
                            HashMap<String, String> props = new HashMap<>();
                            props.put("Ad Network", "DFP_ADS");
                            props.put("Action", "Clicked");
                            props.put("Ad type", "Interstitial");
                            sInstance.adsCallback.OnAdClicked(props);
                        }
                        // Closing here also fires the dismiss listener, which clears the ad and
                        // requests the next one.
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                    }
                });

                ImageView button = (ImageView) sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "button_close", "id"));
                // Besides this OnAdClosed with Action Button Closed, the dismiss listener also
                // sends OnAdClosed with Action onDismiss, so one close reaches the callback twice.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        DFPLogEvent("OnButtonClosed", null);
                        if (sInstance.adsCallback != null) {
                            HashMap<String, String> props = new HashMap<>();
                            props.put("Ad Network", "DFP_ADS");
                            props.put("Action", "Button Closed");
                            props.put("Ad type", "Interstitial");
                            sInstance.adsCallback.OnAdClosed(props);
                        }
                    }
                });

                // Outside taps do not close the dialog; any dismissal that does happen goes
                // through the listener below.
                sInstance.MyDialog.setCanceledOnTouchOutside(false);
                // Runs on every dismissal path, so it is the one place that drops the shown ad and
                // starts the next request.
                sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        sInstance.loaded_ad = null;
                        sInstance.isLoaded = false;
                        sInstance.cacheAd();
                        DFPLogEvent("onDismiss OnTouchOutside", null);
                        MyLog("onDismiss");
                        if (sInstance.adsCallback != null) {
                            HashMap<String, String> props = new HashMap<>();
                            props.put("Ad Network", "DFP_ADS");
                            props.put("Action", "onDismiss");
                            props.put("Ad type", "Interstitial");
                            sInstance.adsCallback.OnAdClosed(props);
                        }
                    }
                });

                // Showing a dialog over a finishing activity fails, so the show is skipped, and
                // the funnel and analytics report only a real show.
                if (!sInstance.mContext.isFinishing()) {
                    sInstance.MyDialog.show();
                    AdsFunnel.getInstance().adShownOnPriority("dfp_ads", "" + sInstance.getAdsPriority(), 0);
                    DFPLogEvent("ShowAds", null);
                }
            }
        });


        return true;
    }

    /**
     * Writes at error level, and only while sdk_debug is true.
     */
    private void MyLog(String log) {
        if (sdk_debug) {
            Log.e("DFPAdsManager", "=====" + log);
        }
    }

    /**
     * Only logs when disabled; otherwise it does nothing, like onPause.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("DFPAdsManager not initialised");
            return;
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("DFPAdsManager not initialised");
            return;
        }
    }
}
