package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import in.co.cc.nsdk.utils.NLog;

/**
 * Shared part of the device, app and user profile stores: one SharedPreferences file each, the
 * created/updated times (stamped locally, replaced by the backend's through updateCreatedOnTime
 * and updateUpdatedOnTime) and the additional params the game adds.
 */
public abstract class ProfileStore {

    private static final String CREATED_ON = "created_on";
    private static final String UPDATED_ON = "updated_on";
    private static final String ADDITIONAL = "additional_params";

    protected final Context appContext;
    protected final SharedPreferences sp;

    protected ProfileStore(Context context, String prefsName) {
        appContext = context.getApplicationContext();
        sp = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (!sp.contains(CREATED_ON)) {
            String now = now();
            sp.edit().putString(CREATED_ON, now).putString(UPDATED_ON, now).apply();
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    protected String get(String key) {
        return sp.getString(key, null);
    }

    /**
     * Stores the value (null removes it) and stamps the updated time.
     */
    protected void update(String key, String value) {
        sp.edit().putString(key, value).putString(UPDATED_ON, now()).apply();
    }

    public String getCreatedOnTime() {
        return get(CREATED_ON);
    }

    public String getUpdatedOnTime() {
        return get(UPDATED_ON);
    }

    /**
     * Takes the created time the backend reports.
     */
    public void updateCreatedOnTime(String createdOn) {
        sp.edit().putString(CREATED_ON, createdOn).apply();
    }

    /**
     * Takes the updated time the backend reports.
     */
    public void updateUpdatedOnTime(String updatedOn) {
        sp.edit().putString(UPDATED_ON, updatedOn).apply();
    }

    public JSONObject getAdditionalAttributes() {
        try {
            return new JSONObject(sp.getString(ADDITIONAL, "{}"));
        } catch (JSONException e) {
            NLog.e("Stored additional params are unreadable: " + e.getMessage());
            return new JSONObject();
        }
    }

    public void clearAdditionalParam() {
        update(ADDITIONAL, null);
    }

    /**
     * Merges the params over the stored ones; a null value removes that param.
     */
    public void updateAdditionalParams(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        JSONObject additional = getAdditionalAttributes();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                additional.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                NLog.e("Unable to add param " + entry.getKey());
            }
        }
        update(ADDITIONAL, additional.toString());
    }
}
