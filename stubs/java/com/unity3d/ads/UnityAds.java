/* Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds), only the members this project calls.
 * Behaves like a network with fill: after initialize the "rewardedVideo" placement reports ready;
 * show answers start and a completed finish, and the placement then reloads by itself. All answers
 * are posted to the main looper. Tests may set noFill. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum FinishState { ERROR, COMPLETED }

    public enum UnityAdsError { INTERNAL_ERROR, SHOW_ERROR }

    private static final String PLACEMENT = "rewardedVideo";
    public static boolean noFill;

    private static IUnityAdsListener listener;
    private static String gameId;
    private static boolean ready, testMode, debugMode;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialize(activity, gameId, listener, false);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        UnityAds.testMode = testMode;
        fill();
    }

    private static void fill() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !noFill;
            if (ready) {
                listener.onUnityAdsReady(PLACEMENT);
            } else {
                listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "no fill for game " + gameId);
            }
        });
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready");
                return;
            }
            ready = false;
            listener.onUnityAdsStart(PLACEMENT);
            listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            fill();
        });
    }
}
