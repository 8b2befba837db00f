/*
 * Sends sessions and events to Flurry through FlurryAgent as a lazily created singleton. init
 * stores the enable flag and context and initializes the agent with the API key. onStartSession
 * and onEndSession bracket a session for an activity. Each FlurryAgent call is wrapped so that any
 * Throwable is printed instead of thrown.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryAnalyticsManager extends AnalyticsCommon {

    private static FlurryAnalyticsManager sInstance = null;
    private static Context mContext;
    /**
     * Only getSessionID reads this flag; the other methods call FlurryAgent whatever its value.
     */
    private boolean enable = false;

    private FlurryAnalyticsManager() {

    }

    public static FlurryAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FlurryAnalyticsManager();
        }

        return sInstance;
    }

    @Override
    public void init(Context context, String apiKey, boolean enable, boolean eventsEnabled, boolean gameEventsEnabled) {
        try {
            this.enable = enable;
            mContext = context;
            FlurryAgent.init(mContext, apiKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the version name can be set without going through the singleton.
     */
    public static void setVersionName(String gameVersion) {
        FlurryAgent.setVersionName(gameVersion);
    }

    @Override
    public void onStartSession(Activity activity, String appKey, String sessionKey) {
        try {
            FlurryAgent.onStartSession(activity,appKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndSession(Activity activity, String sessionKey) {
        try {
            FlurryAgent.onEndSession(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String event) {
        try {
            FlurryAgent.onEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void logEvent(Map<String, String> params, String... args) {
        try {
            // The first vararg is the event name and any further args are ignored. With no args,
            // nothing is logged.
            if(args != null && args.length > 0){
                FlurryAgent.onEvent(args[0],params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableLog(boolean enable) {
        enableLogBeforeInit(enable);
    }

    /**
     * Static, so logging can be turned on before getInstance or init has run.
     */
    public static void enableLogBeforeInit(boolean enable) {
        try {
            FlurryAgent.setLogEnabled(enable);
            FlurryAgent.setLogEvents(enable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public String getSessionID() {
        // Returns null unless init was given enable = true.
        if (enable) {
            return FlurryAgent.getSessionId();
        }
        return null;
    }

    @Override
    public void logEvent(String event, Map<String, String> params) {

    }

}
