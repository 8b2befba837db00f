package in.co.cc.nsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the SDK params (one preference per param) and the app id the backend gave this install.
 */
public class PreferenceUtils {

    private static final String PARAMS_PREFS = "nsdk_params";
    private static final String IDS_PREFS = "nsdk_ids";
    private static final String APP_ID = "app_id";

    private static SharedPreferences params(Context context) {
        return context.getSharedPreferences(PARAMS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored params, an empty map when none are stored
     */
    public static HashMap<String, String> getParams(Context context) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : params(context).getAll().entrySet()) {
            result.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return result;
    }

    /**
     * Merges the given params over the stored ones. A null value removes the stored param; a null
     * key is skipped.
     */
    public static void updateParams(Context context, HashMap<String, String> newParams) {
        if (newParams == null) {
            return;
        }
        SharedPreferences.Editor editor = params(context).edit();
        for (Map.Entry<String, String> entry : newParams.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        editor.apply();
    }

    public static void clearAllParams(Context context) {
        params(context).edit().clear().apply();
    }

    /**
     * @return the app id saved from the backend, null before one was saved
     */
    public static String getAppId(Context context) {
        return context.getSharedPreferences(IDS_PREFS, Context.MODE_PRIVATE).getString(APP_ID, null);
    }

    public static void saveAppId(Context context, String appId) {
        context.getSharedPreferences(IDS_PREFS, Context.MODE_PRIVATE).edit().putString(APP_ID, appId).apply();
    }
}
