package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Starts the analytics services the game enables and routes events to them: TDLogEvent to
 * Treasure Data (and to Firebase when its nsdkEvents is set), FlurryLogEvent to Flurry, the SDK's
 * internal events to every service with nsdkEvents, the game's logEvent to every service with
 * gameEvents. Each manager is called in the form it implements.
 */
public class NazaraAnalytics {

    private static final String TAG = "NazaraAnalytics";
    private static NazaraAnalytics sInstance;

    private final Map<String, AnalyticsType> types = new LinkedHashMap<>();
    private final Map<String, AnalyticsCommon> managers = new LinkedHashMap<>();

    private NazaraAnalytics() {
    }

    public static synchronized NazaraAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new NazaraAnalytics();
        }
        return sInstance;
    }

    private static String normalize(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.US);
    }

    /**
     * Initialises every listed service that is enabled, with its key; unknown names are skipped.
     */
    public synchronized void init(Context context, ArrayList<AnalyticsType> analyticsTypes) {
        if (context == null || analyticsTypes == null) {
            return;
        }
        for (AnalyticsType type : analyticsTypes) {
            if (type == null || !type.enable) {
                continue;
            }
            String name = normalize(type.name);
            AnalyticsCommon manager;
            if (AnalyticsType.FLURRY.equals(name)) {
                manager = FlurryAnalyticsManager.getInstance();
            } else if (AnalyticsType.FIREBASE.equals(name)) {
                manager = FirebaseAnalyticsManager.getInstance();
            } else if (AnalyticsType.TREASURE_DATA.equals(name)) {
                manager = TreasureDataAnalyticsManager.getInstance();
            } else {
                Log.e(TAG, "Unknown analytics service: " + type.name);
                continue;
            }
            manager.init(context, type.key, true, type.nsdkEvents, type.gameEvents);
            types.put(name, type);
            managers.put(name, manager);
        }
    }

    public synchronized void FlurryLogEvent(String event, Map<String, String> map) {
        send(AnalyticsType.FLURRY, event, map, null);
    }

    /**
     * Treasure Data gets the event in the given table; Firebase gets it too when its nsdkEvents is
     * set.
     */
    public synchronized void TDLogEvent(String event, Map<String, String> map, String table) {
        send(AnalyticsType.TREASURE_DATA, event, map, table);
        AnalyticsType firebase = types.get(AnalyticsType.FIREBASE);
        if (firebase != null && firebase.nsdkEvents) {
            send(AnalyticsType.FIREBASE, event, map, null);
        }
    }

    /**
     * The SDK's internal events: every service with nsdkEvents. An empty table means the
     * lowercased event name.
     */
    public synchronized void logEvent(String event, Map<String, String> map, String table) {
        for (Map.Entry<String, AnalyticsType> entry : types.entrySet()) {
            if (entry.getValue().nsdkEvents) {
                send(entry.getKey(), event, map, table);
            }
        }
    }

    /**
     * The game's events: every service with gameEvents. args[0] is the event name; Flurry gets all
     * args as given.
     */
    public synchronized void logEvent(Map<String, String> params, String... args) {
        if (args == null || args.length == 0 || args[0] == null) {
            return;
        }
        for (Map.Entry<String, AnalyticsType> entry : types.entrySet()) {
            if (!entry.getValue().gameEvents) {
                continue;
            }
            AnalyticsCommon manager = managers.get(entry.getKey());
            try {
                if (manager instanceof FlurryAnalyticsManager) {
                    manager.logEvent(params, args);
                } else {
                    send(entry.getKey(), args[0], params, null);
                }
            } catch (Throwable e) {
                Log.e(TAG, "logEvent failed for " + entry.getKey() + ": " + e);
            }
        }
    }

    /**
     * Sends one event to one service if it is enabled. Flurry takes parameters only through
     * logEvent(map, name), Firebase only through logEvent(name, map); Treasure Data takes the table.
     */
    private void send(String service, String event, Map<String, String> map, String table) {
        AnalyticsCommon manager = managers.get(service);
        if (manager == null || event == null) {
            return;
        }
        try {
            if (manager instanceof FlurryAnalyticsManager) {
                if (map == null) {
                    manager.logEvent(event);
                } else {
                    manager.logEvent(map, event);
                }
            } else if (manager instanceof TreasureDataAnalyticsManager) {
                String tableName = table == null || table.isEmpty() ? event.toLowerCase(Locale.US) : table;
                Map<String, String> record = map;
                if (!tableName.equals(event.toLowerCase(Locale.US))) {
                    record = map == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(map);
                    record.put("event", event);
                }
                ((TreasureDataAnalyticsManager) manager).addEvent(tableName, record);
            } else {
                manager.logEvent(event, map);
            }
        } catch (Throwable e) {
            Log.e(TAG, "logEvent failed for " + service + ": " + e);
        }
    }

    /**
     * Starts a session on every enabled service; each gets its own key (Flurry needs it) and the
     * given session key.
     */
    public synchronized void startSession(Activity activity, String sessionKey) {
        for (Map.Entry<String, AnalyticsCommon> entry : managers.entrySet()) {
            try {
                entry.getValue().onStartSession(activity, types.get(entry.getKey()).key, sessionKey);
            } catch (Throwable e) {
                Log.e(TAG, "startSession failed for " + entry.getKey() + ": " + e);
            }
        }
    }

    public synchronized void stopSession(Activity activity, String sessionKey) {
        for (Map.Entry<String, AnalyticsCommon> entry : managers.entrySet()) {
            try {
                entry.getValue().onEndSession(activity, sessionKey);
            } catch (Throwable e) {
                Log.e(TAG, "stopSession failed for " + entry.getKey() + ": " + e);
            }
        }
    }

    /** Forgets every service, so later log and session calls do nothing until init runs again. */
    public synchronized void disableAllAnalytics() {
        managers.clear();
        types.clear();
    }

    public synchronized boolean isEnabled() {
        return !managers.isEmpty();
    }

    public synchronized boolean checkIsEnabled(String serviceName) {
        return serviceName != null && managers.containsKey(normalize(serviceName));
    }
}
