/*
 * Keeps process-wide Firebase state for the SDK in static fields: the application context, the
 * push-token observer, the analytics and auth handles, the signed-in user id and the newest push
 * token. A caller sets the context and handles through init and the initFireBase methods, and
 * hands in the newest token with setCurrentFCMToken before calling fbAnonymousSignIn. That call
 * fills any missing handles itself. When the anonymous sign-in completes, it tags analytics with
 * the user id and decides whether to log the token. The token last stored and a flag saying it
 * went out live in the default shared preferences, so the decision holds across restarts.
 */
package in.co.cc.nsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;

/**
 * The one instance is created lazily by getInstance without locking. Only appName, gameActivity
 * and externalObserver belong to an instance; every other field is static and shared.
 */
public class FirebaseManager {

    private static final String TAG = "FirebaseManager";
    private static Context mContext;
    private static FCMTokenObserver mFCMListener;
    /**
     * Newest push token, given through setCurrentFCMToken. It is null until then, and while it is
     * null fbAnonymousSignIn stores and logs no token.
     */
    private static String currentRefreshToken;
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Uid of the anonymously signed-in user. While it is null, fbAnonymousSignIn starts a sign-in;
     * once it is set, later calls only fill missing handles.
     */
    public static String firebaseUserId;
    private static FirebaseAuth.AuthStateListener mAuthListener;
    private static FirebaseAuth mAuth;
    private static FirebaseManager authInstance;
    private Activity gameActivity;
    private AskPermissionObserver externalObserver;
    /**
     * Sent as app_name with each token event. Because it is per instance, initFireBaseAuth writes
     * it through getInstance() so that calls made on the shared instance see it.
     */
    private String appName = null;

    public static FirebaseManager getInstance() {
        if (authInstance == null) {
            authInstance = new FirebaseManager();
        }
        return authInstance;
    }

    public static void init(Context context) {
        mContext = context;
    }

    public void initFirebasePush(FCMTokenObserver instance) {
        mFCMListener = instance;
    }

    /**
     * The stored context is replaced on every call, but an existing analytics handle is reused, so
     * only the first call's context reaches FirebaseAnalytics.getInstance.
     */
    public void initFireBaseAnalytics(Context mContext) {
        FirebaseManager.mContext = mContext;
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            setFirebaseAnalyticsInstance(mFirebaseAnalytics);
        }
    }

    /**
     * Takes the auth handle from the default FirebaseApp on the first call only. The listener
     * built here ignores every change and takes effect only once addAuthStateListener registers
     * it.
     */
    public void initFireBaseAuth(Context mContext, String appName) {
        FirebaseManager.mContext = mContext;
        FirebaseManager.getInstance().appName = appName;
        if (mAuth == null) {
            Log.e("Firebase", "Firebase Name " + FirebaseApp.getInstance().getName());
            mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance());
        }

        if (mAuthListener == null) {
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    // No action on auth state changes
                }
            };
        }
    }

    /**
     * Needs NAZARASDK.mActivity set: it supplies the application context and owns the completion
     * listener. The method initialises the default FirebaseApp, then fills auth, context and
     * analytics only where they are still null, so values set earlier by the init methods win.
     * Sign-in runs only when an auth handle exists and no user id is known yet, and its result
     * arrives later in onComplete.
     */
    public void fbAnonymousSignIn() {

        FirebaseApp.initializeApp(NAZARASDK.mActivity.getApplicationContext());

        if (getInstance().mAuth == null) {
            Log.e("Firebase", "Firebase Name " + FirebaseApp.getInstance().getName());
            getInstance().mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance());

        }
        if (getInstance().mContext == null ) {
            getInstance().mContext = NAZARASDK.mActivity.getApplicationContext();

        }

        if (getInstance().mFirebaseAnalytics == null ) {
            getInstance().mFirebaseAnalytics =  FirebaseAnalytics.getInstance(getInstance().mContext);
            getInstance().setFirebaseAnalyticsInstance(getInstance().mFirebaseAnalytics);
        }


        if ((getInstance().mAuth != null) && (getInstance().getFirebaseUserId() == null)) {
            mAuth.signInAnonymously().
                    addOnCompleteListener(NAZARASDK.mActivity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // A failed task is dropped without a log line. firebaseUserId stays
                            // null, so the next call tries again.
                            if (task.isSuccessful()) {
                                FirebaseUser mFireUser = mAuth.getCurrentUser();
                                if (mFireUser != null) {
                                    Log.e(TAG, " ********************************************** Entering onAuthStateChanged() ********************************************** ");
                                    Log.e(TAG, "onAuthStateChanged:signed_in:" + mFireUser.getUid());
                                    // The uid is kept in memory and through SPManager, and it
                                    // becomes the analytics user id next to a device_id property.
                                    getInstance().setFirebaseUserId(mFireUser.getUid());
                                    SPManager.getInstance(FirebaseManager.mContext).setFirebaseAuthId(getInstance().getFirebaseUserId());

                                    getInstance().mFirebaseAnalytics.setUserId(getInstance().getFirebaseUserId());
                                    getInstance().mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                                    // refreshToken is the token last stored in preferences, or ""
                                    // if none was stored, while currentRefreshToken is the one
                                    // given at run time; comparing them tells whether the token
                                    // changed since it was last logged.
                                    String refreshToken = getFirebaseInstanceId(mContext);
                                    Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$ Refreshed token: " + refreshToken);

                                    currentRefreshToken = getCurrentFCMToken();
                                    Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$ Current token: " + currentRefreshToken);

                                    // A null run-time token means setCurrentFCMToken was not
                                    // called yet, so this pass stores and logs nothing.
                                    if (refreshToken != null && currentRefreshToken != null) {
                                        // A changed token is stored, marked sent and sent. An
                                        // unchanged token is sent only while the sent flag is
                                        // false, so each token goes out once.
                                        if (!refreshToken.equalsIgnoreCase(currentRefreshToken)) {
                                            Log.e(TAG, " Token has changed... again sent the updated token to Firebase Analytics");
                                            // The new token is stored before it is sent, so the
                                            // next launch compares against it and finds it
                                            // unchanged; the flag being true then stops a second
                                            // send.
                                            setFirebaseInstanceId(mContext, currentRefreshToken);
                                            saveBooleanFirebaseToken(mContext, true);
                                            sendFCMTokenEvent(currentRefreshToken, appName);
                                        } else {
                                            Log.e(TAG, " Token is not yet changed ");
                                            // Here the tokens match, so only the flag decides. It
                                            // is set before the event is logged.
                                            if (!isFirebaseTokenSent(mContext)) {
                                                Log.e(TAG, " Saving FCM token to true as sent to server ");
                                                saveBooleanFirebaseToken(mContext, true);
                                                Log.e(TAG, " Sending FCM token to server for First time");
                                                sendFCMTokenEvent(currentRefreshToken, appName);
                                            } else {
                                                Log.e(TAG, " FCM token already sent to server ");
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, " ............Refreshed token not called yet........... ");
                                    }
                                } else {
                                    Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$  onAuthStateChanged:signed_out  $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                                }
                            }
                        }
                    });
        }

    }


    public static FCMTokenObserver getmFCMListener() {
        return mFCMListener;
    }

    public FirebaseAuth getFirebaseAuthInstance() {
        return mAuth;
    }

    /**
     * Both the handle and the listener come from initFireBaseAuth, while fbAnonymousSignIn creates
     * only the handle, so before initFireBaseAuth this call does nothing.
     */
    public void addAuthStateListener() {
        if (mAuth != null && mAuthListener != null) {
            mAuth.addAuthStateListener(mAuthListener);
        }
    }

    public void removeAuthStateListener() {
        if (mAuth != null && mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    private void setFirebaseUserId(String userId) {
        firebaseUserId = userId;
    }

    public String getFirebaseUserId() {
        return firebaseUserId;
    }

    private void setFirebaseAnalyticsInstance(FirebaseAnalytics firebaseAnalytics) {
        mFirebaseAnalytics = firebaseAnalytics;
    }

    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return mFirebaseAnalytics;
    }

    /**
     * Stores the last token in the default shared preferences, not in SPManager's file. commit
     * writes synchronously.
     */
    public static void setFirebaseInstanceId(Context c, String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString("FCM_TOKEN_PREFS_PLAYON", token);
        editor.commit();
    }

    public static String getFirebaseInstanceId(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("FCM_TOKEN_PREFS_PLAYON", "");
    }

    /**
     * Flag read by isFirebaseTokenSent; it defaults to false when it was never written.
     */
    public static void saveBooleanFirebaseToken(Context c, boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("FCM_TOKEN_BOOLEAN_PREFS_PLAYON", b);
        editor.commit();
    }

    private static boolean isFirebaseTokenSent(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("FCM_TOKEN_BOOLEAN_PREFS_PLAYON", false);
    }

    public void setCurrentFCMToken(String token) {
        currentRefreshToken = token;
    }

    private static String getCurrentFCMToken() {
        return currentRefreshToken;
    }

    /**
     * Splits the token at half its length and sends the two parts as separate fields; joining
     * first and second gives the token back. For example, "abcdefg" has length 7, 7/2 = 3, so
     * fcm_token_first is "abc" and fcm_token_second is "defg". An even length splits evenly. The
     * method expects a non-null token and a set analytics handle.
     */
    private void sendFCMTokenEvent(String refreshedToken, String appName) {
        String val1 = (refreshedToken.substring(0, (refreshedToken.length() / 2)));
        String val2 = (refreshedToken.substring(val1.length()));

        Log.e(TAG, "token.length() : " + refreshedToken.length() + "  &&  val1 : " + val1 + "  &&  val2 : " + val2);
        Log.e(TAG, "val1.length() : " + val1.length() + " && val2.length() : " + val2.length());

        Bundle bundle = new Bundle();
        bundle.putString("app_name", appName);
        bundle.putString("platform", "android");
        bundle.putString("fcm_token_first", val1);
        bundle.putString("fcm_token_second", val2);

        Log.e(TAG, "************* USER_ID ********************* " + FirebaseManager.firebaseUserId);
        mFirebaseAnalytics.setUserId(FirebaseManager.firebaseUserId);
        mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
        // The create-user flag picks the event name. While it is true, the flag is cleared first
        // and First_Launch_Event_Fcm_token is logged, so later calls log Update_Fcm_token until
        // something sets the flag again.
        boolean isFirstLaunch = SPManager.getInstance(mContext).isApiCreateUserCall();
        Log.e(TAG, "Inside sendFCMTokenEvent() :: isCreateApiCalled: " + isFirstLaunch);
        if (isFirstLaunch) {
            System.out.println("--------------------------- Sending FCM token FIRST TIME -------------------------------------");
            SPManager.getInstance(mContext).setApiCreateUserCall(false);
            mFirebaseAnalytics.logEvent("First_Launch_Event_Fcm_token", bundle);
        } else {
            System.out.println("--------------------------- Sending UPDATED FCM token ----------------------------------------");
            mFirebaseAnalytics.logEvent("Update_Fcm_token", bundle);
        }

    }

    /**
     * Passes the event straight to analytics, so the handle must already be set by
     * initFireBaseAnalytics or fbAnonymousSignIn.
     */
    public void logFirebaseEvent(String eventName , Bundle bundle ){
        mFirebaseAnalytics.logEvent(eventName , bundle);
    }

}
