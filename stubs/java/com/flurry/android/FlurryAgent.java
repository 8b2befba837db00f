/* Stand-in for the Flurry Analytics SDK (com.flurry.android), only the members this project calls. */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Records what it is given so tests can read it back. */
public final class FlurryAgent {

    /** One logged event: its name and a copy of its parameters (empty when none were given). */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static String apiKey;
    public static String versionName;
    public static boolean logEnabled;
    public static boolean logEvents;
    /** The key the running session was started with. */
    public static String sessionKey;
    private static String sessionId;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            sessionKey = key;
        }
    }

    public static synchronized void onEndSession(Context context) {
        sessionId = null;
    }

    public static void onEvent(String name) {
        events.add(new Event(name, null));
    }

    public static void onEvent(String name, Map<String, String> params) {
        events.add(new Event(name, params));
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    /** The id of the running session, null when none is running. */
    public static synchronized String getSessionId() {
        return sessionId;
    }
}
