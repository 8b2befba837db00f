/* Stand-in for the Pokkt SDK (com.pokkt.PokktAds), only the members this project calls. Caching
 * answers completed and showing answers displayed, completed, gratified (rewarded only) and closed,
 * all posted to the main looper. Tests may set noFill. */
package com.pokkt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class PokktAds {
    public static boolean noFill;

    static String appId, securityKey, userId;

    private PokktAds() {
    }

    public static void setPokktConfig(String appId, String securityKey, Activity activity) {
        PokktAds.appId = appId;
        PokktAds.securityKey = securityKey;
    }

    public static void setThirdPartyUserId(String userId) {
        PokktAds.userId = userId;
    }

    /**
     * Every answer in this stub runs as one task posted to the main looper, so a whole show
     * sequence arrives at once after the call returns, while the real SDK plays the ad and reports
     * it closed only when the viewer leaves it.
     */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Debugging {
        static boolean debug;

        private Debugging() {
        }

        public static void shouldDebug(Context context, boolean debug) {
            Debugging.debug = debug;
        }
    }

    public static final class VideoAd {
        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screen, boolean rewarded, double reward);
            void videoAdCachingFailed(String screen, boolean rewarded, String error);
            void videoAdDisplayed(String screen, boolean rewarded);
            void videoAdFailedToShow(String screen, boolean rewarded, String error);
            void videoAdClosed(String screen, boolean rewarded);
            void videoAdSkipped(String screen, boolean rewarded);
            void videoAdCompleted(String screen, boolean rewarded);
            void videoAdGratified(String screen, boolean rewarded, double reward);
        }

        private static VideoAdDelegate delegate;
        private static final Set<String> cached = new HashSet<>();

        private VideoAd() {
        }

        public static void setDelegate(VideoAdDelegate d) {
            delegate = d;
        }

        public static void cacheRewarded(String screen) {
            post(() -> {
                if (noFill) {
                    delegate.videoAdCachingFailed(screen, true, "no fill");
                    return;
                }
                cached.add(screen);
                // Caching loads nothing here and always reports a reward of 1, unlike the real
                // SDK, which gets the ad and its reward from its servers.
                delegate.videoAdCachingCompleted(screen, true, 1);
            });
        }

        public static void showRewarded(String screen) {
            post(() -> {
                if (!cached.remove(screen)) {
                    delegate.videoAdFailedToShow(screen, true, "no ad cached for " + screen);
                    return;
                }
                delegate.videoAdDisplayed(screen, true);
                delegate.videoAdCompleted(screen, true);
                delegate.videoAdGratified(screen, true, 1);
                delegate.videoAdClosed(screen, true);
            });
        }
    }

    public static final class Interstitial {
        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screen, boolean rewarded, double reward);
            void interstitialCachingFailed(String screen, boolean rewarded, String error);
            void interstitialDisplayed(String screen, boolean rewarded);
            void interstitialFailedToShow(String screen, boolean rewarded, String error);
            void interstitialClosed(String screen, boolean rewarded);
            void interstitialSkipped(String screen, boolean rewarded);
            void interstitialCompleted(String screen, boolean rewarded);
            void interstitialGratified(String screen, boolean rewarded, double reward);
        }

        private static InterstitialDelegate delegate;
        private static final Set<String> cached = new HashSet<>();

        private Interstitial() {
        }

        public static void setDelegate(InterstitialDelegate d) {
            delegate = d;
        }

        public static void cacheNonRewarded(String screen) {
            post(() -> {
                if (noFill) {
                    delegate.interstitialCachingFailed(screen, false, "no fill");
                    return;
                }
                cached.add(screen);
                delegate.interstitialCachingCompleted(screen, false, 0);
            });
        }

        public static void showNonRewarded(String screen) {
            post(() -> {
                if (!cached.remove(screen)) {
                    delegate.interstitialFailedToShow(screen, false, "no ad cached for " + screen);
                    return;
                }
                delegate.interstitialDisplayed(screen, false);
                delegate.interstitialCompleted(screen, false);
                delegate.interstitialClosed(screen, false);
            });
        }
    }
}
