package in.co.cc.nsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import in.co.cc.nsdk.acquisition.InstallTrackListener;

/**
 * Receives com.android.vending.INSTALL_REFERRER, stores the referrer query string as a map (plus
 * the raw string under "referrer") and tells the install listener. Also keeps the markers that say
 * what was already reported ("install_analytics" = "INSTALL_SEND" once the referrer went out).
 */
public class ManageInstallReceiver extends BroadcastReceiver {

    private static final String ACTION = "com.android.vending.INSTALL_REFERRER";
    private static final String PREFS = "nsdk_install";
    private static final String REFERRER = "referrer";
    private static final String INSTALL_ANALYTICS = "install_analytics";
    private static final String INSTALL_SEND = "INSTALL_SEND";

    private static ManageInstallReceiver sInstance;
    private static InstallTrackListener sListener;

    public static ManageInstallReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ManageInstallReceiver();
        }
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra(REFERRER);
        if (referrer == null || referrer.isEmpty()) {
            NLog.e("Install referrer is empty");
            return;
        }
        HashMap<String, String> map = parseReferrer(referrer);
        prefs(context).edit().putString(REFERRER, new JSONObject(map).toString()).apply();
        NLog.d("Install referrer stored " + map);
        if (sListener != null) {
            sListener.onInstallReceive();
        }
    }

    static HashMap<String, String> parseReferrer(String referrer) {
        HashMap<String, String> map = new HashMap<>();
        map.put(REFERRER, referrer);
        String query = referrer;
        try {
            // Some stores send the whole query string encoded once more.
            if (!query.contains("=") && query.contains("%3D")) {
                query = URLDecoder.decode(query, "UTF-8");
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            NLog.e("Unable to parse install referrer: " + e.getMessage());
        }
        return map;
    }

    /**
     * @return the stored referrer map (a HashMap), null when no referrer was received
     */
    public static Map<String, String> retrieveCSIReferrer(Context context) {
        String stored = prefs(context).getString(REFERRER, null);
        if (stored == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            NLog.e("Stored install referrer is unreadable: " + e.getMessage());
            return null;
        }
        return map;
    }

    /**
     * @return the marker stored under key, "" when there is none
     */
    public String getInstallTracking(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * true marks the referrer as sent ("INSTALL_SEND" under "install_analytics"); false clears
     * the mark.
     */
    public void setInstallTracking(boolean sent, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (sent) {
            editor.putString(INSTALL_ANALYTICS, INSTALL_SEND);
        } else {
            editor.remove(INSTALL_ANALYTICS);
        }
        editor.apply();
    }

    /** The listener hears every referrer received from now on. */
    public void init(InstallTrackListener listener) {
        sListener = listener;
    }

    /**
     * @return true when the stored referrer came from a subscription campaign (its utm_campaign
     * mentions "subscription")
     */
    public static boolean checkAppSubscription(Context context) {
        Map<String, String> referrer = retrieveCSIReferrer(context);
        String campaign = referrer == null ? null : referrer.get("utm_campaign");
        return campaign != null && campaign.toLowerCase().contains("subscription");
    }
}
