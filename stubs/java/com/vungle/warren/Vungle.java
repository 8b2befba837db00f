/* Stand-in for the Vungle SDK (com.vungle.warren), only the members this project calls. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/** Behaves like a network with fill: answers on the main looper, a played ad runs to its end. */
public class Vungle {
    private static String appId;
    private static final Set<String> loaded = new HashSet<>();

    public static void init(final String id, Context context, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    if (callback != null) callback.onError(new IllegalArgumentException("App id is empty"));
                    return;
                }
                appId = id;
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                String error = appId == null ? "Vungle is not initialized"
                        : placementId == null || placementId.isEmpty() ? "Placement id is empty" : null;
                if (error == null) loaded.add(placementId);
                if (callback == null) return;
                if (error == null) callback.onAdLoad(placementId);
                else callback.onError(placementId, new IllegalStateException(error));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean playable = loaded.remove(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (!playable) {
                    callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId));
                    return;
                }
                callback.onAdStart(placementId);
                // The stub always reports the ad as completed with no click, while the real SDK
                // reports whether the viewer watched to the end and tapped the call to action.
                callback.onAdEnd(placementId, true, false);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
