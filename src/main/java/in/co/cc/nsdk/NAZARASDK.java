/*
 * Gives a host game one static entry point, with thin wrappers grouped into nested classes for
 * ads, analytics, user, app and device profiles, server API calls, push messaging, permissions,
 * subscriptions and rewards. init() has to run first. It builds the singleton around the
 * application context, reloads saved params, merges the caller's params, and prepares module state
 * and the push-image cache. Wrappers that call isInitialized() return false, null or 0, or do
 * nothing, until init() has run. Helpers that read sInstance directly throw instead. The host must
 * forward its activity lifecycle, activity-result and permission-result callbacks to the matching
 * static methods here.
 */
package in.co.cc.nsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.nazara.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nazara.rewardsmodule.CheckIfWinnerObserver;
import com.nazara.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nazara.rewardsmodule.GetPlayerProfileObserver;
import com.nazara.rewardsmodule.IsWinnerObserver;
import com.nazara.rewardsmodule.LeaderboardRewardsObserver;
import com.nazara.rewardsmodule.LevelBaseRewardsObserver;
import com.nazara.rewardsmodule.LevelBaseWinnerObserver;
import com.nazara.rewardsmodule.ScorePostObserver;
import com.nazara.rewardsmodule.UpcomingCampaignsObserver;

import in.co.cc.nsdk.acquisition.AcquisitionListener;
import in.co.cc.nsdk.acquisition.InstallTrackListener;
import in.co.cc.nsdk.acquisition.ManageAcquisition;
import in.co.cc.nsdk.ad.admob.AdMobAdsCallback;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.admob.AdMobBannerCallback;
import in.co.cc.nsdk.ad.admob.AdMobVideoCallback;
import in.co.cc.nsdk.ad.dfp.DFPAdsManager;
import in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager;
import in.co.cc.nsdk.ad.dfp.DFPErrorListener;
import in.co.cc.nsdk.ad.dfp.DFPHTMLManager;
import in.co.cc.nsdk.ad.dfp.DFPInterstitialCallback;
import in.co.cc.nsdk.ad.dfp.DFPManager;
import in.co.cc.nsdk.ad.dfp.DFPVideoCallback;
import in.co.cc.nsdk.ad.dfp.VastVideoActivity;
import in.co.cc.nsdk.ad.inmobi.InMobiAdsCallback;
import in.co.cc.nsdk.ad.inmobi.InMobiManager;
import in.co.cc.nsdk.ad.inmobi.InMobiVideoCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcAdsCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcBannerCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcVideoCallback;
import in.co.cc.nsdk.ad.mediation.BannerCallback;
import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mediation.VideoCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.mobvista.MobVistaVideoCallback;
import in.co.cc.nsdk.ad.pokkt.PokktAdsCallback;
import in.co.cc.nsdk.ad.pokkt.PokktAdsManager;
import in.co.cc.nsdk.ad.pokkt.PokktVideoCallback;
import in.co.cc.nsdk.ad.startapp.StartAppAdsCallback;
import in.co.cc.nsdk.ad.startapp.StartAppAdsManager;
import in.co.cc.nsdk.ad.startapp.StartAppVideoCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsCallback;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprVideoCallback;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.analytics.NazaraAnalytics;
import in.co.cc.nsdk.analytics.TreasureDataAnalyticsManager;
import in.co.cc.nsdk.constants.NazaraConstants;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.fabric.CrashlyticsManager;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.fcm.payload.ComplexPreferences;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.fyber.FyberManager;
import in.co.cc.nsdk.managers.ApiManager;
import in.co.cc.nsdk.managers.AppManager;
import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.managers.UserManager;
import in.co.cc.nsdk.model.TelcoModel;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.event.EventBuilder;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.FyberObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.modules.rateus.RateUsManager;
import in.co.cc.nsdk.rewardmerchandise.RewardMerchandiseManager;
import in.co.cc.nsdk.subscription.CheckSubscriptionCallback;
import in.co.cc.nsdk.subscription.CheckUserSubscription;
import in.co.cc.nsdk.subscription.InitSubscriptionObserver;
import in.co.cc.nsdk.subscription.SubscriptionBase;
import in.co.cc.nsdk.subscription.SubscriptionDialogListener;
import in.co.cc.nsdk.utils.AppConfigUtil;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.PreferenceUtils;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;




public class NAZARASDK {

    public static String NSDK_VERSION = "v1.29.5";
    /**
     * Set only by the two-argument Util.askPermission, so it holds the last activity passed there
     * and stays null until that call.
     */
    public static Activity mActivity;

    /**
     * Created by the first init() call and never replaced afterwards. isInitialized() treats a
     * null here, or a null context inside it, as not started.
     */
    private static NAZARASDK sInstance;

    /**
     * Holds the application context, because init() passes getApplicationContext(). The singleton
     * therefore never keeps an activity alive.
     */
    private Context mContext;
    /**
     * Live params map shared by addParams, getAllParams and storeAndroidId. init() replaces it
     * with the copy saved in preferences before merging new entries, and clearAllParams swaps in
     * an empty map.
     */
    public HashMap<String, String> mParams;
    private static boolean isFirstLaunch;
    private static String TAG = "PROFILE_SDK";

    /**
     * Defaults to true, so SOP prints to the console until the host sets this to false.
     */
    public static boolean isDebug = true; //for sop's

    /*INFO :: These are the new features which are added in this particular version*/
    private static String[] new_features = {"AppNext Removed","Force Update","Rate Us Added","Pokkt 7.2.0"};

    /**
     * No-op banner listener that Mediation.init hands to MediationManager. Banner events on that
     * path reach no host code.
     */
    private BannerCallback bListener = new BannerCallback() {
        @Override
        public void onAdRequestSend(HashMap<String, String> data) {

        }

        @Override
        public void onAdLoaded(HashMap<String, String> data) {

        }

        @Override
        public void onErrorReceived(HashMap<String, String> data) {

        }

        @Override
        public void onAdClicked(HashMap<String, String> data) {

        }

        @Override
        public void onAdOpened(HashMap<String, String> data) {

        }

        @Override
        public void onClosed(HashMap<String, String> data) {

        }

        @Override
        public void onShowAd(HashMap<String, String> data) {

        }
    };

    /**
     * Can be called again. Only the first call builds the singleton, but every call re-reads saved
     * params, merges the new ones and reruns module setup and the image cache. On duplicate keys
     * the caller's value wins and is written back to preferences. Order matters: sInstance must
     * exist before addParams runs, because its guard would otherwise drop the params.
     */
    public static void init(Context context, HashMap<String, String> params) {
        if (sInstance == null) {
            sInstance = new NAZARASDK(context.getApplicationContext());
        }

        isFirstLaunch = SPManager.getInstance(context).isFirstLaunchSDK();
        Log.e(TAG, "init() :: isFirstLaunch: " + !isFirstLaunch);
        // Replaces the in-memory map with the copy saved by earlier addParams calls, so params
        // survive a process restart. The caller's params are then layered on top.
        sInstance.mParams = PreferenceUtils.getParams(context);
        addParams(params);
        sInstance.initializeSdkModules(sInstance.getParams());
        // Runs last because it needs sInstance's context to open the ComplexPreferences store next
        // to the bitmap cache.
        FirebaseNSDK.initcasheMemory(); //initializing cached memory, to store push Images
    }


    /**
     * Waits 4000 ms on the main looper, then reports the install referrer. Nothing is sent when no
     * referrer is stored or when tracking for install_analytics already reads INSTALL_SEND.
     * Requires init(), since the runnable reads sInstance directly.
     */
    public static void sdkInstallReferrer() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // May be null when no referrer was captured; the check below skips all reporting
                // in that case.
                HashMap<String, String> returnRef = (HashMap<String, String>) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);

                if (returnRef != null && !ManageInstallReceiver.getInstance().getInstallTracking(sInstance.mContext,"install_analytics").equals("INSTALL_SEND")) {

                    // Adds identity and timing fields to the referrer map before it is sent and
                    // logged: the app id or ANDROID_ID from getUserId, a fixed app_name marker,
                    // the package name, versionName, and local date and time strings.
                    returnRef.put("android_id", Util.getUserId());
                    returnRef.put("app_name","INSTALL_REFERRER");
                    returnRef.put("package_name", sInstance.mContext.getPackageName());
                    returnRef.put("app_version", Util.getAppVersion());

                    String date =  Util.getCurrentDate().toString();
                    returnRef.put("app_date", date);
                    String time =  Util.getCurrentTime().toString();
                    returnRef.put("app_time", time);

                    // The server upload happens only after the host has called
                    // Acquisition.setSource(true). The analytics logging below runs in either
                    // case.
                    if (Acquisition.getSource()) {
                        Api.sendInstallReferrer(returnRef, new InstallReferrerObserver() {
                            @Override
                            public void onInstallReferrerSend(boolean succes, String response) {
                                SOP("====***** 1111 GCMIdObserver succes = " + succes + " response " + response);
                            }
                        });

                    }
                    // Logs the same enriched map to both the TD and Flurry back ends, then asks
                    // TreasureDataAnalyticsManager to upload its queued events.
                    Analytics.TDLogEvent("sdk_install_referrer", returnRef);
                    Analytics.FlurryLogEvent("sdk_install_referrer", returnRef);
                    Analytics.TreasureData.uploadEventsTD();
                    // Records the send through ManageInstallReceiver, whose tracking value the
                    // check above reads on later calls.
                    ManageInstallReceiver.getInstance().setInstallTracking(true,sInstance.mContext);

                    SOP("=====***** NAZARASDK installTracking");
                }
            }
        }, 4000);
    }

    /**
     * Order matters. MCC/MNC and the app config come first, then the device id is added to params.
     * After that the UserManager and AppManager singletons are created with the context, so later
     * wrappers find them built.
     */
    private void initializeSdkModules(HashMap<String, String> params) {
        storeMccMnc();
        AppConfig.reflectFromAppConfig(0);
        storeAndroidId(params);
        UserManager.getsInstance(mContext);
        AppManager.getsInstance(mContext);
    }

    /**
     * Console print used for debug traces; it prints nothing when isDebug is false.
     */
    public static void SOP(String e) {
        if (isDebug) {
            System.out.println(e);
        }
    }

    /**
     * Looks up the full telco line for the MCC/MNC pair held in arr and saves it through SPManager
     * as the initial value.
     */
    private void storeMccMnc() {
        int[] arr = {0, 0};
        if (arr != null) {
            String mccmnc = TelcoModel.getEntireLineFromMccMnc(arr[0], arr[1]);
            SPManager.getInstance(sInstance.getContext()).initialSaveMCCMNC(mccmnc);
        }
    }

    /**
     * A caller-supplied DEVIE_ID is kept. Only when the key is absent is ANDROID_ID added, and it
     * goes through addParams so it is also persisted. The key spelling must match wherever this
     * param is read.
     */
    private void storeAndroidId(HashMap<String, String> params) {
        if (params.get("DEVIE_ID") == null) {
            HashMap<String, String> tParams = new HashMap<>();
            tParams.put("DEVIE_ID", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            addParams(tParams);
        }
    }

    /**
     * Private, so the singleton is created only through init().
     */
    private NAZARASDK(Context context) {
        setContext(context);
    }

    public Context getContext() {
        return mContext;
    }

    /** The context the SDK was started with, for the parts that are handed none (FcmManager.onNewToken). */
    public static Context getAppContext() {
        // Has no isInitialized guard and throws NullPointerException before init().
        return sInstance.getContext();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    /**
     * @return all params added till now
     */
    public static HashMap<String, String> getAllParams() {

        if (!isInitialized())
            return NazaraConstants.EMPTY_HASHMAP;

        // The caller receives the live map. Entries it adds directly are seen in memory but are
        // not saved to preferences; only addParams persists.
        return sInstance.getParams();

    }

    /**
     * Adds the params in preference util
     * @param params to be added
     */
    public static void addParams(HashMap<String, String> params) {
        // Before init() the params are dropped with a logged error, not queued for later.
        if (!isInitialized())
            return;

        // A null argument is ignored. Entries overwrite existing keys both in memory and in
        // preferences.
        if (params != null) {
            sInstance.getParams().putAll(params);
            PreferenceUtils.updateParams(sInstance.getContext(), params);
        }
    }

    /**
     * Shared guard for the wrappers. It logs an error on each failed check, so calls made before
     * init() show up in the logs.
     */
    private static boolean isInitialized() {
        boolean isInitialized = sInstance != null && sInstance.getContext() != null;
        if (!isInitialized)
            NLog.e("SDK not initialized");
        return isInitialized;
    }

    /**
     * Removes all params from preference
     *
     */
    public static void clearAllParams() {

        if (!isInitialized())
            return;

        NLog.d("All parameters have been cleared");
        // Installs a fresh map, so maps previously returned by getAllParams keep their old
        // entries. DEVIE_ID is also gone until init() runs again.
        sInstance.mParams = new HashMap<>();
        PreferenceUtils.clearAllParams(sInstance.getContext());
    }

    /**
     * Must be forwarded from the host activity's onActivityResult. Two request codes are routed to
     * the subscription handler.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isInitialized())
            return;

        if (requestCode == 3444) {
            CheckUserSubscription.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 5485) {
            CheckUserSubscription.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // Runs for every result, whatever its request code, after any subscription handling.
        FyberManager.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    /*
     * Need to call onRequestPermissionsResult if you are using askPermission(Activity activity)
     * Keep this inside Main Activity
     * */

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults, Activity activity) {
        // Any other request code ends the flow early and tells the registered observer false. Only
        // the SDK's own request reaches the loop below.
        if (requestCode != GeneralUtil.PERMISSION_REQUEST_CODE) {
            if (GeneralUtil.externalObserver != null) {
                GeneralUtil.externalObserver.onAskPermission(false);
            }
            return;
        }

        if (requestCode == GeneralUtil.PERMISSION_REQUEST_CODE) {
            boolean flag = false;
            // Walks permissions and grantResults in parallel, relying on the platform to supply
            // arrays of equal length.
            for (int index = 0, length = permissions.length; index < length; index++) {
                String permission = permissions[index];
                // A denial where the platform will no longer show a rationale usually means the
                // user chose not to be asked again. That permission is recorded as true in the
                // NEVER_ASK_PERMISSION preferences.
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).edit();
                        if (!activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).getBoolean(permission, false)) {
                            if (flag == false) {
                                flag = true;
                            }
                        }

                        editor.putBoolean(permission, true);
                        // commit() writes synchronously, once for each such permission.
                        editor.commit();
                    } else if ("android.permission.WRITE_CONTACTS".equals(permission)) {
                    }
                }
            }

        }

        // Reached only for the SDK's request code, and reports true whatever the grant results
        // were. A caller that needs the actual outcome has to check the permissions itself, for
        // example with Util.hasPermissionGranted.
        if (GeneralUtil.externalObserver != null) {
            GeneralUtil.externalObserver.onAskPermission(true);
        }
    }

    /**
     * The host calls this from its activity's onPause. It forwards the pause to each ad manager,
     * the Fyber offerwall and the mediation manager in turn.
     */
    public static void onPause(Activity act) {
        if (!isInitialized())
            return;
        AdMobAdsManager.getInstance().onPause();
        PokktAdsManager.getInstance().onPause();
        InMobiManager.getInstance().onPause();
        ZaprAdsManager.getInstance().onPause();
        UnityAdsManager.getInstance().onPause();
        MobVistaManager.getInstance().onPause();
        IronsrcManager.getInstance().onPause();
        DFPManager.getInstance().onPause();
        DFPCrosspromoManager.getInstance().onPause();
        DFPAdsManager.getInstance().onPause();
        DFPHTMLManager.getInstance().onPause();
        FyberManager.getInstance().onPause();
        StartAppAdsManager.getInstance().onPause();
        MediationManager.getInstance().onPause();
    }

    /**
     * Mirror of onPause. The same managers are resumed in the same order.
     */
    public static void onResume(Activity act) {
        if (!isInitialized())
            return;
        AdMobAdsManager.getInstance().onResume();
        PokktAdsManager.getInstance().onResume();
        InMobiManager.getInstance().onResume();
        ZaprAdsManager.getInstance().onResume();
        UnityAdsManager.getInstance().onResume();
        MobVistaManager.getInstance().onResume();
        IronsrcManager.getInstance().onResume();
        DFPManager.getInstance().onResume();
        DFPCrosspromoManager.getInstance().onResume();
        DFPAdsManager.getInstance().onResume();
        DFPHTMLManager.getInstance().onResume();
        FyberManager.getInstance().onResume();
        StartAppAdsManager.getInstance().onResume();
        MediationManager.getInstance().onResume();
    }

    /**
     * Forwards back presses only to the StartApp manager. The host should call this from its own
     * onBackPressed.
     */
    public static void onBackPressed() {
        if (!isInitialized())
            return;
        StartAppAdsManager.getInstance().onBackPressed();
    }

    /**
     * Tears down only the managers listed here: four ad managers, the subscription, force-update
     * and mediation managers. Pokkt, Unity, Ironsrc, the DFP managers and Fyber receive no destroy
     * call.
     */
    public static void onDestroy() {

        if (!isInitialized())
            return;
        AdMobAdsManager.getInstance().onDestroy();
        InMobiManager.getInstance().onDestroy();
        ZaprAdsManager.getInstance().onDestroy();
        MobVistaManager.getInstance().onDestroy();
        CheckUserSubscription.getInstance().onDestroy();
        StartAppAdsManager.getInstance().onDestroy();

        ForceUpdateManager.getInstance().onDestroy();
        MediationManager.getInstance().onDestroy();
    }


    /**
     * Token helpers that delegate to TokenManager with the application context; both do nothing
     * before init().
     */
    public static class Token {
        public static void clearTokens() {
            if (!isInitialized())
                return;

            TokenManager.getsInstance(sInstance.getContext()).clearTokens();
        }

        public static void updateTokens(HashMap<String, String> params) {
            if (!isInitialized())
                return;

            TokenManager.getsInstance(sInstance.getContext()).updateTokens(params);
        }
    }

    /**
     * The outer offerwall methods delegate to the nested Fyber class, so the init guard runs in
     * both layers.
     */
    public static class Offerwall {

        public static class Fyber {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return FyberManager.getInstance().isEnabled();
            }

            /**
             * Mediation.init also calls this, inside its own try block.
             */
            public static void init(Activity activity) {
                if (!isInitialized())
                    return;

                FyberManager.getInstance().init(activity);
            }

            public static boolean isOfferAvailable() {
                if (!isInitialized())
                    return false;

                return FyberManager.getInstance().isOfferAvailable();
            }

            public static void showOfferwall(FyberObserver observer) {
                if (!isInitialized())
                    return;

                FyberManager.getInstance().showOfferwall(observer);
            }

        }

        public static boolean isOfferAvailable() {
            if (!isInitialized())
                return false;

            return Fyber.isOfferAvailable();
        }

        public static void showOfferwall(FyberObserver observer) {
            if (!isInitialized())
                return;

            Fyber.showOfferwall(observer);
        }

    }

    /**
     * Cross-promotion interstitials served through DFPCrosspromoManager, the same manager that
     * Mediation.DFPCrosspromo drives with a host callback.
     */
    public static class CrossPromotion {

        public static void init(Activity activity) {
            if (!isInitialized())
                return;

            // Passes a null callback, so the host receives no load or close events through this
            // path.
            DFPCrosspromoManager.getInstance().init(activity, null);
        }

        public static boolean isCPReady() {
            if (!isInitialized())
                return false;

            return DFPCrosspromoManager.getInstance().isAdReady();
        }

        public static void showCP() {
            if (!isInitialized())
                return;

            DFPCrosspromoManager.getInstance().showAds();
        }
    }

    /**
     * Exit interstitials through DFPAdsManager, the manager Mediation.DFPAds also uses.
     * Mediation.init calls ExitAds.init for the host.
     */
    public static class ExitAds {
        public static void init(Activity activity) {
            if (!isInitialized())
                return;

            DFPAdsManager.getInstance().init(activity, null);
        }

        public static boolean isExitAdReady() {
            if (!isInitialized())
                return false;

            return DFPAdsManager.getInstance().isAdReady();
        }

        public static void showExitAd() {
            if (!isInitialized())
                return;

            DFPAdsManager.getInstance().showAds();
        }
    }

    /**
     * Reads RateUsManager state. Mediation.init is where RateUsManager gets its activity, so
     * isEnable and showRateUs depend on that having run.
     */
    public static class RateUs {

        public static boolean isEnable() {
            if (!isInitialized())
                return false;

            return RateUsManager.getInstance().isRateUs();
        }

        public static void showRateUs() {

            if (!isInitialized())
                return;

            RateUsManager.getInstance().showRateUs();
        }
    }

    /**
     * The source flag starts false, and while false, sdkInstallReferrer skips the server upload.
     */
    public static class Acquisition {

        /**
         * Static, so the flag lasts for the process and is false again after each restart until
         * setSource is called.
         */
        private static boolean source = false;

        public static boolean getSource() {
            return source;
        }

        public static void setSource(boolean SOURCE) {
            source = SOURCE;
        }

        public static void init(AcquisitionListener listener) {

            if (!isInitialized())
                return;

            ManageAcquisition.getInstance().init(listener);
        }

        public static HashMap<String, String> getInstallData() {
            // Has no init guard. It reads sInstance directly and throws NullPointerException
            // before init(). It may return null when no referrer was captured.
            return (HashMap<String, String>) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);
        }

        public static class NazaraInstallTacking {

            /**
             * Returns false before init(), and true once the listener has been handed to
             * ManageInstallReceiver.
             */
            public static boolean init(InstallTrackListener listener) {

                if (!isInitialized())
                    return false;

                ManageInstallReceiver.getInstance().init(listener);
                return true;

            }
        }
    }

    /**
     * Event JSON is built with EventBuilder and then sent through the persisted path only; there
     * is no observer variant here.
     */
    public static class Event {

        /**
         * This method is used to create event builder instance
         * It returns the event builder interface using which params can be passed in fluent
         * manner as described by builder pattern
         *
         * @return a event builder instance
         */
        public static EventBuilder getEventBuilder() {
            return EventBuilder.getNewInstance();
        }

        /**
         * This method is used to send event
         * This expects a JSONObject as parameter built by event builder
         *
         * @param eventJson JSON Object for the event to be sent
         */
        public static void event(JSONObject eventJson) {

            if (!isInitialized())
                return;

            // Delegates to Persist, so the event goes to ApiManager with no observer, at default
            // priority, and with the boolean that the Api wrappers leave false set to true.
            Persist.Event.event(eventJson, NazaraConstants.Priority.DEFAULT);
        }
    }

    /**
     * Server calls through ApiManager with default priority. Calls that carry an observer pass
     * false as the third argument. A null observer is redirected to the matching Persist method,
     * which passes true and no observer.
     */
    public static class Api {
        /**
         * Initialises Firebase push and then calls the init API
         *
         * @param observer which returns the response of the API
         */
        public static void apiInit(InitApiObserver observer) {

            if (!isInitialized())
                return;

            // Push setup comes first. FirebaseNSDK.initNSDK decides when apiInitInternal runs: at
            // once, or only after a token arrives.
            FirebaseNSDK.initNSDK(observer);
        }

        /**
         * Has no init guard. It is reached from apiInit through initNSDK, which expects init() to
         * have run.
         */
        public static void apiInitInternal(InitApiObserver observer) {
            ApiManager.getsInstance(sInstance.getContext()).apiInit(observer, false, NazaraConstants.Priority.DEFAULT);
        }

        /**
         * This method is used to create user profile & app profile
         *
         * @param observer an {@link InitApiObserver} object
         */
        public static void apiCreate(InitApiObserver observer) {

            if (!isInitialized())
                return;

            NLog.d("apiCreate Called");
            ApiManager.getsInstance(sInstance.getContext()).apiCreate(observer, false, NazaraConstants.Priority.DEFAULT, true);
        }

        /**
         * This method is used to get the user profile data
         *
         * @param observer an {@link UserProfileObserver} object
         */
        public static void getUserProfile(UserProfileObserver observer) {
            if (!isInitialized())
                return;
            ApiManager.getsInstance(sInstance.getContext()).getUserProfile(observer, false, NazaraConstants.Priority.DEFAULT);
        }

        /**
         * This method is used to update the user profile
         *
         * @param observer an {@link UpdateUserProfileObserver} object
         */
        public static void updateUserDetails(UpdateUserProfileObserver observer) {

            if (!isInitialized())
                return;
            // A null observer reroutes to Persist.updateUserDetails. Otherwise the request carries
            // the observer, false as its third argument and true as its last, the reverse of the
            // pair Persist sends.
            if (observer == null)
                Api.updateUserDetails();
            else
                ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(observer, false, NazaraConstants.Priority.DEFAULT, true);

        }

        /**
         * This method is used to update the user profile
         */
        public static void updateUserDetails() {

            if (!isInitialized())
                return;

            Persist.updateUserDetails(NazaraConstants.Priority.DEFAULT);
        }

        /**
         * This method is used to get the app profile data
         *
         * @param observer an {@link AppAttributeObserver} object
         */
        public static void getAppAttributes(AppAttributeObserver observer) {

            if (!isInitialized())
                return;

            ApiManager.getsInstance(sInstance.getContext()).getAppAttributes(observer, false, NazaraConstants.Priority.DEFAULT);
        }

        /**
         * This method is used to update the app attributes
         *
         * @param observer an {@link UpdateAppObserver} object
         */
        public static void updateAppAttributes(UpdateAppObserver observer) {

            if (!isInitialized())
                return;
            // Same null-observer rerouting as updateUserDetails, here to
            // Persist.updateAppAttributes.
            if (observer == null)
                updateAppAttributes();
            else
                ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(observer, false, NazaraConstants.Priority.DEFAULT);
        }

        /**
         * This method is used to update the app profile
         */
        public static void updateAppAttributes() {

            if (!isInitialized())
                return;

            Persist.updateAppAttributes(NazaraConstants.Priority.DEFAULT);
        }

        /**
         * This method is used to delete the app attributes in app profile
         *
         * @param observer an {@link DeleteAppObserver} object
         */
        public static void deleteAppAttributes(DeleteAppObserver observer) {

            if (!isInitialized())
                return;
            // Same null-observer rerouting, to Persist.deleteAppAttributes.
            if (observer == null)
                deleteAppAttributes();
            else
                ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(observer, false, NazaraConstants.Priority.DEFAULT);

        }

        /**
         * This method is used to delete the app attributes in app profile
         */

        public static void deleteAppAttributes() {

            if (!isInitialized())
                return;

            Persist.deleteAppAttributes(NazaraConstants.Priority.DEFAULT);
        }

        /**
         * sdkInstallReferrer calls this only when Acquisition's source flag is true.
         */
        public static void sendInstallReferrer(HashMap<String, String> params, InstallReferrerObserver observer) {

            if (!isInitialized())
                return;

            ApiManager.getsInstance(sInstance.getContext()).sendInstallReferrer(params, observer, false, NazaraConstants.Priority.DEFAULT);

        }

    }

    /**
     * Observer-less variants that take a caller-chosen priority. Each passes true where the Api
     * wrappers pass false, and the Api null-observer paths land here with the default priority.
     */
    public static class Persist {

        public static void updateUserDetails(int priority) {
            if (!isInitialized())
                return;

            // The last argument is false, where Api.updateUserDetails with an observer passes
            // true.
            ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(null, true, priority, false);
        }

        public static void updateAppAttributes(int priority) {
            if (!isInitialized())
                return;

            ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(null, true, priority);
        }

        public static void deleteAppAttributes(int priority) {
            if (!isInitialized())
                return;

            ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(null, true, priority);
        }

        /**
         * Same path as Event.event, but the caller picks the priority.
         */
        public static class Event {
            public static void event(JSONObject eventJson, int priority) {
                if (!isInitialized())
                    return;

                ApiManager.getsInstance(sInstance.getContext()).event(eventJson, null, true, priority);
            }
        }

    }

    /**
     * Device facts and a set of extra attributes, read from DeviceManager with the application
     * context. The getters return null before init().
     */
    public static class Device {
        public static String getModel() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getModel();
        }

        public static String getManufacturer() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getManufacturer();
        }

        public static String getOs() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getOs();
        }

        public static String getMcc() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getMcc();
        }

        public static String getMnc() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getMnc();
        }

        public static String getIMEI() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getIMEI();
        }

        public static String getIMSI() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getIMSI();
        }

        public static String getAdditionalAttributes() {
            if (!isInitialized())
                return null;

            // Converts DeviceManager's attribute object to text with its own toString, so the
            // format follows that object's type.
            return DeviceManager.getsInstance(sInstance.getContext()).getAdditionalAttributes().toString();
        }

        public static String getAdvertisingId() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getAdvertisingId();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized())
                return null;

            return DeviceManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        public static void clearAdditionalParam() {
            if (!isInitialized())
                return;

            DeviceManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
        }

        public static void updateAdditionalParams(HashMap<String, String> additionalParams) {
            if (!isInitialized())
                return;

            DeviceManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalParams);
        }

    }

    /**
     * App profile fields held by AppManager, which initializeSdkModules creates during init(). The
     * getters return null before init().
     */
    public static class App {
        public static void updateVersion(String appVersion) {
            if (!isInitialized())
                return;

            AppManager.getsInstance(sInstance.getContext()).updateVersion(appVersion);
        }

        public static String getAppVersion() {
            if (!isInitialized())
                return null;

            return AppManager.getsInstance(sInstance.getContext()).getAppVersion();
        }

        public static void updateAppName(String appName) {
            if (!isInitialized())
                return;

            AppManager.getsInstance(sInstance.getContext()).updateAppName(appName);
        }

        public static String getAppName() {
            if (!isInitialized())
                return null;

            return AppManager.getsInstance(sInstance.getContext()).getAppName();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized())
                return null;

            return AppManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized())
                return null;

            return AppManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        public static void clearAdditionalParam() {
            if (!isInitialized())
                return;

            AppManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
        }

        public static void updateAdditionalParams(HashMap<String, String> additionalParams) {
            if (!isInitialized())
                return;

            AppManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalParams);
        }
    }

    /**
     * Update and get pairs over UserManager, which init() creates early so these calls find it.
     * Sending profile changes to the server is a separate Api.updateUserDetails call.
     */
    public static class User {
        public static void updateFirstName(String firstName) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateFirstName(firstName);
        }

        public static String getFirstName() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getFirstName();
        }

        public static String getLastName() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getLastName();
        }

        public static void updateLastName(String lastName) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateLastName(lastName);
        }

        public static void updateEmail(String email) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateEmail(email);
        }

        public static String getEmail() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getEmail();
        }

        public static void updateAge(String age) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateAge(age);
        }

        public static String getAge() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getAge();
        }

        public static void updateGender(String gender) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateGender(gender);
        }

        public static String getGender() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getGender();
        }

        public static void updateCity(String city) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateCity(city);
        }

        public static String getCity() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getCity();
        }

        public static void updateAddress(String address) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateAddress(address);
        }

        public static String getAddress() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getAddress();
        }

        public static void updatePhone(String phone) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updatePhone(phone);
        }

        public static String getPhone() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getPhone();
        }

        public static void updateProfilePic(String profilePic) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateProfilePic(profilePic);
        }

        public static String getProfilePic() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getProfilePic();
        }

        public static void updateGameInterests(String gameInterests) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateGameInterests(gameInterests);
        }

        public static String getGameInterests() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getGameInterests();
        }

        public static String getNazaraId() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getNazaraId();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized())
                return null;

            return UserManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        public static void clearAdditionalParam() {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
        }

        public static void updateAdditionalParams(HashMap<String, String> additionalParams) {
            if (!isInitialized())
                return;

            UserManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalParams);
        }

    }

    public static class Resource {
        /**
         * Gives the Id of the identifier specified by the game developer.
         * Used to get a resource from game's project eg, drawables, strings, layouts etc
         *
         * @param name name of the identifier
         * @param type type of the resource
         * @return resource Id for game's project
         */
        public static int getApplicationResourceId(String name, String type) {

            // Returns 0 before init(). That is the same value getIdentifier returns for an unknown
            // name, so callers cannot tell the two cases apart.
            if (!isInitialized())
                return 0;

            // Looks the name up in the host app's package, so resources from the game's project
            // are found.
            return sInstance.getContext().getResources().getIdentifier(name, type,
                    sInstance.getContext().getPackageName());
        }

        /**
         * Gives the Id of the identifier specified by the game developer.
         * Used to get a resource from resources integrated in OS eg, colors, dimensions etc
         *
         * @param name name of the identifier
         * @param type type of the resource
         * @return resource Id for system resources
         */
        public static int getSystemResourceId(String name, String type) {
            // Works before init(), because it only reads the framework's own resources under the
            // android package.
            return Resources.getSystem().getIdentifier(name, type, "android");
        }
    }

    /**
     * Analytics entry points over the analytics manager singleton. enable picks the back ends; the
     * log calls then route events to Flurry, TD or the manager's generic logEvent.
     */
    public static class Analytics {

        public static void enable(ArrayList<AnalyticsType> analyticsTypes) {

            if (!isInitialized())
                return;

            // Passes the listed analytics types, together with the application context, to the
            // analytics manager.
            NazaraAnalytics.getInstance().init(sInstance.getContext(), analyticsTypes);
        }

        public static NazaraAnalytics getManager() {

            if (!isInitialized())
                return null;

            return NazaraAnalytics.getInstance();
        }

        public static void FlurryLogEvent(String eventName) {
            if (!isInitialized())
                return;

            // A null map logs the event without parameters.
            NazaraAnalytics.getInstance().FlurryLogEvent(eventName, null);
        }

        public static void FlurryLogEvent(String eventName, Map<String, String> map) {
            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().FlurryLogEvent(eventName, map);
        }

        public static void TDLogEvent(String eventName) {
            if (!isInitialized())
                return;

            // The table name is the event name lower-cased in the default locale, so Level_Up logs
            // to table level_up.
            NazaraAnalytics.getInstance().TDLogEvent(eventName, null, eventName.toLowerCase());
        }

        public static void TDLogEvent(String eventName, Map<String, String> map) {
            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().TDLogEvent(eventName, map, eventName.toLowerCase());
        }

        public static void TDLogEvent(String eventName, Map<String, String> map, String tableName) {
            if (!isInitialized())
                return;

            // Only the table name is lower-cased and the event name keeps its case. A null
            // tableName throws NullPointerException here.
            NazaraAnalytics.getInstance().TDLogEvent(eventName, map, tableName.toLowerCase());
        }

        /**
         * These private overloads hand an empty table name to the manager's three-argument
         * logEvent.
         */
        private static void logEvent(String eventName) {

            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().logEvent(eventName, null, "");
        }

        private static void logEvent(String eventName, Map<String, String> map) {

            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().logEvent(eventName, map, "");
        }

        private static void logEvent(String eventName, Map<String, String> map, String tableName) {

            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().logEvent(eventName, map, tableName);
        }

        /**
         * Logs the event through the analytics manager
         *
         * @param params            Map comprising of the event params
         * @param analyticsInfoName Info name of the event
         */
        public static void logEvent(Map<String, String> params, String analyticsInfoName) {

            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().logEvent(params, analyticsInfoName);
        }

        /**
         * s1 and s2 pass unchanged to the manager's four-argument logEvent.
         */
        public static void logEvent(Map<String, String> params, String analyticsInfoName, String s1, String s2) {

            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().logEvent(params, analyticsInfoName, s1, s2);
        }

        /**
         * Starts analytics session.
         *
         * @param sessionKey Unique key for analytics session
         */
        public static void startSession(Activity activity, String sessionKey) {
            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().startSession(activity, sessionKey);
        }


        /**
         * Ends analytics session
         *
         * @param sessionKey Key for ending session
         */
        public static void stopSession(Activity activity, String sessionKey) {
            if (!isInitialized())
                return;

            NazaraAnalytics.getInstance().stopSession(activity, sessionKey);
        }

        /**
         * Passes a null session key to the session start.
         */
        public static void startSession(Activity activity) {
            if (!isInitialized())
                return;

            startSession(activity, null);
        }

        public static void stopSession(Activity activity) {

            if (!isInitialized())
                return;

            // Ends the session started by startSession(activity), using the same null key.
            stopSession(activity, null);
        }

        public static void disableAllAnalytics() {
            // Has no init guard, so it reaches the analytics manager even before init().
            NazaraAnalytics.getInstance().disableAllAnalytics();
        }

        public static boolean isEnabled() {

            if (!isInitialized())
                return false;

            return NazaraAnalytics.getInstance().isEnabled();
        }

        /**
         * Returns false before init(). Otherwise the service name is matched by the manager's
         * checkIsEnabled.
         */
        public static boolean checkEnabled(String serviceName) {

            if (!isInitialized())
                return false;

            return NazaraAnalytics.getInstance().checkIsEnabled(serviceName);
        }

        /**
         * Direct session and upload controls on TreasureDataAnalyticsManager. sdkInstallReferrer
         * calls uploadEventsTD after logging.
         */
        public static class TreasureData {

            public static void startSessionTD(Context ctx) {
                if (!isInitialized())
                    return;

                TreasureDataAnalyticsManager.startSessionTD(ctx);
            }

            public static void endSessionTD(Context ctx) {
                if (!isInitialized())
                    return;

                TreasureDataAnalyticsManager.endSessionTD(ctx);
            }

            public static void uploadEventsTD() {
                if (!isInitialized())
                    return;

                TreasureDataAnalyticsManager.uploadEventsTD();
            }

            public static boolean checkIfFirstRun() {
                // Has no init guard.
                return TreasureDataAnalyticsManager.checkFirstRun();
            }

            public static void addFirstEventTD(String event, Map<String, Object> params) {

                if (!isInitialized())
                    return;

                // The params map takes Object values, unlike the String maps used by the other log
                // calls.
                TreasureDataAnalyticsManager.addFirstLaunchEvent(event, params);

            }
        }

    }

    public static class GoogleSubscriptionCheck {

        public static void init(Activity activity, String sId, boolean debug, boolean flag) {

            if (!isInitialized())
                return;

        }

    }

    /**
     * Subscription state lives in CheckUserSubscription. Mediation.init reads
     * isSubscriptionAvailable to decide whether to offer a subscription before starting ads.
     */
    public static class GoogleSubscription {

        public static boolean isSubscriptionAvailable() {

            if (!isInitialized())
                return false;

            return CheckUserSubscription.getInstance().isEnabled();

        }

        public static boolean isUserSubscribe() {

            if (!isInitialized())
                return false;

            return CheckUserSubscription.getInstance().getUserSubscribe();

        }

        /**
         * Mediation.init sets this to true on an existing or new subscription, and to false when
         * the subscription dialog reports an error.
         */
        public static void setUserSubscribe(boolean subcribe) {
            if (!isInitialized())
                return;

            CheckUserSubscription.getInstance().setUserSubscribe(subcribe);
        }

        public static void init(Activity activity, CheckSubscriptionCallback callback) {

            if (!isInitialized())
                return;

            CheckUserSubscription.getInstance().init(activity, callback);

        }

        /**
         * The price is the string that getSkuPrice returns in Mediation.init, passed through to
         * the dialog.
         */
        public static void showDialog(Activity activity, String price, final SubscriptionDialogListener listener) {

            if (!isInitialized())
                return;

            CheckUserSubscription.getInstance().showDialog(activity, price, listener);
        }

        public static void showCongratsDialog(Activity activity) {

            if (!isInitialized())
                return;

            CheckUserSubscription.getInstance().showCongratulationsDialog(activity);
        }

        /**
         * Has no init guard.
         */
        public static void TDLogEvent(HashMap<String, String> params) {
            CheckUserSubscription.getInstance().TDLogEvent(params);
        }

        /**
         * Has no init guard.
         */
        public static int getGratify_value() {
            return CheckUserSubscription.getInstance().getGratify_value();
        }

    }

    /**
     * Ad mediation plus one class for each ad network. init() starts side modules and then either
     * runs a subscription check or starts MediationManager. The network classes let a host drive
     * one network directly.
     */
    public static class Mediation {

        public static void ShowDFPVideo(Activity act)
        {
            // Launches the VAST player activity. The dfp_url extra carries the int resource id of
            // the ad_tag_url string, not the string itself.
            Intent intent = new Intent(act, VastVideoActivity.class);
            int id = ViewUtil.getResId(act, "ad_tag_url", "string");
            intent.putExtra("dfp_url",id);
            act.startActivity(intent);
        }
        /**
         * Each side module starts in its own try block, so a failure in one is printed and the
         * rest still run. Ads start only when no subscription is offered or when the subscription
         * dialog reports an error. An existing or newly bought subscription leaves
         * MediationManager uninitialised.
         */
        public static void init(final Activity activity, final VideoCallback vlistener, final InterstitialCallback iListener) {

            if (!isInitialized())
                return;
            try {
                Offerwall.Fyber.init(activity);
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                NAZARASDK.ExitAds.init(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                CrossPromotion.init(activity);
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ForceUpdateManager.getInstance().init(activity);
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                RateUsManager.getInstance().init(activity);
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (GoogleSubscription.isSubscriptionAvailable()) {

                    // Gives the subscription singleton this activity before billing starts. The
                    // setup uses that singleton's stored subscription id, license key and debug
                    // fields.
                    CheckUserSubscription.getInstance().setContext(activity);
                    SubscriptionBase.getInstance(activity).
                            initGoogleSubscription(CheckUserSubscription.getInstance().subscriptionID, CheckUserSubscription.getInstance().license_key, CheckUserSubscription.getInstance().debug, new InitSubscriptionObserver() {
                                @Override
                                public void onSuccess() {

                                    // A subscription already exists: the user is marked subscribed
                                    // and USER_ALREADY_SUBSCRIBE is logged. Mediation is not
                                    // started on this path.
                                    Log.e(TAG, "..........User already subscribed..... ");
                                    NAZARASDK.GoogleSubscription.setUserSubscribe(true);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("action", "USER_ALREADY_SUBSCRIBE");
                                    NAZARASDK.GoogleSubscription.TDLogEvent(map);


                                }

                                @Override
                                public void onFailure() {

                                    // No active subscription: the product price is fetched first,
                                    // then the subscription dialog is offered with that price.
                                    SubscriptionBase.getInstance(activity).getSkuPrice(new SubscriptionBase.IABPriceListener() {
                                        @Override
                                        public void onResponse(String price) {
                                            GoogleSubscription.showDialog(activity, price, new SubscriptionDialogListener() {
                                                @Override
                                                public void onSuccess(String response) {
                                                    // Purchase succeeded: the user is marked subscribed,
                                                    // the congratulations dialog is shown, and ads stay
                                                    // off.
                                                    GoogleSubscription.setUserSubscribe(true);
                                                    GoogleSubscription.showCongratsDialog(activity);

                                                }

                                                @Override
                                                public void onError(String response) {
                                                    // Dialog error: the user is marked unsubscribed, and
                                                    // only now does mediation start, with the host's
                                                    // video and interstitial callbacks and the no-op
                                                    // banner listener.
                                                    GoogleSubscription.setUserSubscribe(false);
                                                    MediationManager.getInstance().init(activity, vlistener, iListener, NAZARASDK.sInstance.bListener);

                                                }
                                            });

                                        }
                                    });

                                }
                            });

                } else {
                    // No subscription product is configured, so mediation starts straight away.
                    MediationManager.getInstance().init(activity, vlistener, iListener, NAZARASDK.sInstance.bListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Direct MobVistaManager control. Its manager receives pause, resume and destroy from the
         * top-level lifecycle methods.
         */
        public static class MobVistaAd {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return MobVistaManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, MobVistaVideoCallback videoCallback, MobVistaCallback listener) {
                if (!isInitialized())
                    return false;

                return MobVistaManager.getInstance().init(activity, videoCallback, listener);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized())
                    return false;

                return MobVistaManager.getInstance().isVideoAvailable();
            }

            public static void showVideo() {
                if (!isInitialized())
                    return;

                MobVistaManager.getInstance().showVideo();
            }

            public static boolean isAdReady() {
                if (!isInitialized())
                    return false;

                return MobVistaManager.getInstance().isAdReady();
            }

            public static void showAd() {
                if (!isInitialized())
                    return;

                MobVistaManager.getInstance().showAd();
            }

        }

        /**
         * Direct PokktAdsManager control. Its manager gets onPause and onResume from the top
         * level, but no onDestroy.
         */
        public static class PokktAd {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return PokktAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, PokktVideoCallback videoCallback, PokktAdsCallback listener) {

                if (!isInitialized())
                    return false;

                return PokktAdsManager.getInstance().init(activity, videoCallback, listener);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return PokktAdsManager.getInstance().isVideoAvailable();
            }

            public static void showVideo() {

                if (!isInitialized())
                    return;

                PokktAdsManager.getInstance().showVideo();
            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return PokktAdsManager.getInstance().isAdReady();

            }

            public static void showAd() {

                if (!isInitialized())
                    return;

                PokktAdsManager.getInstance().showAd();

            }
        }

        /**
         * Video only, with no interstitial pair here. Its manager receives pause and resume from
         * the top level, but not destroy.
         */
        public static class UnityAd {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return UnityAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, final UnityAdsCallback listener) {

                if (!isInitialized())
                    return false;

                return UnityAdsManager.getInstance().init(activity, listener);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return UnityAdsManager.getInstance().isVideoAvailable();

            }

            public static void showVideo() {

                if (!isInitialized())
                    return;

                UnityAdsManager.getInstance().showVideo();

            }
        }

        /**
         * The only network class whose manager also receives back presses, through the top-level
         * onBackPressed, as well as pause, resume and destroy.
         */
        public static class StartApp {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return StartAppAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, StartAppVideoCallback videoCallback, StartAppAdsCallback listener) {

                if (!isInitialized())
                    return false;

                return StartAppAdsManager.getInstance().init(activity, videoCallback, listener);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return StartAppAdsManager.getInstance().isVideoAvailable();

            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return StartAppAdsManager.getInstance().isAdReady();

            }

            public static void showAd() {

                if (!isInitialized())
                    return;

                StartAppAdsManager.getInstance().showAd();

            }

            public static void showVideo() {

                if (!isInitialized())
                    return;

                StartAppAdsManager.getInstance().showVideo();
            }

        }

        /**
         * These mediated calls ask MediationManager, which Mediation.init leaves unstarted when a
         * subscription is active.
         */
        public static boolean isVideoAvailable() {

            if (!isInitialized())
                return false;

            return MediationManager.getInstance().isVideoAvailable();
        }

        public static boolean isAdReady() {

            if (!isInitialized())
                return false;

            return MediationManager.getInstance().isAdReady();
        }

        /**
         * Asks MediationManager to load ads ahead of a show call.
         */
        public static void cacheAds() {

            if (!isInitialized())
                return;

            MediationManager.getInstance().cacheAds(0);
        }

        public static void showVideo() {

            if (!isInitialized())
                return;

            MediationManager.getInstance().showVideo();
        }

        public static void showAd() {

            if (!isInitialized())
                return;

            // showAd maps to the mediation interstitial.
            MediationManager.getInstance().showInterstitial();
        }

        /**
         * Direct ZaprAdsManager control. Its manager receives pause, resume and destroy from the
         * top level.
         */
        public static class ZaprAds {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return ZaprAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, ZaprVideoCallback videoCallback, ZaprAdsCallback listener) {

                if (!isInitialized())
                    return false;

                return ZaprAdsManager.getInstance().init(activity, videoCallback, listener);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return ZaprAdsManager.getInstance().isVideoAvailable();

            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return ZaprAdsManager.getInstance().isAdReady();

            }

            public static void showAd() {

                if (!isInitialized())
                    return;

                ZaprAdsManager.getInstance().showAd();

            }

            public static void showVideo() {

                if (!isInitialized())
                    return;

                ZaprAdsManager.getInstance().showVideo();
            }

        }

        /**
         * Direct InMobiManager control. Its manager receives pause, resume and destroy from the
         * top level.
         */
        public static class InMobi {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return InMobiManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, InMobiVideoCallback videoCallback, InMobiAdsCallback listener) {

                if (!isInitialized())
                    return false;

                return InMobiManager.getInstance().init(activity, videoCallback, listener);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return InMobiManager.getInstance().isVideoAvailable();

            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return InMobiManager.getInstance().isAdReady();

            }

            public static void showAd() {

                if (!isInitialized())
                    return;

                InMobiManager.getInstance().showAd();

            }

            public static void showVideo() {

                if (!isInitialized())
                    return;

                InMobiManager.getInstance().showVideo();
            }

        }

        /**
         * The only network class here with banner show and remove controls alongside video and
         * interstitial. Its manager gets pause and resume, but not destroy.
         */
        public static class IronsrcAds {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return IronsrcManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, IronsrcVideoCallback videoCallback, IronsrcAdsCallback listener, IronsrcBannerCallback bannerCallback) {

                if (!isInitialized())
                    return false;

                return IronsrcManager.getInstance().init(activity, videoCallback, listener, bannerCallback);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return IronsrcManager.getInstance().isVideoAvailable();

            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return IronsrcManager.getInstance().isAdReady();

            }

            public static boolean isBannerReady() {

                if (!isInitialized())
                    return false;

                return IronsrcManager.getInstance().isBannerReady();

            }

            public static void showBanner() {

                if (!isInitialized())
                    return;

                IronsrcManager.getInstance().showBanner();

            }

            public static void removeBanner() {

                if (!isInitialized())
                    return;

                IronsrcManager.getInstance().removeBanner();

            }

            public static void showAd() {

                if (!isInitialized())
                    return;

                IronsrcManager.getInstance().showAd();

            }

            public static void showVideo() {

                if (!isInitialized())
                    return;

                IronsrcManager.getInstance().showVideo();

            }

            public static void showMIDAd(Activity activity, String placementId) {

                if (!isInitialized())
                    return;

                IronsrcManager.getInstance().showAd();
            }

        }

        /**
         * init takes video, interstitial and banner callbacks. The manager receives pause, resume
         * and destroy from the top level.
         */
        public static class AdMob {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return AdMobAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, AdMobVideoCallback videoCallback, AdMobAdsCallback listener, AdMobBannerCallback bannerCallback) {

                if (!isInitialized())
                    return false;

                return AdMobAdsManager.getInstance().init(activity, videoCallback, listener, bannerCallback);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return AdMobAdsManager.getInstance().isVideoAvailable();

            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return AdMobAdsManager.getInstance().isAdReady();

            }

            /**
             * Shows an ad for the given placement id from the given activity.
             */
            public static void showMIDAd(Activity activity, String placementId) {

                if (!isInitialized())
                    return;

                AdMobAdsManager.getInstance().showMIDAd(activity, placementId);

            }

            public static void showVideo() {

                if (!isInitialized())
                    return;

                AdMobAdsManager.getInstance().showMIDVideo();

            }

            public static void showAd() {

                if (!isInitialized())
                    return;

                AdMobAdsManager.getInstance().showAd();

            }

        }

        /**
         * Video through DFPManager. showVideo returns the manager's result and takes an error
         * listener for failures at show time.
         */
        public static class DFPVideo {

            public static boolean isEnabled() {

                if (!isInitialized())
                    return false;

                return DFPManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPVideoCallback listener) {

                if (!isInitialized())
                    return false;

                return DFPManager.getInstance().init(activity, listener);
            }

            public static boolean isVideoAvailable() {

                if (!isInitialized())
                    return false;

                return DFPManager.getInstance().isVideoAvailable();

            }

            public static boolean showVideo(DFPErrorListener listener) {

                if (!isInitialized())
                    return false;

                return DFPManager.getInstance().showVideo(listener);

            }

        }

        /**
         * Uses the same manager as ExitAds, but init here registers the host's interstitial
         * callback instead of null.
         */
        public static class DFPAds {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return DFPAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPInterstitialCallback listener) {

                if (!isInitialized())
                    return false;

                return DFPAdsManager.getInstance().init(activity, listener);
            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return DFPAdsManager.getInstance().isAdReady();
            }

            public static boolean showAds() {

                if (!isInitialized())
                    return false;

                return DFPAdsManager.getInstance().showAds();

            }

        }

        /**
         * Uses the same manager as CrossPromotion, but with a host callback.
         */
        public static class DFPCrosspromo {

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;

                return DFPCrosspromoManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPInterstitialCallback listener) {

                if (!isInitialized())
                    return false;

                return DFPCrosspromoManager.getInstance().init(activity, listener);
            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return DFPCrosspromoManager.getInstance().isAdReady();

            }

            public static boolean showAds() {

                if (!isInitialized())
                    return false;

                return DFPCrosspromoManager.getInstance().showAds();

            }

        }

        /**
         * HTML interstitials through DFPHTMLManager. The top-level lifecycle calls pause and
         * resume it but do not destroy it.
         */
        public static class DFPHTML {

            public static boolean isEnabled() {

                if (!isInitialized())
                    return false;

                return DFPHTMLManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPInterstitialCallback listener) {

                if (!isInitialized())
                    return false;

                return DFPHTMLManager.getInstance().init(activity, listener);
            }

            public static boolean isAdReady() {

                if (!isInitialized())
                    return false;

                return DFPHTMLManager.getInstance().isAdReady();

            }

            public static boolean showAds() {

                if (!isInitialized())
                    return false;

                return DFPHTMLManager.getInstance().showAds();
            }

        }
    }

    /**
     * Overwrites NetworkConstants.BASE_URL for the whole process. It works before init().
     */
    public static class URL {

        public static void changeBaseURL(String url) {

            // TextUtils.isEmpty treats null and empty alike, so neither can clear the URL.
            if (!TextUtils.isEmpty(url))
                NetworkConstants.BASE_URL = url;
            else
                NLog.e("changeBaseURL url is empty");
        }


    }

    /**
     * Passes straight through to NLog and works before init().
     */
    public static class Logger {

        public static void setLogLevel(int logLevel) {
            NLog.setLogLevel(logLevel);
        }

        public static void enableFileLogging(boolean flag) {
            NLog.enableFileLogging(flag);
        }

    }

    /**
     * Grab bag of helpers for permissions, ids, time, session counting and networking. Several
     * read sInstance without a guard and need init() first.
     */
    public static class Util {
        public static int getAndroidAPILevel() {
            return Build.VERSION.SDK_INT;
        }

        public static void setPermissionDialog(boolean permissionDialog) {
            GeneralUtil.setPermissionDialog(permissionDialog);
        }

        /**
         * Counts a lifetime session on every call, even below API 23, where the observer is told
         * false and no dialog is shown.
         */
        public static void askPermission(Activity activity, AskPermissionObserver observer, String[] permissions) {
            setLifeTimeSessionNumber();
            Log.e("NSDK", "===== 0000 askPermission " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                observer.onAskPermission(false);
                return;
            }
            GeneralUtil.askPermission(activity, observer, permissions);
        }

        public static void askPermission(Activity context, AskPermissionObserver observer) {

            // Saved in the public static mActivity field for later access.
            mActivity = context;

            System.out.println("Life time Game Session " + getLifeTimeSessionNumber());
            // Zero means no askPermission call has counted a session yet, and then the permission
            // dialog is turned on. The -1 returned for a null context does not trigger it.
            if(getLifeTimeSessionNumber() == 0){
                setPermissionDialog(true);
            }

            // Anonymous Firebase sign-in failures are printed and do not stop the permission flow.
            try {
                FirebaseManager.getInstance().fbAnonymousSignIn();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // The count is bumped after the zero check, so the first call sees 0 and later calls
            // see 1 or more.
            setLifeTimeSessionNumber();

            Log.e("NSDK", "===== askPermission");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                observer.onAskPermission(false);
                return;
            }
            Log.e("NSDK", "===== askPermission 1111");
            // Requests the SDK's default permission set held by GeneralUtil.
            GeneralUtil.askPermission(context, observer);
        }

        public static void askPermission(Activity activity, AskPermissionObserver observer, ArrayList<String> permissions) {
            // Below API 23 this overload returns without calling the observer, unlike the other
            // two overloads.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                return;
            }
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            // The dialog flag is turned off before the explicit list is requested.
            setPermissionDialog(false);
            GeneralUtil.askPermission(activity, observer, permissionArray);
        }

        public static boolean hasPermissionGranted(String permission) {
            // Requires init(), since it reads sInstance without a guard.
            return GeneralUtil.hasPermissionGranted(sInstance.mContext, permission);
        }

        public static boolean hasAllPermissionGranted() {
            return GeneralUtil.hasAllPermissionGranted(sInstance.mContext, GeneralUtil.permissions);
        }

        public static boolean hasAllPermissionGranted(Activity activity) {
            // Checks against the given activity instead, so it works without init().
            return GeneralUtil.hasAllPermissionGranted(activity, GeneralUtil.permissions);
        }

        public static boolean shouldShowRequestPermissionRationale(String permission) {
            return GeneralUtil.shouldShowRequestPermissionRationale(permission);
        }

        public static void openPermissionSetting(Activity activity) {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package:<name> URI opens this app's system settings page, where the user can grant
            // permissions that were refused.
            Uri uri = Uri.fromParts("package", sInstance.getContext().getPackageName(), null);
            settingsIntent.setData(uri);
            activity.startActivity(settingsIntent);
        }

        public static void setReuqestTimeout(int timeOut) {
            // Process-wide value in milliseconds, stored in VolleyHelper's static default.
            VolleyHelper.DEFAULT_TIMEOUT_MS = timeOut;
        }

        public static boolean isApiInited() {
            if (!isInitialized())
                return false;

            // Reports ApiManager's access-token check, so true means the stored token passes that
            // check.
            return ApiManager.getsInstance(sInstance.getContext()).validateAccessToken();
        }

        public static String getUserId(){
           String userID =  PreferenceUtils.getAppId(sInstance.getContext());
           // The saved app id wins when it is present; otherwise the device's ANDROID_ID is used.
           if (userID != null && !userID.isEmpty() && !userID.equals("")) {

           } else {
                userID = Settings.Secure.getString(NAZARASDK.sInstance.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
           }

           return userID;
        }

        public static String getCurrentDate() {
            Calendar calendar = Calendar.getInstance();
            // A new formatter on each call avoids sharing SimpleDateFormat, which is not
            // thread-safe. It uses the default time zone and locale.
            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
            return mdformat.format(calendar.getTime());
        }

        public static String getCurrentTime() {
            Calendar calendar = Calendar.getInstance();
            // 24-hour clock, for example 14:05:09.
            SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm:ss");
            return mdformat.format(calendar.getTime());
        }

        public static String getAppVersion() {
            String version = null;
            try {
                // Returns null when the context is null or the package cannot be found.
                if (sInstance.mContext != null) {
                    PackageInfo pInfo = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0);
                    version = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return version;
        }

        public static String getGamePackage() {
            String gPackage = null;

            try {
                if (sInstance.mContext != null) {
                    gPackage = sInstance.mContext.getPackageName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return gPackage;
        }

        public static String getSessionID() {
            String sessionID = null;

            try {
                // Returns Flurry's current session id; any exception yields null.
                sessionID = FlurryAgent.getSessionId();
            } catch (Exception e) {
            }
            return sessionID;
        }

        /**
         * The counter lives in a per-package preferences file under lifetime_session, and each
         * call adds one, so a stored 2 becomes 3. commit() writes synchronously. Failures,
         * including a null sInstance before init(), are printed and ignored.
         */
        public static void setLifeTimeSessionNumber() {
            SharedPreferences prefs = null;
            int lifetime_session = 0;

            try {
                if (sInstance.mContext != null) {
                    String gPackage = sInstance.mContext.getPackageName();
                    prefs = sInstance.mContext.getSharedPreferences(
                            "nsdk_lifetime_session_" + gPackage, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    lifetime_session = prefs.getInt("lifetime_session", 0);
                    lifetime_session = lifetime_session + 1;
                    editor.putInt("lifetime_session", lifetime_session);
                    Log.e("NSDK", "===== lifetime_session " + lifetime_session);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns 0 when the counter was never set, and -1 when the context is null or reading
         * fails, which includes calls before init().
         */
        public static int getLifeTimeSessionNumber() {
            SharedPreferences prefs = null;
            int lifetime_session = 0;
            try {
                if (sInstance.mContext != null) {
                    String gPackage = sInstance.mContext.getPackageName();
                    prefs = sInstance.mContext.getSharedPreferences(
                            "nsdk_lifetime_session_" + gPackage, Context.MODE_PRIVATE);

                    lifetime_session = prefs.getInt("lifetime_session", 0);
                } else {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            return lifetime_session;
        }

        /**
         * Whole days since install, truncated: 36 hours gives 1. Any failure, including a null
         * sInstance, returns -1.
         */
        public static long getLifeTimeDay() {
            long Life_time_day = 0;

            Date installDate;
            try {
                // API 9 and later report firstInstallTime. Older releases fall back to the APK
                // file's modification time.
                if (Build.VERSION.SDK_INT > 8) {
                    PackageInfo packageInfo = sInstance.mContext.getPackageManager().getPackageInfo(
                            sInstance.mContext.getPackageName(), 0);
                    installDate = new Date(packageInfo.firstInstallTime);
                } else {
                    ApplicationInfo appInfo = sInstance.mContext.getPackageManager().getApplicationInfo(
                            sInstance.mContext.getPackageName(), 0);
                    String sourceDir = appInfo.sourceDir;
                    installDate = new Date(new File(sourceDir).lastModified());
                }
                if (installDate != null) {
                    Date nowDate = Calendar.getInstance().getTime();
                    long diff = nowDate.getTime() - installDate.getTime();
                    // One day is 86,400,000 ms, and integer division drops the partial day.
                    Life_time_day = diff / (1000 * 24 * 60 * 60);
                } else {
                    return -1;
                }

            } catch (Exception e) {
                return -1;
            }
            return Life_time_day;
        }

        /**
         * Requires init(). It returns false only when the context is null.
         */
        public static boolean checkAppSubscription() {
            if (sInstance.mContext != null) {
                return  ManageInstallReceiver.checkAppSubscription(sInstance.mContext);
            } else {
                return false;
            }
        }


        public static boolean isOnline() {
            if (sInstance.mContext != null) {
                return  NetworkUtil.isConnected(sInstance.mContext);
            } else {
                return false;
            }
        }

        /**
         * Builds the TD event InitApiObserver, logged to table initapiobserver by TDLogEvent's
         * lower-casing. It carries the user id, the response text, the lifetime session count, and
         * online or offline state from isOnline.
         */
        public static void LogApiInitEvent(String InitApiResponse) {

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", getUserId());
            params.put("api_init", InitApiResponse);
            params.put("LifeTimeSessionNumber", "" + getLifeTimeSessionNumber());
            if (isOnline()) {
                params.put("Connection","online");
            } else {
                params.put("Connection","offline");
            }
            Analytics.TDLogEvent("InitApiObserver", params);
        }




        public static void exitGame(){
            // Ends the process at once with status 0, so no further lifecycle callbacks run.
            System.exit(0);
        }

        /**
         * Mobile networks are resolved by walking the network interfaces. Wi-Fi uses the address
         * WifiManager reports, formatted as dotted IPv4. No active network, or any other network
         * type, returns null.
         */
        public static String getLocalIPAddress() {
            String gip = null;
            ConnectivityManager manager = (ConnectivityManager) sInstance.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager.getActiveNetworkInfo() == null) {
                return gip;
            }
            String networkTypeName = manager.getActiveNetworkInfo().getTypeName();
            int networkType = manager.getActiveNetworkInfo().getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                gip = GetLocalIpAddress();
                Log.e("NSDK", "mobile networkTypeName " + networkTypeName + " GetLocalIpAddress() " + gip + " networkType " + networkType);
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) sInstance.mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wm.getConnectionInfo();
                // Formatter.formatIpAddress reads the int lowest byte first to build the dotted
                // form.
                gip = Formatter.formatIpAddress(wifiinfo.getIpAddress());
                Log.e("NSDK", "wifi networkTypeName " + networkTypeName + " GetLocalIpAddress() " + gip + " networkType " + networkType);
            } else {
                return gip;
            }

            return gip;
        }

        /**
         * Returns the first non-loopback address whose raw form is 4 bytes, that is IPv4, in
         * interface enumeration order. Returns null when none is found or a SocketException is
         * caught.
         */
        public static String GetLocalIpAddress() {
            //return the local ipaddress
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                         .getNetworkInterfaces(); en.hasMoreElements();) {
                     NetworkInterface intf = en.nextElement();
                     for (Enumeration<InetAddress> enumIpAddr = intf
                             .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                         InetAddress inetAddress = enumIpAddr.nextElement();
                         if (!inetAddress.isLoopbackAddress() &&
                                 inetAddress.getAddress().length == 4) {
                             return inetAddress.getHostAddress().toString();
                         }
                     }
                 }
            } catch (SocketException e) {
                 System.out.println(e.toString());
            }
            return null;
        }

    }

    /**
     * Crash reporting starts only when enable(true) ran before initCrashlytics and init() has run.
     * The flag is process-wide and starts false.
     */
    public static class Crashlytics {

        private static boolean isCrashEnable;

        public static void enable(boolean isCEnable) {
            isCrashEnable = isCEnable;
        }

        public static boolean isCrash() {
            return isCrashEnable;
        }

        public static void initCrashlytics(Activity activity) {

            if (!isInitialized())
                return;

            if (isCrash())
                CrashlyticsManager.getInstance().initCrashlytics(activity);

        }

    }

    /**
     * Push, auth and analytics helpers over FirebaseManager, plus an in-memory bitmap cache and
     * saved payload storage for push images. The cache and ComplexPreferences are created by
     * init(), and the cache methods throw NullPointerException before that.
     */
    public static class FirebaseNSDK {

        private static LruCache<String, Bitmap> mMemoryCache;
        private static ComplexPreferences complexPrefenreces;

        public static void initNSDK(InitApiObserver observer) {
            // Below API 23, a stored token lets the init API run at once; without one, the init
            // API waits for the token callback. From API 23 on, the init API runs immediately and
            // the token is recorded whenever it arrives.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                Log.e(TAG, "initNSDK: Permissions ask NOT required");
                String refreshToken = getFCMTokenId();
                Log.e(TAG, "[][][][][][] ===== refreshToken :: " + refreshToken);
                if (refreshToken == null || refreshToken.isEmpty()) {
                    System.out.println("<><><><><><><><><><><><><><><><><> refreshToken :: Inside if :: ++++++++++++++++++++++++++++++++++++++++");
                    initFirebasePush(new FCMTokenObserver() {
                        @Override
                        public void onFCMTokenRefreshed(String token) {
                            // Marks the first SDK call and saves the token in FirebaseManager, and
                            // only then calls the init API.
                            SPManager.getInstance(sInstance.getContext()).firstCallSDK(true);
                            Log.e(TAG, "()()()()()()()()() Current token sending it to NAZARA SDK: " + token);
                            NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(token);
                            Api.apiInitInternal(observer);
                        }
                    });


                } else {
                    System.out.println("#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@# refreshToken :: Inside else :: --------------------------------------------");
                    Api.apiInitInternal(observer);
                }
            } else {
                Log.e(TAG, "initNSDK: Permissions ask required");
                initFirebasePush(new FCMTokenObserver() {
                    @Override
                    public void onFCMTokenRefreshed(String token) {
                        SPManager.getInstance(sInstance.getContext()).firstCallSDK(true);
                        Log.e(TAG, "()()()()()()()()() Current token sending it to NAZARA SDK: " + token);
                        NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(token);
                    }
                });

                // Not tied to the token callback, so this request can go out before any token is
                // known.
                Api.apiInitInternal(observer);
            }
        }

        public static void sendFCMPush(Map<String, String> payload) {
            // Needs init(), because it reads sInstance's context.
            FcmManager.getInstance().sendPush(sInstance.getContext(), payload);
        }

        public static void initcasheMemory() {

            // The cache budget is one eighth of the heap limit, in KiB: a 256 MiB limit gives
            // 32768 KiB.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @SuppressLint("NewApi")
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Measured in KiB to match the budget above. getByteCount needs API 12, hence
                    // the lint suppression.
                    return bitmap.getByteCount() / 1024;
                }
            };

            // Opens the ComplexPreferences store named NZ_SDK that getComplexPreference returns.
            complexPrefenreces = ComplexPreferences.getComplexPreferences(sInstance.getContext(), "NZ_SDK", Context.MODE_PRIVATE);

        }

        public static ComplexPreferences getComplexPreference() {
            // Returns null until init() has run initcasheMemory.
            if (complexPrefenreces != null) {
                return complexPrefenreces;
            }
            return null;
        }


        public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            // An existing entry for the key is kept, so the first bitmap stored for a URL wins
            // until it is evicted.
            if (getBitmapFromMemCache(key) == null) {
                mMemoryCache.put(key, bitmap);
            }
        }

        public static Bitmap getBitmapFromMemCache(String key) {
            // LruCache.get also marks the entry as recently used, which delays its eviction.
            return mMemoryCache.get(key);
        }

        public static void saveFirebasePushPayload(Map<String, String> payload) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sInstance.getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored as one JSON string under FCM_PUSH_PAYLOAD_PREFS in the default preferences.
            // apply() writes in the background, and each save replaces the previous payload.
            editor.putString("FCM_PUSH_PAYLOAD_PREFS", new Gson().toJson(payload));
            editor.apply();
        }

        public static Map<String, String> getFirebasePushPayload() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sInstance.getContext());
            // Reads back the last saved payload as a string-to-string map via a Gson TypeToken.
            return new Gson().fromJson(sharedPreferences.getString("FCM_PUSH_PAYLOAD_PREFS", ""), new TypeToken<HashMap<String, String>>() {
            }.getType());
        }

        public static void setFCMTokenId(String tokenId) {
            FirebaseManager.setFirebaseInstanceId(sInstance.getContext(), tokenId);
        }

        public static String getFCMTokenId() {
            return FirebaseManager.getFirebaseInstanceId(sInstance.getContext());
        }

        public static String getFirebaseUserId() {
            return FirebaseManager.getInstance().getFirebaseUserId();
        }

        /**
         * Downloads the payload's image on the calling thread, so call it off the main thread. The
         * file <notificationId>.png is opened in the given directory before the download. The
         * bitmap is cached in memory under its URL and written as PNG only when decoding succeeds.
         * Errors are printed, and both streams are closed in finally.
         */
        public static void storeBitmapInCache(File file, NotificationPayload nPayload) {

            FileOutputStream out = null;
            InputStream in = null;
            try {
                File destination = new File(file, nPayload.getNotificationId() + ".png");
                out = new FileOutputStream(destination);

                Log.e(TAG, "File path ---- 2 :: " + destination);
                java.net.URL imageUrl = new java.net.URL(nPayload.getImageUrl());
                in = (InputStream) imageUrl.getContent();
                Bitmap bm = BitmapFactory.decodeStream(in);

                if (bm != null) {
                    NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(nPayload.getImageUrl(), bm);
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the context's own class when nothing can be loaded. A null or empty name uses
         * the class named by FCMReceivingActivity in the manifest meta-data; a non-empty name is
         * loaded directly.
         */
        public static Class openDefaultClass(Context context, String defaultClassName) {

            Class classToLaunch = context.getClass();
            try {
                if (defaultClassName == null) {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                    String className = ai.metaData.getString("FCMReceivingActivity");
                    classToLaunch = Class.forName(className);
                    Log.e(TAG, "openDefaultClass: classToLaunch :: " + classToLaunch);
                } else if (defaultClassName.length() > 0) {
                    classToLaunch = Class.forName(defaultClassName);
                } else {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                    String className = ai.metaData.getString("FCMReceivingActivity");
                    classToLaunch = Class.forName(className);
                    Log.e(TAG, "openDefaultClass: classToLaunch :: " + classToLaunch);
                }
            } catch (PackageManager.NameNotFoundException e) {
                NLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                NLog.e("Failed to load meta-data, NullPointer: " + e.getMessage());
            } catch (Throwable e) {
                // Also catches ClassNotFoundException and linkage errors thrown by Class.forName.
                NLog.e("Failed to load meta-data " + e.getMessage());
            }
            return classToLaunch;
        }

        /**
         * Server-side push toggle through ApiManager. disable passes no listener, so its result is
         * not reported.
         */
        public static void enable(NotificationToggleListener listener) {
            if (!isInitialized())
                return;

            ApiManager.getsInstance(sInstance.getContext()).enablePush(listener, false, NazaraConstants.Priority.DEFAULT);
        }

        public static void disable() {
            if (!isInitialized())
                return;

            ApiManager.getsInstance(sInstance.getContext()).disablePush(null, false, NazaraConstants.Priority.DEFAULT);
        }

        public static void initFirebaseAuth(String appName) {
            FirebaseManager.getInstance().initFireBaseAuth(sInstance.getContext(), appName);
        }

        public static FirebaseAuth getFirebaseAuth() {
            return FirebaseManager.getInstance().getFirebaseAuthInstance();
        }

        public static void addAuthStateListener() {
            FirebaseManager.getInstance().addAuthStateListener();
        }

        public static void removeAuthStateListener() {
            FirebaseManager.getInstance().removeAuthStateListener();
        }

        public static void initFirebasePush(FCMTokenObserver onListener) {
            FirebaseManager.getInstance().initFirebasePush(onListener);
        }

        public static void initFirebaseAnalytics() {
            FirebaseManager.getInstance().initFireBaseAnalytics(sInstance.getContext());
        }

        public static void logFirebaseEvent(String eventName, Bundle bundle) {
            FirebaseManager.getInstance().logFirebaseEvent(eventName, bundle);
        }

        public static void setCurrentFirebaseRefreshToken(String token) {
            FirebaseManager.getInstance().setCurrentFCMToken(token);
        }

        public static FirebaseAnalytics getFirebaseAnalytics() {
            return FirebaseManager.getInstance().getFirebaseAnalyticsInstance();
        }

        public static FCMTokenObserver getFCMTokenListener() {
            return FirebaseManager.getmFCMListener();
        }

        public interface InitSDKObserver {
            void onComplete();
        }
    }

    /**
     * The saved app config. initialSave stores the whole config, updateParams changes selected
     * properties, and reflectFromAppConfig pushes values out to SDK components. The readers go
     * through SPManager.
     */
    public static class AppConfig {
        /**
         * Saves the app config
         * @param config app config to be saved
         */
        public static void initialSave(String config) {

            if(!isInitialized())
                return;

            AppConfigUtil.saveAppConfig(sInstance.getContext(), config);
        }

        /**
         * Called when certain properties of app config needs to be updated
         * @param propertiesString properties to be updated
         */
        public static void updateParams(String propertiesString) {

            if(!isInitialized())
                return;

            AppConfigUtil.updateAppConfig(sInstance.getContext(), propertiesString);
        }

        /**
         * Reflects the property change to rest of sdk and lifecycle components
         * @param reflectCode code to see which properties to reflect
         */
        public static void reflectFromAppConfig(int reflectCode) {

            if(!isInitialized())
                return;

            AppConfigUtil.reflectFromAppConfig(sInstance.getContext(), reflectCode);
        }

        public static String getAppConfigString(){
            // Has no init guard.
            return SPManager.getInstance(sInstance.getContext()).getAppConfigString();
        }

        public static SDKAppConfig getAppConfig(){
            return SPManager.getInstance(sInstance.getContext()).getAppConfig();
        }

        /**
         * Returns the game object as a JSON string, or null when it is absent or the saved config
         * is not valid JSON.
         */
        public static String getGameConfigString(){
            try {
                String configString = SPManager.getInstance(NAZARASDK.sInstance.getContext()).getAppConfigString();
                JSONObject jsonObject = new JSONObject(configString);
                JSONObject gameObject = jsonObject.optJSONObject("game");
                if (gameObject != null) {
                    return gameObject.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Serialises the parsed game section and writes whole-number Doubles as integers, so 3.0
         * becomes 3 while 2.5 stays 2.5. If that fails, plain Gson is tried, then toString.
         * Returns null when there is no game section or every step fails.
         */
        public static String getGameConfig()
        {
            String jsonStr = null;
            try {
                Object pojo = getAppConfig().game;

                if (pojo != null)
                {
                    JsonSerializer<Double> doubleJsonSerializer = new JsonSerializer<Double>()
                    {
                        @Override
                        public JsonElement serialize(Double aDouble, Type type, JsonSerializationContext jsonSerializationContext)
                        {
                            try {
                                // The unboxed double is compared with its truncated long.
                                // Fractions and NaN fail the test and stay doubles.
                                if (aDouble == aDouble.longValue())
                                    return new JsonPrimitive(aDouble.longValue());
                                return new JsonPrimitive(aDouble);
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }

                            return null;
                        }
                    };

                    Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, doubleJsonSerializer).create();

                    try {
                        jsonStr = gson.toJson(pojo);
                    } catch (Throwable e1) {
                        try {
                            gson = new Gson();
                            jsonStr = gson.toJson(pojo);
                        } catch (Throwable e2) {
                            try
                            {
                                jsonStr = pojo.toString();
                            }
                            catch (Throwable e3)
                            {
                                e3.printStackTrace();
                            }

                        }
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return jsonStr;
        }

        /**
         * Linear search of AppConfigUtil.lTypes by exact, case-sensitive name. The first match
         * wins; null when the list is null, empty or has no match.
         */
        public static String getLeaderboradID(String name){
            if(AppConfigUtil.lTypes != null && AppConfigUtil.lTypes.size() != 0){
                for(int i=0;i<AppConfigUtil.lTypes.size();i++){
                    if(AppConfigUtil.lTypes.get(i).name.equals(name)){
                        return AppConfigUtil.lTypes.get(i).id;
                    }
                }
            }
            return null;
        }

        /**
         * Same search as getLeaderboradID, but returns the title.
         */
        public static String getLeaderboradTitle(String name){
            if(AppConfigUtil.lTypes != null && AppConfigUtil.lTypes.size() != 0){
                for(int i=0;i<AppConfigUtil.lTypes.size();i++){
                    if(AppConfigUtil.lTypes.get(i).name.equals(name)){
                        return AppConfigUtil.lTypes.get(i).title;
                    }
                }
            }
            return null;
        }

    }

    public static class Push {
    }

    /**
     * Only init carries the init() guard. The other calls log their arguments and forward them
     * unchanged to RewardMerchandiseManager.
     */
    public static class RewardMerchandise {
        public static void init(Activity activity, String key, boolean isDebugEnabled, boolean liveUrl) {
            if (!isInitialized())
                return;

            Log.e("REWARDS", "init GameID "+key+" Debug "+isDebugEnabled+" liveUrl "+liveUrl);
            // enable runs first with the key and debug flag, then init receives the activity and
            // liveUrl.
            RewardMerchandiseManager.getInstance().enable(key, isDebugEnabled);
            RewardMerchandiseManager.getInstance().init(activity, liveUrl);
        }

        public static void checkIsUserWinner(CheckIfWinnerObserver observer) {
            Log.e("REWARDS", "checkIsUserWinner");
            RewardMerchandiseManager.getInstance().checkIsUserWinner(observer);
        }

            public static void submitWinnerDetails(CheckWinnerDetailsSubmitted observer) {
            Log.e("REWARDS", "submitWinnerDetails");
            RewardMerchandiseManager.getInstance().submitWinnerDetails(observer);
        }

        public static boolean isCampaignsAvailable() {
            Log.e("REWARDS", "isCampaignsAvailable");
            return RewardMerchandiseManager.getInstance().isCampaignsAvailable();
        }

        public static String getCampaignsResponse() {
            Log.e("REWARDS", "getCampaignsResponse");
            return RewardMerchandiseManager.getInstance().getCampaignsResponse();
        }

        public static void isUserWinner(String campaignId, IsWinnerObserver observer) {
            Log.e("REWARDS", "isUserWinner gameID "+campaignId);
            RewardMerchandiseManager.getInstance().isUserWinner(campaignId, observer);
        }

        public static void checkIfUserIsLevelBaseWinner(String campaignId, String giftId, String level, LevelBaseWinnerObserver observer) {
            Log.e("REWARDS", "checkIfUserIsLevelBaseWinner campaignID "+campaignId+" giftId "+giftId+" level "+level);
            RewardMerchandiseManager.getInstance().checkIfUserIsLevelBaseWinner(campaignId, giftId, level, observer);
        }

        public static void getLeaderboardRewards(String campaignId, LeaderboardRewardsObserver observer) {
            Log.e("REWARDS", "getLeaderboardRewards campaignID "+campaignId);
            RewardMerchandiseManager.getInstance().getLeaderboardRewards(campaignId, observer);
        }

        public static void getLevelBaseRewards(String campaignId, LevelBaseRewardsObserver observer) {
            Log.e("REWARDS", "getLevelBaseRewards campaignID "+campaignId);
            RewardMerchandiseManager.getInstance().getLevelBaseRewards(campaignId, observer);
        }

        public static void submitWinnerRewardsDetails(String campaignId, String typeGame, String userName, String email, String mobile, CheckWinnerDetailsSubmitted observer) {
            Log.e("REWARDS", "getLevelBaseRewards campaignID " + campaignId + " type_game " + typeGame + " username " + userName + " email " + email
                    + " mobile " + mobile);
            RewardMerchandiseManager.getInstance().submitWinnerRewardsDetails(campaignId, typeGame, userName, email, mobile, observer);
        }

        public static void submitScore(String gameName, String score, String userName, String tag, ScorePostObserver observer) {
            Log.e("REWARDS", "submitScore gameName "+gameName+" score "+score+" username "+userName+" strTag "+tag);
            RewardMerchandiseManager.getInstance().submitScore(gameName, score, userName, tag, observer);
        }

        public static void getPlayerProfile(GetPlayerProfileObserver observer) {
            Log.e("REWARDS", "getPlayerProfile");
            RewardMerchandiseManager.getInstance().getPlayerProfile(observer);
        }

            public static void addPlayerProfileDetails(String name, String email, String mobile, AddPlayerProfileDetailsObserver observer) {
            Log.e("REWARDS", "addPlayerProfileDetails strName "+name+" strEmail "+email+" strMobile "+mobile);
            RewardMerchandiseManager.getInstance().addPlayerProfileDetails(name, email, mobile, observer);
        }

            public static void getUpcomingCampaigns(UpcomingCampaignsObserver observer) {
            Log.e("REWARDS", "getUpcomingCampaigns");
            RewardMerchandiseManager.getInstance().getUpcomingCampaigns(observer);
        }
    }


}
