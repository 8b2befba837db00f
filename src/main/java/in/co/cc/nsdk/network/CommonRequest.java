package in.co.cc.nsdk.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.network.observers.BaseObserver;

/**
 * One API call: what to send and whom to tell. Observers are held strongly here (VolleyHelper's
 * listeners hold them weakly, but the queued request holds this object). Requests needing auth
 * read the access token when the headers are built, so stored requests use the current token.
 */
public class CommonRequest {

    private final Context mContext;
    private final String id;
    private String apiIndex;
    private final int requestType;
    private final String url;
    private final JSONObject jsonData;
    private final boolean auth;
    private final boolean persist;
    private final int priority;
    private final int retryIndex;
    private boolean tokenRefreshed;
    private BaseObserver internalObserver;
    private BaseObserver externalObserver;

    /**
     * A new request with a fresh id.
     */
    public CommonRequest(Context context, String apiIndex, int requestType, String url, JSONObject jsonData,
                         boolean auth, boolean persist, int priority) {
        this(context, UUID.randomUUID().toString(), apiIndex, requestType, url, jsonData, auth, persist, priority, 0);
    }

    /**
     * A request as stored in the database; MySQLiteHelper passes persist false so it is sent at once.
     */
    public CommonRequest(Context context, String id, String apiIndex, int requestType, String url, JSONObject jsonData,
                         boolean auth, boolean persist, int priority, int retryIndex) {
        mContext = context.getApplicationContext();
        this.id = id;
        this.apiIndex = apiIndex;
        this.requestType = requestType;
        this.url = url;
        this.jsonData = jsonData;
        this.auth = auth;
        this.persist = persist;
        this.priority = priority;
        this.retryIndex = retryIndex;
    }

    public String getId() {
        return id;
    }

    public String getApiIndex() {
        return apiIndex;
    }

    public void setApiIndex(String apiIndex) {
        this.apiIndex = apiIndex;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public boolean isAuth() {
        return auth;
    }

    public boolean isPersist() {
        return persist;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryIndex() {
        return retryIndex;
    }

    /**
     * True once the token was refreshed for this request, so a second 401 is a failure, not a loop.
     */
    public boolean isTokenRefreshed() {
        return tokenRefreshed;
    }

    public void setTokenRefreshed(boolean tokenRefreshed) {
        this.tokenRefreshed = tokenRefreshed;
    }

    public BaseObserver getInternalObserver() {
        return internalObserver;
    }

    public void setInternalObserver(BaseObserver internalObserver) {
        this.internalObserver = internalObserver;
    }

    public BaseObserver getExternalObserver() {
        return externalObserver;
    }

    public void setExternalObserver(BaseObserver externalObserver) {
        this.externalObserver = externalObserver;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (auth) {
            String token = TokenManager.getsInstance(mContext).getAccessToken();
            if (token != null && !token.isEmpty()) {
                headers.put("Authorization", "Bearer " + token);
            }
        }
        return headers;
    }

    /**
     * Bodies go as JSON, so there are no form params; null lets Volley use its default.
     */
    public Map<String, String> getParam() {
        return null;
    }

    @Override
    public String toString() {
        return "CommonRequest{id=" + id + ", apiIndex=" + apiIndex + ", method=" + requestType + ", url=" + url
                + ", body=" + jsonData + ", auth=" + auth + ", persist=" + persist + ", priority=" + priority
                + ", retryIndex=" + retryIndex + "}";
    }
}
