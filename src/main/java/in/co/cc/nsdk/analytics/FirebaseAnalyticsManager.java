/*
 * Sends analytics events to Firebase and ties them to a Firebase user identity. getInstance hands
 * out a lazily created singleton, and init sets up the Firebase app, analytics, auth and push
 * token through NAZARASDK.FirebaseNSDK. enableNotification, fed a server response, records the
 * Firebase user id and enables notifications once, persisting the result in SPManager. Both
 * logEvent variants that do work add date, time and device id to the event, and attach the user id
 * kept by enableNotification, falling back to a stored Firebase id. They do nothing until init has
 * set mFirebaseAnalytics.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsManager extends AnalyticsCommon {

    public static String TAG = "FIREBASE";

    public boolean nsdk_events = true;
    public boolean game_events = true;

    public static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseAnalyticsManager sInstance = null;
    /**
     * Static, so the context given to init is shared by the whole class and later read by
     * enableNotification and logEvent(String, Map) for SPManager lookups.
     */
    private static Context mContext;
    private static Activity mActivity;
    /**
     * Filled by enableNotification. Both working logEvent methods prefer it over other stored
     * Firebase ids.
     */
    private String strUserID = null;

    private FirebaseAnalyticsManager() {

    }

    /**
     * Not synchronized, so two threads calling this first at the same time could each create an
     * instance.
     */
    public static FirebaseAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsManager();
        }

        return sInstance;
    }

    @Override
    public void init(final Context context, String appName, boolean enable, final boolean nsdk_events, final boolean game_events ) {

        // Any failure here is caught and printed, and later steps are skipped. If it happens
        // before mFirebaseAnalytics is assigned, every logEvent call returns early.
        try {
            mContext = context;
            // Writes go through sInstance. Because the constructor is private, that is the object
            // getInstance returned, so these flags belong to the singleton.
            sInstance.nsdk_events = nsdk_events;
            sInstance.game_events = game_events;
            FirebaseApp.initializeApp(context);
            NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
            mFirebaseAnalytics = NAZARASDK.FirebaseNSDK.getFirebaseAnalytics();

            String refreshToken = NAZARASDK.FirebaseNSDK.getFCMTokenId();
            Log.e(TAG,"===== refreshToken :: " + refreshToken);

            NAZARASDK.FirebaseNSDK.initFirebaseAuth(appName);
            NAZARASDK.FirebaseNSDK.addAuthStateListener();

            // A stored token is passed on directly. Without one, push setup is started and the
            // token is passed on only when the observer is called.
            if(refreshToken != null && !refreshToken.isEmpty()){
                System.out.println("-------------------------------------------- refreshToken :: Inside else :: --------------------------------------------");
                NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(refreshToken);
            }else{
                System.out.println("++++++++++++++++++++++++++++++++++++++++ refreshToken :: Inside if :: ++++++++++++++++++++++++++++++++++++++++");
                NAZARASDK.FirebaseNSDK.initFirebasePush(new FCMTokenObserver() {
                    @Override
                    public void onFCMTokenRefreshed(String token) {
                        // Marks the first SDK call in shared preferences before handing the new
                        // token to FirebaseNSDK.
                        SPManager.getInstance(context).firstCallSDK(true);
                        Log.e(TAG,"------------ $$$$$$$$$$$$$$$$$$$$$$ Current token sending it to NAZARA SDK: " + token);

                        NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(token);


                    }
                });


            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void enableNotification(String response){

        try {
            // Expects a shape like {"token": {"custom_token": ...}}. A missing key throws
            // JSONException, which is caught below, so the user id and notification steps are
            // skipped.
            JSONObject jObject = new JSONObject(response);
            JSONObject jsonObject = jObject.getJSONObject("token");
            String customToken = jsonObject.getString("custom_token");
            Log.e(TAG,"Custom Token received");

            if(NAZARASDK.FirebaseNSDK.getFirebaseAuth() == null){
                Log.e(TAG,"0000  NAZARASDK.FirebaseNSDK.getFirebaseAuth() is null ");
            }else{
                Log.e(TAG,"1111  NAZARASDK.FirebaseNSDK.getFirebaseAuth() is not null ");
            }

            // Kept in strUserID so that later events use this id as their user id.
            strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
            Log.e(TAG,"Inside API init response :: After getting token:: Firebase User id :: " + strUserID);

            if(mFirebaseAnalytics != null){
                mFirebaseAnalytics.setUserId(strUserID);
            }



            boolean isEnabled = SPManager.getInstance(mContext).getEnabledNotification();


            // The enable request is sent only while the stored flag is false.
            if(!isEnabled){
                Log.e(TAG," /////////////////////////////////////////// Enabling Notifications |||||||||||||||||||||||||||||");

                NAZARASDK.FirebaseNSDK.enable(new NotificationToggleListener() {
                    @Override
                    public void onNotificationToggle(boolean success, boolean isEnable, String error) {
                        Log.e(TAG,"onNotificationToggle() called with: success = [" + success + "], isEnable = [" + isEnable + "], error = [" + error + "]");
                        // Stores success rather than isEnable. A failed toggle stores false, so
                        // the next enableNotification call tries again.
                        SPManager.getInstance(mContext).setEnabledNotification(success);

                        // The install referrer step runs after every toggle result, whether it
                        // succeeded or failed.
                        NAZARASDK.sdkInstallReferrer();
                    }
                });


            }else{
                Log.e(TAG," /////////////////////////////////////////// Already Notifications enabled |||||||||||||||||||||||||||||");

            }



        } catch (JSONException err) {
            err.printStackTrace();
        }

    }

    @Override
    public void onStartSession(Activity activity, String appKey, String sessionKey) {
        try {
            // Only the activity is kept; no Firebase session call is made.
            mActivity = activity;


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndSession(Activity activity, String sessionKey) {

    }

    @Override
    public void logEvent(String event) {

        // Returns without logging until init has obtained the analytics instance.
        if(mFirebaseAnalytics == null){ return;};
        try {
            Bundle bundle = new Bundle();
            String date = NAZARASDK.Util.getCurrentDate();
            // Date and time are added only when the utility returns non-null values, while
            // device_id is always added.
            if (date != null) {
                bundle.putString("date", date);
            }
            String time = NAZARASDK.Util.getCurrentTime();
            if (time != null) {
                bundle.putString("time", time);
            }
            bundle.putString("device_id", NAZARASDK.Util.getUserId());

            // This fallback id comes from FirebaseManager, whereas logEvent(String, Map) falls
            // back to the id stored in SPManager.
            String firebaseAuthId = FirebaseManager.getInstance().getFirebaseUserId();

            if(strUserID != null && !strUserID.isEmpty()){
                mFirebaseAnalytics.setUserId(strUserID);
                mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);


            }else{
                if(firebaseAuthId != null && !firebaseAuthId.isEmpty()){
                mFirebaseAnalytics.setUserId(firebaseAuthId);
                mFirebaseAnalytics.setUserProperty("unique_user_id", firebaseAuthId);
                }
            }

            mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());

            mFirebaseAnalytics.logEvent(event,bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void logEvent(Map<String, String> params, String... args) {


    }

    @Override
    public void enableLog(boolean enable) {
        enableLogBeforeInit(enable);
    }

    public static void enableLogBeforeInit(boolean enable) {
    }

    /**
     * Not wrapped in try/catch like logEvent(String), so any exception thrown here reaches the
     * caller.
     */
    @Override
    public void logEvent(String event, Map<String, String> params) {

        if(mFirebaseAnalytics == null){ return;};

        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String p = entry.getKey();
                // Spaces in parameter names become underscores, so a key "level up" is sent as
                // "level_up".
                p = p.replaceAll(" ", "_");
                bundle.putString(p, entry.getValue());
            }
        }

        // Date, time and device_id are put after the caller's params, so a caller key with one of
        // those names is overwritten.
        String date = NAZARASDK.Util.getCurrentDate();
        if (date != null) {
            bundle.putString("date", date);
        }
        String time = NAZARASDK.Util.getCurrentTime();
        if (time != null) {
            bundle.putString("time", time);
        }
        bundle.putString("device_id", NAZARASDK.Util.getUserId());

        String firebaseAuthId = SPManager.getInstance(mContext).getFirebaseAuthId();

        if(strUserID != null && !strUserID.isEmpty()){
            mFirebaseAnalytics.setUserId(strUserID);
            mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);


        }else{
            if(firebaseAuthId != null && !firebaseAuthId.isEmpty()){
                mFirebaseAnalytics.setUserId(firebaseAuthId);
                mFirebaseAnalytics.setUserProperty("unique_user_id", firebaseAuthId);
            }
        }

        mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());

        mFirebaseAnalytics.logEvent(event,bundle);
    }

}
