package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.treasuredata.android.TreasureData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Treasure Data analytics. Events are buffered per table by the Treasure Data library and sent on
 * uploadEventsTD (or by onPause, which the SDK does not call itself). The database is named after
 * the app's package.
 */
public class TreasureDataAnalyticsManager extends AnalyticsCommon {

    private static final String TAG = "TreasureData";
    private static TreasureDataAnalyticsManager sInstance;

    private Context mContext;
    private TreasureData treasureData;
    private boolean logEnabled;

    private TreasureDataAnalyticsManager() {
    }

    public static synchronized TreasureDataAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TreasureDataAnalyticsManager();
        }
        return sInstance;
    }

    /**
     * @param key Treasure Data API key; enable false turns the manager off
     */
    @Override
    public void init(Context context, String key, boolean enable, boolean nsdkEvents, boolean gameEvents) {
        if (!enable || context == null || key == null || key.isEmpty()) {
            treasureData = null;
            return;
        }
        mContext = context.getApplicationContext();
        TreasureData.initializeDefaultApiKey(key);
        TreasureData.initializeSharedInstance(mContext);
        treasureData = TreasureData.sharedInstance();
        treasureData.setDefaultDatabase(mContext.getPackageName().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_"));
    }

    /**
     * Buffers one record in the table; a null map gives an empty record.
     */
    public void addEvent(String table, Map<String, String> params) {
        TreasureData td = treasureData;
        if (td == null || table == null) {
            return;
        }
        Map<String, Object> record = new HashMap<>();
        if (params != null) {
            record.putAll(params);
        }
        td.addEvent(table, record);
        if (logEnabled) {
            Log.d(TAG, "addEvent " + table + " " + record);
        }
    }

    private static String tableOf(String event) {
        return event == null ? null : event.toLowerCase(Locale.US);
    }

    public static void startSessionTD(Context context) {
        if (getInstance().treasureData != null && context != null) {
            TreasureData.startSession(context);
        }
    }

    public static void endSessionTD(Context context) {
        if (getInstance().treasureData != null && context != null) {
            TreasureData.endSession(context);
        }
    }

    public static void uploadEventsTD() {
        TreasureData td = getInstance().treasureData;
        if (td != null) {
            td.uploadEvents();
        }
    }

    /**
     * True until the first-launch event is recorded; false while Treasure Data is not initialised.
     */
    public static boolean checkFirstRun() {
        TreasureDataAnalyticsManager manager = getInstance();
        return manager.treasureData != null && manager.treasureData.isFirstRun(manager.mContext);
    }

    /**
     * Records the event (table = lowercased name) only on the first run, then clears the
     * first-run flag.
     */
    public static void addFirstLaunchEvent(String event, Map<String, Object> params) {
        TreasureDataAnalyticsManager manager = getInstance();
        if (event == null || !checkFirstRun()) {
            return;
        }
        manager.treasureData.addEvent(tableOf(event), params == null ? new HashMap<String, Object>() : new HashMap<>(params));
        manager.treasureData.clearFirstRun(manager.mContext);
    }

    @Override
    public void onStartSession(Activity activity, String appKey, String sessionKey) {
        startSessionTD(activity);
    }

    @Override
    public void onEndSession(Activity activity, String sessionKey) {
        endSessionTD(activity);
    }

    @Override
    public void logEvent(String event) {
        addEvent(tableOf(event), null);
    }

    @Override
    public void logEvent(String event, Map<String, String> params) {
        addEvent(tableOf(event), params);
    }

    @Override
    public void logEvent(Map<String, String> params, String... args) {
        if (args != null && args.length > 0) {
            addEvent(tableOf(args[0]), params);
        }
    }

    /** A foreground stretch is one session. */
    @Override
    public void onResume() {
        startSessionTD(mContext);
    }

    /** Leaving the foreground ends the session and sends what is buffered. */
    @Override
    public void onPause() {
        endSessionTD(mContext);
        uploadEventsTD();
    }

    @Override
    public void enableLog(boolean enable) {
        logEnabled = enable;
    }
}
