package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * What every analytics service manager offers. NazaraAnalytics starts the managers and routes
 * events to them.
 */
public abstract class AnalyticsCommon {

    /**
     * @param key        service key: Flurry API key, Firebase app name or Treasure Data API key
     * @param nsdkEvents whether the SDK's own events go to this service
     * @param gameEvents whether the game's events go to this service
     */
    public abstract void init(Context context, String key, boolean enable, boolean nsdkEvents, boolean gameEvents);

    public abstract void onStartSession(Activity activity, String appKey, String sessionKey);

    public abstract void onEndSession(Activity activity, String sessionKey);

    public abstract void logEvent(String event);

    public abstract void logEvent(String event, Map<String, String> params);

    /**
     * @param args the first one is the event name
     */
    public abstract void logEvent(Map<String, String> params, String... args);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void enableLog(boolean enable);
}
