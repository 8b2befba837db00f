/*
 * Wraps one private SharedPreferences file for the SDK behind a single lazily created instance,
 * with a getter and setter per stored setting. Each write commits at once, so the value is on disk
 * when the call returns. If the first getInstance call gets a null context, the instance has no
 * preferences, and most methods then do nothing or return a fixed default: null, false,
 * Integer.MIN_VALUE or an empty object. App config and MCC/MNC each have a default key, written at
 * first save, and an update key that wins on read once set. Structured values are stored as JSON
 * strings through Gson.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.notification.NotificationDecoration;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class SPManager {

    /**
     * Null only when the instance was made with a null context. Nothing assigns it again, so such
     * an instance stays inert for the life of the process.
     */
    private final SharedPreferences sp;
    /**
     * The first context passed to getInstance fixes the instance for the whole process; later
     * contexts are ignored, even when the first one was null.
     */
    private static SPManager sInstance;

    /**
     * Note: This returns null if getInstance(context) is not called before this
     */
    public static SPManager getBlindInstance() {
        return sInstance;
    }

    /**
     * Gets an instance of the SPManager, must have valid context
     */
    public static synchronized SPManager getInstance(Context context) {
        // synchronized, so two threads cannot each build an instance.
        if (sInstance == null) {
            sInstance = new SPManager(context);
        }
        return sInstance;
    }

    private SPManager(Context context) {
        if (context == null) {
            NLog.e("Unable to get SharedPref, context is null");
            sp = null;
            return;
        }
        // Uses the application context, so the singleton keeps no reference to the activity or
        // service passed in.
        sp = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    private static final String SHARED_PREF_NAME = "nazaraSharedPrefs";
    public static final String GCM_ID = "GCM_ID";
    public static final String APP_VERION = "APP_VERION";


    public void deleteGCMId() {
        if (sp == null) {
            return;
        }
        // After removal, getGCMId returns null again.
        sp.edit().remove(GCM_ID).commit();
    }

    public void setGCMId(String GCMId) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(GCM_ID, GCMId).commit();
    }

    public String getGCMId() {
        if (sp == null) {
            return null;
        }
        return sp.getString(GCM_ID, null);
    }

    public void setAppVersion(int appVersion) {
        if (sp == null) {
            return;
        }
        sp.edit().putInt(APP_VERION, appVersion).commit();
    }

    public int getAppVersion() {
        if (sp == null) {
            // Integer.MIN_VALUE means no version is stored, both when nothing was saved and when
            // there are no preferences.
            return Integer.MIN_VALUE;
        }
        return sp.getInt(APP_VERION, Integer.MIN_VALUE);
    }


    public final static String IS_NOTIFICATION_ENABLED = "IS_NOTIFICATION_ENABLED";

    public void setEnabledNotification(boolean isEnabled) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(IS_NOTIFICATION_ENABLED, isEnabled).commit();
    }

    public boolean getEnabledNotification() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(IS_NOTIFICATION_ENABLED, false);
    }

    public final static String FIREBASE_AUTH_ID = "FIREBASE_AUTH_ID";

    public void setFirebaseAuthId(String authId) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(FIREBASE_AUTH_ID, authId).commit();
    }

    public String getFirebaseAuthId() {
        if (sp == null) {
            return null;
        }
        return sp.getString(FIREBASE_AUTH_ID, null);
    }


    /**
     * Key names for the notification decoration values. ICON_MAP holds the JSON written by
     * saveIconMap.
     */
    public static class Notification {

        public static final String TITLE = "Notification_TITLE";
        public static final String CONTENT = "Notification_CONTENT";
        public static final String RES = "Notification_RES";
        public static final String ICON_MAP = "Notification_ICON_MAP";
    }

    /**
     * An empty or null title or text leaves the previously stored value in place, while the icon
     * resource is overwritten on every call that gets this far.
     */
    public void saveNotificationDecoration(NotificationDecoration notificationDecoration) {
        if (sp == null || notificationDecoration == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(notificationDecoration.getTitle())) {
            editor.putString(Notification.TITLE, notificationDecoration.getTitle());
        }

        if (!TextUtils.isEmpty(notificationDecoration.getText())) {
            editor.putString(Notification.CONTENT, notificationDecoration.getText());
        }

        editor.putInt(Notification.RES, notificationDecoration.getIconRes());
        editor.commit();
    }

    public static class RateUsSP {
        public static final String LATER = "later";
        public static final String NO_THANKS = "no_thanks";
    }

    /**
     * Stored under the plain key "later"; setRateNoThanks uses "no_thanks" the same way.
     */
    public void setRateLater(String value) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(RateUsSP.LATER, value).commit();
    }

    public String getRateLater() {
        if (sp == null) {
            return null;
        }
        return sp.getString(RateUsSP.LATER, null);
    }
    public void setRateNoThanks(String value) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(RateUsSP.NO_THANKS, value).commit();
    }

    public String getRateNoThanks() {
        if (sp == null) {
            return null;
        }
        return sp.getString(RateUsSP.NO_THANKS, null);
    }

    public static class AppConfig {
        public static final String APP_CONFIG = "AppConfig_APP_CONFIG";
        /**
         * Prefix joined to APP_CONFIG to form the default-copy key; the plain APP_CONFIG key holds
         * the update copy.
         */
        public static final String DEFAUFLT = "AppConfig_DEFAUFLT";

        public static class Ad {
            public static final String INCENT_VIDEO_PAR = "AppConfig_Ad_INCENT_VIDEO_PAR";
            public static final String INCENT_VIDEO_SEC_DELAY = "AppConfig_Ad_INCENT_VIDEO_SEC_DELAY";
            public static final String INCENT_VIDEO_TYPE = "AppConfig_Ad_INCENT_VIDEO_TYPE";
            public static final String INCENT_VIDEO_ID = "AppConfig_Ad_INCENT_VIDEO_ID";
            public static final String INCENT_VIDEO_FAILED_CACHE = "AppConfig_Ad_INCENT_VIDEO_FAILED_CACHE";

            public static final String START_PAR = "AppConfig_Ad_START_PAR";
            public static final String START_SEC_DELAY = "AppConfig_Ad_START_SEC_DELAY";
            public static final String START_TYPE = "AppConfig_Ad_START_TYPE";
            public static final String START_ID = "AppConfig_Ad_START_ID";
            public static final String START_FAILED_CACHE = "AppConfig_Ad_START_FAILED_CACHE";

            public static final String BETWEEN_PAR = "AppConfig_Ad_BETWEEN_PAR";
            public static final String BETWEEN_SEC_DELAY = "AppConfig_Ad_BETWEEN_SEC_DELAY";
            public static final String BETWEEN_TYPE = "AppConfig_Ad_BETWEEN_TYPE";
            public static final String BETWEEN_ID = "AppConfig_Ad_BETWEEN_ID";
            public static final String BETWEEN_FAILED_CACHE = "AppConfig_Ad_BETWEEN_FAILED_CACHE";

            public static final String END_PAR = "AppConfig_Ad_END_PAR";
            public static final String END_SEC_DELAY = "AppConfig_Ad_END_SEC_DELAY";
            public static final String END_TYPE = "AppConfig_Ad_END_TYPE";
            public static final String END_ID = "AppConfig_Ad_END_ID";
            public static final String END_FAILED_CACHE = "AppConfig_Ad_END_FAILED_CACHE";
        }

    }

    /**
     * Writes the default copy under DEFAUFLT + APP_CONFIG, that is
     * "AppConfig_DEFAUFLTAppConfig_APP_CONFIG". Empty input is ignored, so a stored value is never
     * blanked.
     */
    public void saveAppConfig(String appConfig) {
        if (sp == null || TextUtils.isEmpty(appConfig)) {
            return;
        }
        sp.edit().putString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, appConfig).commit();
    }

    /**
     * Writes the update copy, which getAppConfigString prefers over the default.
     */
    public void updateAppConfig(String appConfig) {
        if (sp == null || TextUtils.isEmpty(appConfig)) {
            return;
        }
        sp.edit().putString(AppConfig.APP_CONFIG, appConfig).commit();
    }

    public String getAppConfigString() {
        if (sp == null) {
            return null;
        }
        // Example: with the default saved as "{a}" and no update yet, this returns "{a}"; after
        // updateAppConfig("{b}") it returns "{b}" whatever the default holds.
        return sp.getString(AppConfig.APP_CONFIG, sp.getString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, null));
    }

    /**
     * Returns a new SDKAppConfig when there are no preferences, no stored string, or Gson throws
     * on malformed JSON. Otherwise it returns the parse result as Gson gives it.
     */
    public SDKAppConfig getAppConfig() {
        SDKAppConfig config = new SDKAppConfig();
        if (sp == null) {
            return config;
        }
        String config_ = getAppConfigString();
        if (TextUtils.isEmpty(config_)) {
            return config;
        }
        try {
            System.out.println("getAppConfig response " + config_);
            return new Gson().fromJson(config_, SDKAppConfig.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return config;
    }

    public static class MccMnc {
        public static final String MCC_MNC = "MccMnc_MCC_MNC";
        public static final String DEFAULT = "MccMnc_DEFAULT";
    }

    /**
     * Default copy, read only while no update copy exists; the key is the DEFAULT prefix joined to
     * MCC_MNC.
     */
    public void initialSaveMCCMNC(String mccMnc) {
        if (sp == null || TextUtils.isEmpty(mccMnc)) {
            return;
        }
        sp.edit().putString(MccMnc.DEFAULT + MccMnc.MCC_MNC, mccMnc).commit();
    }

    /**
     * Update copy; once written, getMCCMNC returns it in place of the default.
     */
    public void updateMCCMNC(String mccMnc) {
        if (sp == null || TextUtils.isEmpty(mccMnc)) {
            return;
        }
        sp.edit().putString(MccMnc.MCC_MNC, mccMnc).commit();
    }

    public String getMCCMNC() {
        if (sp == null) {
            return null;
        }
        return sp.getString(MccMnc.MCC_MNC, sp.getString(MccMnc.DEFAULT + MccMnc.MCC_MNC, null));
    }

    /**
     * Rejects a null or empty map, so an empty map cannot replace a stored one. Gson writes the
     * integer keys as JSON strings, so {1=2} is stored as {"1":2}, and the TypeToken in getIconMap
     * turns them back into Integer.
     */
    public void saveIconMap(HashMap<Integer, Integer> iconMap) {
        if (iconMap == null || iconMap.size() < 1) {
            NLog.e("Invalid icon map");
            return;
        }
        try {
            sp.edit().putString(Notification.ICON_MAP, new Gson().toJson(iconMap)).commit();
        } catch (Throwable e) {
            NLog.e("Unable to save iconMap");
            e.printStackTrace();
        }
    }

    public HashMap<Integer, Integer> getIconMap() {
        if (sp == null) {
            return new HashMap<>();
        }
        try {
            // With nothing saved, an empty JSON object gives an empty map.
            String string = sp.getString(Notification.ICON_MAP, "{}");
            return new Gson().fromJson(string, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
        } catch (Throwable e) {
            // Any failure to parse the stored JSON lands here and falls through to an empty map.
            NLog.e("Unable to get iconMap");
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    public static final String SDK_FIRST_LAUNCH = "SDK_FIRST_LAUNCH";

    public void firstCallSDK(boolean isFirstCallSDK) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(SDK_FIRST_LAUNCH, isFirstCallSDK).commit();
    }

    /**
     * Defaults to false, so this reports false until true has been stored through firstCallSDK.
     */
    public boolean isFirstLaunchSDK() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(SDK_FIRST_LAUNCH, false);
    }

    public static final String API_CREATE_USER_CALLED = "API_CREATE_USER_CALLED";

    /**
     * FirebaseManager.sendFCMTokenEvent reads this flag and clears it to choose between the
     * first-launch and update token events.
     */
    public void setApiCreateUserCall(boolean apiCreateUserCall) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(API_CREATE_USER_CALLED, apiCreateUserCall).commit();
    }

    /**
     * Defaults to false, so with nothing stored the token event is logged as an update.
     */
    public boolean isApiCreateUserCall() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(API_CREATE_USER_CALLED, false);
    }

    public static final String USER_EMAIL_ID = "USER_EMAIL_ID";

    public void setUserEmailId(String userEmailId) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_EMAIL_ID, userEmailId).commit();
    }

    public String getUserEmailId() {
        if (sp == null) {
            return null;
        }
        return sp.getString(USER_EMAIL_ID, null);
    }


    public static final String USER_PROFILE_DETAILS = "USER_PROFILE_DETAILS";



    public static class InAppPref{
        public static final String PREF_PAYLOAD_DATE = "payload_date";
        public static final String PREF_INAPP_ONCE_PER_DAY = "once_per_day";
    }
}
