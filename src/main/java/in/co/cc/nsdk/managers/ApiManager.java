/*
 * Each public API method picks an ApiIndex, HTTP method, path and auth flag and passes them to
 * send. For most APIs, send builds the JSON body from the device, app, user and preference
 * managers; install referrer and event supply their own. It then wraps the request in a
 * CommonRequest and hands it to VolleyHelper. The manager registers itself as each request's
 * internal observer, so replies reach onApiResponse, which stores tokens, ids and app config
 * before it calls back the caller's observer chosen by ApiIndex. The singleton keeps only the
 * application context; all other state lives in the managers it reads and writes.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.FirebaseAnalyticsManager;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.constants.NetworkConstants.ApiIndex;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.sync.RefreshAccessTokenTask;
import in.co.cc.nsdk.utils.AppConfigUtil;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

/**
 * Builds the backend API requests and is the internal observer of the immediate ones: it applies
 * what the server sent (tokens, ids, app config) and then tells the caller's observer. Persisted
 * requests are stored and sent by SyncTask, and report to no one.
 */
public class ApiManager implements NetworkObserver {

    private static ApiManager sInstance;
    private final Context mContext;

    private ApiManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is used, reduced to the application context so no activity
     * is held.
     */
    public static synchronized ApiManager getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Init is the only request sent with auth false; every other API asks for an authenticated
     * call.
     */
    public void apiInit(InitApiObserver observer, boolean persist, int priority) {
        send(ApiIndex.INIT, Request.Method.POST, NetworkConstants.PATH_INIT, false, observer, persist, priority);
    }

    /**
     * @param unused kept for the callers; it carries no meaning
     */
    public void apiCreate(InitApiObserver observer, boolean persist, int priority, boolean unused) {
        send(ApiIndex.CREATE, Request.Method.POST, NetworkConstants.PATH_CREATE, true, observer, persist, priority);
    }

    public void getUserProfile(UserProfileObserver observer, boolean persist, int priority) {
        send(ApiIndex.GET_USER, Request.Method.GET, NetworkConstants.PATH_USER, true, observer, persist, priority);
    }

    /**
     * @param unused kept for the callers; it carries no meaning
     */
    public void updateUserProfile(UpdateUserProfileObserver observer, boolean persist, int priority, boolean unused) {
        send(ApiIndex.UPDATE_USER, Request.Method.PUT, NetworkConstants.PATH_USER, true, observer, persist, priority);
    }

    public void getAppAttributes(AppAttributeObserver observer, boolean persist, int priority) {
        send(ApiIndex.GET_APP, Request.Method.GET, NetworkConstants.PATH_APP, true, observer, persist, priority);
    }

    public void updateAppAttributes(UpdateAppObserver observer, boolean persist, int priority) {
        send(ApiIndex.UPDATE_APP, Request.Method.PUT, NetworkConstants.PATH_APP, true, observer, persist, priority);
    }

    /**
     * Sent as POST: Volley drops the body of a DELETE.
     */
    public void deleteAppAttributes(DeleteAppObserver observer, boolean persist, int priority) {
        send(ApiIndex.DELETE_APP, Request.Method.POST, NetworkConstants.PATH_APP_DELETE, true, observer, persist,
                priority);
    }

    public void sendInstallReferrer(HashMap<String, String> params, InstallReferrerObserver observer, boolean persist,
                                    int priority) {
        // A null map becomes an empty JSON object, so the request still carries a body.
        JSONObject body = new JSONObject(params == null ? new HashMap<String, String>() : params);
        send(ApiIndex.INSTALL_REFERRER, Request.Method.POST, NetworkConstants.PATH_INSTALL_REFERRER, body, true,
                observer, persist, priority);
    }

    /**
     * The caller's JSON is sent as it is, and nothing in onApiResponse calls an observer back for
     * this index.
     */
    public void event(JSONObject eventJson, BaseObserver observer, boolean persist, int priority) {
        send(ApiIndex.EVENT, Request.Method.POST, NetworkConstants.PATH_EVENT, eventJson, true, observer, persist,
                priority);
    }

    public void enablePush(NotificationToggleListener listener, boolean persist, int priority) {
        send(ApiIndex.PUSH_ENABLE, Request.Method.POST, NetworkConstants.PATH_PUSH_ENABLE, true, listener, persist,
                priority);
    }

    public void disablePush(NotificationToggleListener listener, boolean persist, int priority) {
        send(ApiIndex.PUSH_DISABLE, Request.Method.POST, NetworkConstants.PATH_PUSH_DISABLE, true, listener, persist,
                priority);
    }

    /**
     * True or false comes straight from TokenManager; nothing is sent or refreshed here.
     */
    public boolean validateAccessToken() {
        return TokenManager.getsInstance(mContext).isAccessTokenValid();
    }

    private void send(String apiIndex, int method, String path, boolean auth, BaseObserver observer, boolean persist,
                      int priority) {
        try {
            // If a body field fails to serialize, no request is sent; the failure goes through
            // onApiResponse with status 0, so the caller's observer still gets a false result and
            // nothing is stored.
            send(apiIndex, method, path, buildBody(apiIndex), auth, observer, persist, priority);
        } catch (JSONException e) {
            onApiResponse(false, 0, "Unable to build request: " + e, apiIndex, observer);
        }
    }

    private void send(String apiIndex, int method, String path, JSONObject body, boolean auth, BaseObserver observer,
                      boolean persist, int priority) {
        // The body may be null, as for GET_USER and GET_APP, or for an event sent with null JSON.
        CommonRequest cr = new CommonRequest(mContext, apiIndex, method, NetworkConstants.url(path), body, auth,
                persist, priority);
        // Both observers go on the request, so a reply reaches this class first and then the
        // caller through onApiResponse.
        cr.setInternalObserver(this);
        cr.setExternalObserver(observer);
        VolleyHelper.getInstance(mContext).networkCall(cr);
    }

    /**
     * The body for each API; GET requests have none.
     */
    private JSONObject buildBody(String apiIndex) throws JSONException {
        // Of the indices that reach this switch, only GET_USER and GET_APP fall to the default;
        // install referrer and event bring their own body through the other send.
        switch (apiIndex) {
            case ApiIndex.INIT:
            case ApiIndex.CREATE:
                JSONObject body = new JSONObject();
                body.put("params", new JSONObject(PreferenceUtils.getParams(mContext)));
                body.put("device", deviceJson());
                body.put("app", appJson());
                // Create sends the same body as init plus the user block.
                if (ApiIndex.CREATE.equals(apiIndex)) {
                    body.put("user", userJson());
                }
                // JSONObject.put with a null value drops the key, so a missing token leaves
                // fcm_token out instead of sending null.
                body.put("fcm_token", FirebaseManager.getFirebaseInstanceId(mContext));
                return body;
            case ApiIndex.UPDATE_USER:
                return userJson();
            case ApiIndex.UPDATE_APP:
                return appJson();
            case ApiIndex.DELETE_APP:
                return new JSONObject().put("package_name", mContext.getPackageName());
            case ApiIndex.PUSH_ENABLE:
            case ApiIndex.PUSH_DISABLE:
                return new JSONObject().put("fcm_token", FirebaseManager.getFirebaseInstanceId(mContext));
            default:
                return null;
        }
    }

    private JSONObject deviceJson() throws JSONException {
        DeviceManager d = DeviceManager.getsInstance(mContext);
        // The same null rule applies to every field here, so a device value that is unavailable is
        // left out of the device block.
        return new JSONObject()
                .put("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID))
                .put("model", d.getModel()).put("manufacturer", d.getManufacturer()).put("os", d.getOs())
                .put("mcc", d.getMcc()).put("mnc", d.getMnc()).put("imei", d.getIMEI()).put("imsi", d.getIMSI())
                .put("advertising_id", d.getAdvertisingId())
                .put("additional", wrap(d.getAdditionalAttributes()));
    }

    private JSONObject appJson() throws JSONException {
        AppManager a = AppManager.getsInstance(mContext);
        return new JSONObject().put("package_name", mContext.getPackageName()).put("app_name", a.getAppName())
                .put("app_version", a.getAppVersion())
                .put("additional", wrap(a.getAdditionalAttributes()));
    }

    private JSONObject userJson() throws JSONException {
        UserManager u = UserManager.getsInstance(mContext);
        return new JSONObject().put("nazara_id", u.getNazaraId()).put("first_name", u.getFirstName())
                .put("last_name", u.getLastName()).put("email", u.getEmail()).put("age", u.getAge())
                .put("gender", u.getGender()).put("city", u.getCity()).put("address", u.getAddress())
                .put("phone", u.getPhone()).put("profile_pic", u.getProfilePic())
                .put("game_interests", u.getGameInterests())
                .put("additional", wrap(u.getAdditionalAttributes()));
    }

    /**
     * A map or JSON as JSON; null stays null, so put() leaves the key out.
     */
    private static Object wrap(Object value) {
        return value == null ? null : JSONObject.wrap(value);
    }

    @Override
    public void onApiResponse(boolean isSuccess, int statusCode, String response, String apiIndex,
                              BaseObserver external) {
        NLog.d("ApiManager " + apiIndex + " success: " + isSuccess + " status: " + statusCode);
        // Stored values are applied before the caller is called back, so the observer already sees
        // the new tokens, ids and config; a failed reply changes nothing stored.
        if (isSuccess) {
            applyResponse(apiIndex, response);
        }
        // A callback is made only when the observer's type matches the index; a null or mismatched
        // observer, or an index such as EVENT or TOKEN_REFRESH, gets none.
        switch (apiIndex) {
            case ApiIndex.INIT:
            case ApiIndex.CREATE:
                if (external instanceof InitApiObserver)
                    ((InitApiObserver) external).onInitApi(isSuccess, response);
                break;
            case ApiIndex.GET_USER:
                if (external instanceof UserProfileObserver)
                    ((UserProfileObserver) external).onUserProfile(isSuccess, response);
                break;
            case ApiIndex.UPDATE_USER:
                if (external instanceof UpdateUserProfileObserver)
                    ((UpdateUserProfileObserver) external).onUpdateUserProfile(isSuccess, response);
                break;
            case ApiIndex.GET_APP:
                if (external instanceof AppAttributeObserver)
                    ((AppAttributeObserver) external).onAppAttributes(isSuccess, response);
                break;
            case ApiIndex.UPDATE_APP:
                if (external instanceof UpdateAppObserver)
                    ((UpdateAppObserver) external).onUpdateApp(isSuccess, response);
                break;
            case ApiIndex.DELETE_APP:
                if (external instanceof DeleteAppObserver)
                    ((DeleteAppObserver) external).onDeleteApp(isSuccess, response);
                break;
            case ApiIndex.INSTALL_REFERRER:
                if (external instanceof InstallReferrerObserver)
                    ((InstallReferrerObserver) external).onInstallReferrerSend(isSuccess, response);
                break;
            case ApiIndex.PUSH_ENABLE:
            case ApiIndex.PUSH_DISABLE:
                // The second argument is true for enable and false for disable; the error text is
                // passed only on failure, null on success.
                if (external instanceof NotificationToggleListener)
                    ((NotificationToggleListener) external).onNotificationToggle(isSuccess,
                            ApiIndex.PUSH_ENABLE.equals(apiIndex), isSuccess ? null : response);
                break;
            default:
                break;
        }
    }

    /**
     * A 401: RefreshAccessTokenTask sends the request again with new tokens and this observer, or
     * reports the failure here.
     */
    @Override
    public void onTokenExpired(CommonRequest request) {
        // The original request is handed over whole, so the retry keeps its index, body and both
        // observers.
        RefreshAccessTokenTask.refreshAccessToken(mContext, request);
    }

    /**
     * Stores what a successful reply carries. Each step has its own catch, so one failing step
     * neither stops the others nor the caller's observer.
     */
    private void applyResponse(String apiIndex, String response) {
        JSONObject body;
        try {
            // A reply that is not a JSON object stops every step below; the caller's observer is
            // still notified, because onApiResponse goes on after this returns.
            body = new JSONObject(response);
        } catch (Throwable t) {
            NLog.e("ApiManager unreadable reply " + t);
            return;
        }
        try {
            // The token object is handed to TokenManager as a whole; a reply without one leaves
            // the current tokens in place.
            JSONObject token = body.optJSONObject("token");
            if (token != null)
                TokenManager.getsInstance(mContext).updateTokens(token);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            saveIds(body);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // App config and the init analytics hooks run only for init, even when another reply
        // carries an app_config block.
        if (ApiIndex.INIT.equals(apiIndex)) {
            try {
                JSONObject appConfig = body.optJSONObject("app_config");
                if (appConfig != null) {
                    AppConfigUtil.updateAppConfig(mContext, appConfig.toString());
                    AppConfigUtil.reflectFromAppConfig(mContext, 0);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                // These two receive the raw reply string, not the parsed object.
                FirebaseAnalyticsManager.getInstance().enableNotification(response);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                NAZARASDK.Util.LogApiInitEvent(response);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (ApiIndex.CREATE.equals(apiIndex)) {
            // Only a successful create sets this flag; a failed one leaves it unchanged.
            SPManager.getInstance(mContext).setApiCreateUserCall(true);
        }
    }

    /**
     * The app id (which Util.getUserId prefers from then on), the nazara id and the profile times.
     */
    private void saveIds(JSONObject body) {
        JSONObject app = body.optJSONObject("app");
        // optString gives an empty string for a missing key, so a missing or empty app_id keeps
        // the stored id: {"app":{"app_id":""}} changes nothing.
        if (app != null && app.optString("app_id").length() > 0) {
            PreferenceUtils.saveAppId(mContext, app.optString("app_id"));
        }
        JSONObject user = body.optJSONObject("user");
        if (user != null) {
            UserManager u = UserManager.getsInstance(mContext);
            // The user fields follow the same rule: only non-empty values overwrite the stored
            // ones.
            if (user.optString("nazara_id").length() > 0)
                u.updateNazaraId(user.optString("nazara_id"));
            if (user.optString("created_on").length() > 0)
                u.updateCreatedOnTime(user.optString("created_on"));
            if (user.optString("updated_on").length() > 0)
                u.updateUpdatedOnTime(user.optString("updated_on"));
        }
    }
}
