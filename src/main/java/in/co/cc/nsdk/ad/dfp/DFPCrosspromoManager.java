/*
 * Shows cross-promotion ads through a Google Mobile Ads custom native template, asking only for
 * games whose packages are not installed on the device, and renders the loaded ad in a full-screen
 * dialog. The expected call order is enable, then setPackages and setPriorities, then init, then
 * cacheAds, and showAds only once isAdReady returns true. The AdListener built in setAdsCallback
 * and the timeout thread started by cacheAds both report through sendCallBack. That method
 * forwards events to the DFPInterstitialCallback and AdsFunnel and records the request status.
 * When a request fails, times out or an ad closes, control passes back to MediationManager with a
 * priority index, where this network's ads priority plus one means the next network. All state
 * lives in the singleton sInstance.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DFPCrosspromoManager {
    /**
     * Created lazily by getInstance; nearly every method reads and writes fields through sInstance
     * rather than this, so init assumes getInstance has already set it.
     */
    private static DFPCrosspromoManager sInstance = null;
    private DFPInterstitialCallback adsCallback;
    private Activity mContext;

    private String TAG = "DFP_Crosspromo";
    /**
     * Holds "ERROR <code>" from the last failure that ran out of retries, and is passed to the
     * callback as Error_Msg.
     */
    private String ERROR_STR = null;

    private AdListener adListener;
    /**
     * ads_priority is the index this network occupies in MediationManager's order; adding one to
     * it hands caching to the next network.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;

    /**
     * Decremented on each load and compared with zero when an ad closes in weightage mode. For
     * example, after setWeightageCount(2) the first close reloads this network and the second
     * moves on to the next one; resetAdsWeightageCount restores it from the real counter.
     */
    public int ads_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    private AdLoader adLoader = null;
    private NativeCustomTemplateAd loaded_ad = null;
    /**
     * isLoaded turns true in onAdLoaded and false on failure, close, dismiss or click; together
     * with loaded_ad it decides isAdReady.
     */
    private boolean isLoaded = false;
    private boolean isClicked = false;
    private boolean isFailedToLoad = false;
    /**
     * Counts online load failures since the last successful load or dialog interaction, and is
     * sent to the callback as request_index.
     */
    private int fail_request_index = 0;
    /**
     * key is the ad unit id and key2 the custom template id, each chosen by getVersionKey; a null
     * key means the manager is disabled.
     */
    private String key = null;
    private String key2 = null;
    private boolean debug = false;
    private boolean sdk_debug = false;
    private Dialog MyDialog;
    /**
     * Delay in seconds before a failed load is retried when cache_onfail is set; it is multiplied
     * by 1000 for postDelayed.
     */
    private int delay_time = 10;
    private boolean cache_onfail = false;

    /**
     * Semicolon-separated list of package names that getAdTagToShow filters into the targeting
     * list.
     */
    private String gamePackages = null;
    /**
     * retry is the number of retries still allowed and is decremented by each delayed retry;
     * globalRetry keeps the configured value that reInitRetry restores.
     */
    public int retry = 1;
    private int globalRetry = 1;

    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;

    /**
     * Compared with the tick value the timeout thread reports; it is read when a timer starts, so
     * setTimeOut affects only later requests.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;

    /**
     * Wall-clock start of the current request in milliseconds; loadTimeInterstitial receives the
     * elapsed milliseconds when the load ends.
     */
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;

    public int interstitial_time = 0;
    /**
     * Holds one of the ACTION_ codes (REQUESTED, LOADED, CLOSED, ERROR or REQUEST_TIME_OUT), or -1
     * before the first request; cacheAds and the timer read it to decide what to do.
     */
    public int STATUS_INTERSTITIAL = -1;

    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Event codes passed to sendCallBack; the same values are stored in STATUS_INTERSTITIAL.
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

    private int AD_TYPE = TYPE_VIDEO;

    public static DFPCrosspromoManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPCrosspromoManager();
        }
        return sInstance;
    }

    /**
     * Returns false and builds nothing when the context is null or no key matched the app version.
     * Otherwise it builds the loader and, outside sequential mediation, starts caching at once.
     */
    public boolean init(Activity context, DFPInterstitialCallback callback) {

        if (context == null || !isEnabled()) {
            MyLog("DFPCrosspromoManager Init failed");
            return false;
        }

        mContext = context;
        adsCallback = callback;
        sInstance.isLoaded = false;
        // Must run before the builder below, because withAdListener reads sInstance.adListener at
        // build time.
        setAdsCallback();

        sInstance.adLoader = new AdLoader.Builder(mContext, sInstance.key)
                .withAdListener(sInstance.adListener)
                .forCustomTemplateAd(sInstance.key2, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                        // Keeps the delivered ad so that isAdReady and showAds can use it;
                        // isLoaded is set separately by the listener's onAdLoaded.
                        sInstance.loaded_ad = ad;
                        sInstance.loaded_ad.getText("Caption");
                    }
                }, new NativeCustomTemplateAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
                        // Fired by performClick in showAds. It opens the ad's clicklink asset if
                        // that asset is non-empty; otherwise it opens the store page for the
                        // package named in the Caption asset.
                        if (ad != null) {
                            String clickLink = ad.getText("clicklink").toString();
                            String appPackageName = ad.getText("Caption").toString();
                            MyLog("onCustomClick:clicklink=" + clickLink);
                            MyLog("onCustomClick:appPackageName=" + appPackageName);
                            try {
                                if (clickLink != null && clickLink.length() > 0) {
                                    sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickLink)));
                                } else {
                                    // Store-app deep link; if no activity can handle it, the catch
                                    // below tries the web page instead.
                                    sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                }
                            } catch (ActivityNotFoundException anfe) {
                                // No store app available, fall back to the web store page
                                if (appPackageName != null && appPackageName.length() > 0) {
                                    sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        }
                    }
                })
                .build();
        sInstance.isClicked = false;
        sInstance.fail_request_index = 0;

        // In sequential mode MediationManager decides when this network caches, so init only
        // prepares the loader.
        if (!MediationManager.getInstance().isSequential()) {
            sInstance.cacheAds();
        }
        return true;
    }

    /**
     * Only stores the values; the interstitial timeout takes effect at the next
     * startInterstitialTimer.
     */
    public void setTimeOut(int interstitialTimeOut, int videoTimeOut) {
        sInstance.TIME_OUT_INTERSTITIAL = interstitialTimeOut;
        sInstance.TIME_OUT_VIDEO = videoTimeOut;
    }

    /**
     * Sets both the working counter and the value resetAdsWeightageCount restores.
     */
    public void setWeightageCount(int count) {
        sInstance.real_ads_weightage_counter = count;
        sInstance.ads_weightage_counter = count;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    private void stopLoadTimeInterstitial() {
        // Elapsed milliseconds narrowed to int; it stays valid for roughly 24 days.
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Starts a new timeout thread for each request. If the last tick reaches TIME_OUT_INTERSTITIAL
     * while the status is still REQUESTED, caching moves to the next priority and the status
     * becomes REQUEST_TIME_OUT.
     */
    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        RequestTimeoutObserver ito = new RequestTimeoutObserver() {
            @Override
            public void onTick(int time) {
                // Keeps the latest tick so that onFinish can compare it with the timeout.
                sInstance.interstitial_time = time;
            }

            @Override
            public void onFinish() {
                // Request still pending after the timeout: move on to the next network
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) {
                    // After this, any cacheAds call on this network forwards straight to the next
                    // priority until a load, close or error callback replaces the status.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
                }
            }
        };

        // Each call replaces the field, so stopInterstitialTimer can reach only the most recent
        // thread.
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG + "Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, ito);
        sInstance.rtt_interstitial.start();
    }

    /**
     * Destroys the thread but leaves the field set; calling it twice, or before any timer exists,
     * is harmless because of the null check.
     */
    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.rtt_interstitial != null) {
            sInstance.rtt_interstitial.destroy();
        }
    }

    /**
     * Does nothing unless a key is set, ads are enabled and init has built the loader. The status
     * then decides between forwarding a timeout, waiting on a pending request, confirming a ready
     * ad and starting a new request.
     */
    public void cacheAds() {
        if (isEnabled() && isAdsEnable()) {
            if (sInstance.adLoader == null)
                return;
            // A request that timed out is not retried here; sendCallBack hands caching to the next
            // priority.
            if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
                return;
            }
            // Prevents a second request while one is pending; the timer or a listener callback
            // clears this state.
            if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED)
                return;
            // An ad that is already loaded is kept, and the status is set directly without a
            // callback.
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
                return;
            } else {
                sInstance.loadDFP();
                // STATUS_INTERSTITIAL becomes ACTION_REQUESTED, and the timer and load-time clock
                // start, so the pending-request guard above applies to this request.
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        } else {
            NLog.e("DFPCrosspromoManager not initialised");
        }
    }

    /**
     * Requests an ad targeted at the games not yet installed. If every listed game is installed,
     * or no list is set, it hands caching to the next priority without loading.
     */
    private void loadDFP() {
        List<String> gamesList = getAdTagToShow();
        // Empty when gamePackages is null or empty, or when every package is installed.
        if (gamesList.size() <= 0) {
            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            return;
        }
        MyLog("Requesting... " + gamesList);
        sInstance.isLoaded = false;
        sInstance.isClicked = false;
        sInstance.isFailedToLoad = false;
        // The whole list goes out as values of the app_android_package targeting key, so the
        // server can pick any of those games.
        sInstance.adLoader.loadAd(new PublisherAdRequest.Builder().addCustomTargeting("app_android_package", gamesList).build());
    }

    private void cacheNextAds() {
        startInterstitialTimer();
    }

    // Collects the ';'-separated game packages that are not installed, each cut to 40 characters
    private List<String> getAdTagToShow() {
        // Example: "a.b;c.d;e.f" with c.d installed yields [a.b, e.f]; a trailing ';' leaves an
        // empty remainder that ends the loop.
        List<String> appPackages = new ArrayList<String>();
        String packageList = sInstance.gamePackages;
        int i = 0;
        while (packageList != null && !packageList.isEmpty()) {
            if (packageList.indexOf(';') != -1) {
                // Installed packages are skipped but still removed from the remainder below, so
                // the loop always moves forward.
                if (!sInstance.appInstalledOrNot(packageList.substring(0, packageList.indexOf(';')))) {
                    String pkgs = packageList.substring(0, packageList.indexOf(';'));
                    if (pkgs.length() > 40) {
                        appPackages.add(pkgs.substring(0, 40));
                    } else {
                        appPackages.add(pkgs);
                    }

                    MyLog("appPackages == " + appPackages.get(i));
                    // i counts only added entries, so get(i) above logs the entry just added.
                    i++;
                }
                packageList = packageList.substring(packageList.indexOf(';') + 1);
            } else {
                if (!sInstance.appInstalledOrNot(packageList)) {
                    if (packageList.length() > 40) {
                        MyLog("appPackages = " + packageList.substring(0, 40));
                        appPackages.add(packageList.substring(0, 40));
                    } else {
                        MyLog("appPackages = " + packageList);
                        appPackages.add(packageList);
                    }
                    // The last segment ends the loop whether it was added or skipped as installed.
                    break;
                }
                break;
            }

        }

        return appPackages;
    }

    /**
     * Uses the activity stored by init; a package is treated as installed only if PackageManager
     * finds it, and NameNotFoundException means not installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = sInstance.mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds the listener that init attaches to the loader. Its callbacks reset the flags, restore
     * retries and report through sendCallBack.
     */
    private void setAdsCallback() {
        sInstance.adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                sInstance.isLoaded = false;
                sInstance.isClicked = false;
                DFPLogEvent("onAdClosed", null, null);
                sInstance.reInitRetry();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                // The close callback is sent before re-caching starts.
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                } else {
                    if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                        if (sInstance.ads_weightage_counter > 0)
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        else
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    } else {
                        if (MediationManager.getInstance().isCacheFromTop())
                            MediationManager.getInstance().cacheAds(0);
                        else
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                }
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                sInstance.isLoaded = false;
                sInstance.isClicked = false;
                super.onAdFailedToLoad(errorCode);
                sInstance.stopLoadTimeInterstitial();
                sInstance.stopInterstitialTimer();
                // An error reaches the callback only once retries are used up. For example, with
                // setPackages(p, 2) and cache_onfail on, the first two online failures each
                // schedule a retry, which brings retry to 0, and the third sends the error, hands
                // off and restores retry to 2.
                if (retry == 0) {
                    ERROR_STR = "ERROR " + errorCode;
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR, ERROR_STR);
                }
                MyLog("Error Str " + errorCode);

                // When offline, neither a retry nor a hand-off happens, so the status stays as it
                // was until cacheAds runs again.
                if (!NetworkUtil.isConnected(sInstance.mContext)) {
                    MyLog("onAdFailedToLoad Offline");
                    DFPLogEvent("onAdFailedToLoad Offline", "" + errorCode, null);
                } else {
                    MyLog("onAdFailedToLoad onLine " + sInstance.cache_onfail + " failtoload " + sInstance.isFailedToLoad + " delaytime " + sInstance.delay_time + " retry " + sInstance.retry);
                    sInstance.fail_request_index++;
                    // isFailedToLoad keeps a second failure from scheduling another retry while
                    // one is already waiting.
                    if (sInstance.cache_onfail && !sInstance.isFailedToLoad && retry > 0) {
                        sInstance.isFailedToLoad = true;
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The retry calls loadDFP directly, so no new REQUESTED callback is sent
                        // and the timeout timer is not restarted; retry is decremented only after
                        // the new request is sent.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                MyLog("IS HERE to Cache Ad");
                                sInstance.isFailedToLoad = false;
                                sInstance.loadDFP();
                                sInstance.retry--;
                            }
                        }, sInstance.delay_time * 1000);
                    } else {
                        // Without retries left, or with cache_onfail off, the next network takes
                        // over and this one's retry budget is restored for later.
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        sInstance.reInitRetry();
                    }
                    DFPLogEvent("onAdFailedToLoad", "" + errorCode, "" + sInstance.fail_request_index);
                }
            }

            @Override
            public void onAdLeftApplication() {
                DFPLogEvent("onAdLeftApplication", null, null);
                MyLog("onAdLeftApplication");
                super.onAdLeftApplication();
            }

            // Reported as STARTED; the status is left unchanged.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DFPLogEvent("onAdOpened", null, null);
                sInstance.isClicked = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }

            @Override
            public void onAdLoaded() {
                // Each load uses one unit of weightage; the close handlers compare the counter
                // with zero.
                sInstance.ads_weightage_counter--;
                sInstance.isLoaded = true;
                sInstance.fail_request_index = 0;
                sInstance.isClicked = false;
                DFPLogEvent("onAdLoaded", null, null);
                sInstance.reInitRetry();
                super.onAdLoaded();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }
        };
    }

    /**
     * sdk_debug is set first so that getVersionKey's logging already follows it. If either key
     * string has no entry for the app version, that key becomes null; for key, this leaves the
     * manager disabled.
     */
    public void enable(String key, String key2, boolean isDebug, boolean sdk_debug, boolean cache_onfail, int delaytime) {
        this.sdk_debug = sdk_debug;
        // Only key decides isEnabled; a null key2 does not disable the manager.
        this.key = getVersionKey(key);
        this.key2 = getVersionKey(key2);
        this.debug = isDebug;
        this.cache_onfail = cache_onfail;
        this.delay_time = delaytime;
        MyLog("getVersionKey " + this.key + " key2 " + this.key2);
    }

    // Input is "key|version;key|version;..."; returns the key matching the app version
    private String getVersionKey(String key) {
        // Example: "A|1.0;B|2.0" with app version "2.0" skips A|1.0, reaches the last entry B|2.0
        // and returns "B"; with no matching version it returns null.
        String localKey, key_version, version, verKey = null;
        localKey = key;
        while (localKey != null && !localKey.isEmpty()) {
            MyLog("getVersionKey semiColon index " + localKey.indexOf(';') + " localKey " + localKey);
            if (localKey.indexOf(';') == -1) {
                // Last entry: the text after '|' is the version and the text before it is the key.
                version = localKey.substring(localKey.indexOf('|') + 1);
                MyLog("getVersionKey 0000 version " + version);
                if (NAZARASDK.Util.getAppVersion().equals(version)) {
                    verKey = localKey.substring(0, localKey.indexOf('|'));
                    MyLog("getVersionKey 0000 key " + verKey);
                } else {
                    verKey = null;
                }
                return verKey;
            } else {
                key_version = localKey.substring(0, localKey.indexOf(';'));
                version = key_version.substring(key_version.indexOf('|') + 1);
                MyLog("getVersionKey key_version " + key_version + " version " + version + " Version " + NAZARASDK.Util.getAppVersion());
                if (NAZARASDK.Util.getAppVersion().equals(version)) {
                    verKey = key_version.substring(0, key_version.indexOf('|'));
                    MyLog("getVersionKey key " + verKey);
                    return verKey;
                } else {
                    localKey = localKey.substring(localKey.indexOf(';') + 1);
                }
            }
        }
        return null;
    }

    /**
     * Clearing the key makes isEnabled false, which blocks cacheAds, isAdReady and showAds; the
     * loader and any loaded ad are kept.
     */
    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        return (key != null) ? true : false;
    }

    /**
     * Sets both the remaining retries and the value reInitRetry restores.
     */
    public void setPackages(String packages, int reTry) {
        gamePackages = packages;
        retry = reTry;
        globalRetry = reTry;
    }

    private void reInitRetry() {
        retry = globalRetry;
    }

    /**
     * ads_enable gates cacheAds, and every interstitial callback in sendCallBack.
     */
    public void setPriorities(int videoPriority, int adsPriority, boolean isEnable) {
        video_priority = videoPriority;
        ads_priority = adsPriority;
        ads_enable = isEnable;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public void setVideoPriority(int videoPriority) {
        video_priority = videoPriority;
    }

    public void setAdsPriority(int adsPriority) {
        ads_priority = adsPriority;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    /**
     * True only with a key, an activity from init, the loaded flag, and an ad delivered to the
     * template listener.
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

        return (sInstance.isLoaded && sInstance.loaded_ad != null) ? true : false;
    }

    /**
     * Returns true as soon as rendering is posted to the UI thread, even if the dialog is later
     * skipped because the activity is finishing. It reads loaded_ad without a check, so call it
     * only after isAdReady returns true.
     */
    public boolean showAds() {
        if (!isEnabled()) {
            MyLog("DFP not initialised");
            return false;
        }
        if (mContext == null)
            return false;

        // The dialog has to be built on the UI thread, while showAds may be called from elsewhere.
        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog("Rendering");
                sInstance.MyDialog = new Dialog(sInstance.mContext);
                sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The layout and the mainImage and button_close ids are looked up by name, so the
                // host app must ship resources with these names.
                sInstance.MyDialog.setContentView(ViewUtil.getResId(sInstance.mContext, "dfp_custom_template_ad", "layout"));
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int width = sInstance.mContext.getResources().getDisplayMetrics().widthPixels;
                int height = sInstance.mContext.getResources().getDisplayMetrics().heightPixels;
                sInstance.MyDialog.getWindow().setLayout(width, height);

                ImageView mainImage = (ImageView) sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "mainImage", "id"));
                mainImage.setImageDrawable(sInstance.loaded_ad.getImage("MainImage").getDrawable());

                Log.e(getClass().getSimpleName(), sInstance.loaded_ad.getAvailableAssetNames().toString());
                // The impression is recorded when the dialog is built, before the check on whether
                // the activity is finishing.
                sInstance.loaded_ad.recordImpression();
                sInstance.isClicked = false;
                mainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs the template's OnCustomClickListener from init, which opens the
                        // click link or the store page.
                        sInstance.loaded_ad.performClick("MainImage");
                        sInstance.fail_request_index = 0;
                        sInstance.isLoaded = false;
                        sInstance.isClicked = true;
                        // Dismissing the dialog runs onDismiss below, which reports the close and
                        // starts re-caching.
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        DFPLogEvent("OnAdClicked", null, null);
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
                    }
                });

                ImageView closeButton = (ImageView) sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "button_close", "id"));
                closeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyLog("Closed Button");
                        // The close button only dismisses; the close callback and re-caching come
                        // from onDismiss.
                        sInstance.fail_request_index = 0;
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        sInstance.isClicked = false;
                    }
                });

                sInstance.MyDialog.setCanceledOnTouchOutside(false);
                sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Every way of dismissing ends here, so this is the single place that
                        // sends CLOSED and picks what to cache next for the dialog.
                        sInstance.fail_request_index = 0;
                        MyLog("onDismiss CanceledOnTouchOutside");
                        DFPLogEvent("onDismiss OnTouchOutside", null, null);
                        sInstance.isLoaded = false;
                        sInstance.isClicked = false;

                        // Same choice as the listener's onAdClosed, so a close from the dialog and
                        // a close from the SDK re-cache in the same way.
                        if (!MediationManager.getInstance().isSequential()) {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        } else {
                            if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                                if (sInstance.ads_weightage_counter > 0)
                                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                                else
                                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                            } else {
                                if (MediationManager.getInstance().isCacheFromTop())
                                    MediationManager.getInstance().cacheAds(0);
                                else
                                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                            }
                        }

                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        // Restores the retry budget so that the next request starts with the
                        // configured number of retries.
                        sInstance.reInitRetry();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                    }
                });


                // The funnel entry and the SHOW callback are sent only when the dialog is actually
                // shown.
                if (!sInstance.mContext.isFinishing()) {
                    sInstance.MyDialog.show();
                    AdsFunnel.getInstance().adShownOnPriority("dfp_cp", "" + sInstance.getAdsPriority(), TYPE_INTERSTITIAL);
                    DFPLogEvent("ShowAds", null, null);
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                }
            }
        });
        return true;
    }


    /**
     * Logging happens only when enable was called with sdk_debug true.
     */
    private void MyLog(String debug_string) {
        if (sdk_debug)
            Log.e(TAG, debug_string);
    }

    /**
     * onResume and onPause only log when the manager is disabled.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("DFPCrosspromoManager not initialised");
            return;
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("DFPCrosspromoManager not initialised");
            return;
        }

    }

    public void DFPLogEvent(String state, String errorCode, String fail_request_index) {
    }

    /**
     * Replaced on every sendCallBack call, so a map passed to the callback is not reused by the
     * next event.
     */
    HashMap<String, String> param = null;

    private void sendCallBack(int adType, int action) {
        sendCallBack(adType, action, null);
    }

    /**
     * Interstitial events go to the matching callback method, and REQUESTED, LOADED, CLOSED and
     * ERROR are stored as the status. For any other ad type, only the network name is logged to
     * the funnel.
     */
    private void sendCallBack(int adType, int action, String error) {
        param = new HashMap<String, String>();
        param.put("Ad Network", TAG);

        if (adType == TYPE_INTERSTITIAL) {
            // Skipped when there is no callback or ads are disabled.
            if (sInstance.adsCallback == null || !isAdsEnable())
                return;
            param.put("Ad type", "Interstitial");
            switch (action) {
                case ACTION_REQUESTED:
                    // The status is recorded only past the guard above, so with no callback or ads
                    // disabled the pending-request check in cacheAds never applies.
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    param.put("request_index", "" + sInstance.fail_request_index);
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Load time and timer stop happen here as well as in the listener, so a ready
                    // ad found by cacheAds and a fresh load end the same way.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.OnAdLoaded(param);
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.OnAdOpened(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.OnAdClicked(param);
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.OnAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Fail To Load");
                    param.put("Error_Msg", error);
                    param.put("request_index", "" + sInstance.fail_request_index);
                    sInstance.adsCallback.OnAdError(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR " + error);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                // Hands off to the next priority without calling the callback or changing the
                // status.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    break;
            }
        }

        // Not reached when the interstitial guard returns early; otherwise every event is logged,
        // including the timeout hand-off.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
