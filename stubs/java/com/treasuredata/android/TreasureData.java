/* Stand-in for the Treasure Data Android SDK (com.treasuredata.android), only the members this project calls. */
package com.treasuredata.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buffers added events per table until uploadEvents, which moves them to the uploaded record; both
 * can be read back by tests. The first-run flag lives in the app's preferences, as the real SDK
 * keeps it across launches.
 */
public class TreasureData {

    private static final String PREFS = "td_sdk_info";
    private static final String FIRST_RUN = "first_run";

    public static String defaultApiKey;
    public static volatile boolean sessionActive;
    private static TreasureData shared;

    public String defaultDatabase;
    public final Map<String, List<Map<String, Object>>> buffered = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> uploaded = new HashMap<>();
    public int uploadCount;

    private TreasureData() {
    }

    public static void initializeDefaultApiKey(String apiKey) {
        defaultApiKey = apiKey;
    }

    public static synchronized void initializeSharedInstance(Context context) {
        if (shared == null) {
            shared = new TreasureData();
        }
    }

    public static synchronized TreasureData sharedInstance() {
        return shared;
    }

    public void setDefaultDatabase(String database) {
        defaultDatabase = database;
    }

    public synchronized void addEvent(String table, Map<String, Object> record) {
        List<Map<String, Object>> rows = buffered.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            buffered.put(table, rows);
        }
        rows.add(new HashMap<>(record));
    }

    /**
     * Nothing leaves the device here: buffered rows only move to the uploaded map, where the real
     * SDK sends them to Treasure Data's servers, and uploadCount grows on every call, even with an
     * empty buffer.
     */
    public synchronized void uploadEvents() {
        for (Map.Entry<String, List<Map<String, Object>>> entry : buffered.entrySet()) {
            List<Map<String, Object>> rows = uploaded.get(entry.getKey());
            if (rows == null) {
                rows = new ArrayList<>();
                uploaded.put(entry.getKey(), rows);
            }
            rows.addAll(entry.getValue());
        }
        buffered.clear();
        uploadCount++;
    }

    public static void startSession(Context context) {
        sessionActive = true;
    }

    public static void endSession(Context context) {
        sessionActive = false;
    }

    public boolean isFirstRun(Context context) {
        return prefs(context).getBoolean(FIRST_RUN, true);
    }

    public void clearFirstRun(Context context) {
        prefs(context).edit().putBoolean(FIRST_RUN, false).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
