/* Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsManager), only the members this project calls.
 * init() sends LOADED; start() plays one linear ad: CONTENT_PAUSE_REQUESTED, STARTED, FIRST_QUARTILE, MIDPOINT,
 * THIRD_QUARTILE, COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, one event per main-looper post.
 * pause() holds the events until resume(); destroy() drops the rest. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Queues event types in pending and drains one per main-looper post; the posted flag keeps at most
 * one post in flight. A second start() sends an AdErrorEvent instead of replaying, and a post
 * running while paused leaves the queue for resume().
 */
public class AdsManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final ArrayDeque<AdEvent.AdEventType> pending = new ArrayDeque<>();
    private boolean posted, paused, destroyed, started;

    AdsManager() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        send(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (started) {
            AdErrorEvent event = new AdErrorEvent(new AdError("The ad has already been started"));
            for (AdErrorEvent.AdErrorListener l : new ArrayList<>(errorListeners)) {
                l.onAdError(event);
            }
            return;
        }
        started = true;
        send(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.STARTED,
                AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE,
                AdEvent.AdEventType.COMPLETED, AdEvent.AdEventType.CONTENT_RESUME_REQUESTED,
                AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        next();
    }

    public void destroy() {
        destroyed = true;
        pending.clear();
    }

    private void send(AdEvent.AdEventType... types) {
        if (destroyed) {
            return;
        }
        pending.addAll(Arrays.asList(types));
        next();
    }

    private void next() {
        if (posted || paused || destroyed || pending.isEmpty()) {
            return;
        }
        posted = true;
        main.post(() -> {
            posted = false;
            if (paused || destroyed || pending.isEmpty()) {
                return;
            }
            AdEvent event = new AdEvent(pending.poll());
            for (AdEvent.AdEventListener l : new ArrayList<>(eventListeners)) {
                l.onAdEvent(event);
            }
            next();
        });
    }
}
