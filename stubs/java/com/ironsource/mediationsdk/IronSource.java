/* Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk.IronSource), only the members
 * this project calls. Behaves like a network with fill: once initialised with a rewarded listener it
 * reports a video available (and again after each close, as the SDK reloads by itself); loads answer
 * ready/loaded; shows answer opened, started, rewarded, closed. All answers are posted to the main
 * looper. Tests may set noFill. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource {
    public static boolean noFill;

    private static RewardedVideoListener videoListener;
    private static InterstitialListener interstitialListener;
    private static LogListener logListener;
    private static String appKey, userId;
    private static boolean adaptersDebug, videoAvailable, interstitialReady;

    private IronSource() {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void init(Activity activity, String key) {
        appKey = key;
        if (logListener != null) {
            logListener.onLog(IronSourceLogger.IronSourceTag.API, "init " + key + " user " + userId + " debug " + adaptersDebug, 1);
        }
        announceVideo();
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        videoListener = listener;
        announceVideo();
    }

    private static void announceVideo() {
        if (appKey == null || videoListener == null) {
            return;
        }
        post(() -> {
            videoAvailable = !noFill;
            videoListener.onRewardedVideoAvailabilityChanged(videoAvailable);
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAdaptersDebug(boolean debug) {
        adaptersDebug = debug;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, EBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (banner.listener == null) {
                return;
            }
            if (noFill) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(606, "No ads to show"));
            } else {
                banner.listener.onBannerAdLoaded();
            }
        });
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = !noFill;
            if (interstitialListener == null) {
                return;
            }
            if (interstitialReady) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(606, "No ads to show"));
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showRewardedVideo() {
        post(() -> {
            if (videoListener == null) {
                return;
            }
            if (!videoAvailable) {
                videoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            videoAvailable = false;
            // Opened through closed run back to back in one post with no user in between, and
            // rewarded always comes before closed. The SDK reports closed when the user closes the
            // ad, and rewarded may arrive before or after closed.
            videoListener.onRewardedVideoAdOpened();
            videoListener.onRewardedVideoAdStarted();
            videoListener.onRewardedVideoAdEnded();
            videoListener.onRewardedVideoAdRewarded(new Placement());
            videoListener.onRewardedVideoAdClosed();
            announceVideo();
        });
    }

    public static void showInterstitial() {
        post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (!interstitialReady) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            interstitialReady = false;
            // The interstitial likewise opens and closes at once with no user action. The SDK
            // reports the close only when the user dismisses the ad.
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
