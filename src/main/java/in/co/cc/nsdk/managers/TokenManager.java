package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps the API tokens in their own preferences file. expires_in (seconds) is stored as an
 * absolute time; 0 means the server gave no expiry.
 */
public class TokenManager {

    private static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRES_IN = "expires_in";
    private static final String EXPIRES_AT = "expires_at";
    private static final String PREFS = "nsdk_tokens";
    private static TokenManager sInstance;
    private final SharedPreferences sp;

    private TokenManager(Context context) {
        sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized TokenManager getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TokenManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void clearTokens() {
        sp.edit().clear().commit();
    }

    /**
     * Stores the keys present: access_token, refresh_token, expires_in. A new access token
     * without expires_in clears the old expiry.
     */
    public void updateTokens(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (params.get(ACCESS_TOKEN) != null) {
            editor.putString(ACCESS_TOKEN, params.get(ACCESS_TOKEN));
            editor.putLong(EXPIRES_AT, 0L);
        }
        if (params.get(REFRESH_TOKEN) != null) {
            editor.putString(REFRESH_TOKEN, params.get(REFRESH_TOKEN));
        }
        if (params.get(EXPIRES_IN) != null) {
            try {
                long seconds = Long.parseLong(params.get(EXPIRES_IN).trim());
                editor.putLong(EXPIRES_AT, System.currentTimeMillis() + seconds * 1000L);
            } catch (NumberFormatException e) {
                editor.putLong(EXPIRES_AT, 0L);
            }
        }
        editor.commit();
    }

    /**
     * The "token" object of a server reply.
     */
    public void updateTokens(JSONObject token) {
        HashMap<String, String> params = new HashMap<>();
        Iterator<String> keys = token.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, token.optString(key));
        }
        updateTokens(params);
    }

    public String getAccessToken() {
        return sp.getString(ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return sp.getString(REFRESH_TOKEN, null);
    }

    private long getExpiresAt() {
        return sp.getLong(EXPIRES_AT, 0L);
    }

    /**
     * An access token is held and its expiry, if known, has not passed.
     */
    public boolean isAccessTokenValid() {
        String token = getAccessToken();
        long expiresAt = getExpiresAt();
        return token != null && !token.isEmpty() && (expiresAt == 0L || System.currentTimeMillis() < expiresAt);
    }
}
