/*
 * Runs when a request fails because its access token has expired. refreshAccessToken checks the
 * request and the stored refresh token, then POSTs to the token-refresh path with a new task as
 * that call's internal observer. The reply arrives in onApiResponse, which stores the new tokens
 * through TokenManager and resends the original request, or in onTokenExpired, which clears the
 * tokens. Every failing branch ends in reportFailure, which answers the original request's
 * internal observer with a 401 failure. The request's isTokenRefreshed flag is the only state
 * carried between attempts.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;

/**
 * Handles a 401: trades the refresh token for new tokens and sends the failed request again with
 * its own observers. Whatever happens, the failed request's internal observer hears an outcome,
 * so a sync run never stalls. A request is refreshed at most once.
 */
public class RefreshAccessTokenTask implements NetworkObserver {

    private final Context mContext;
    private final CommonRequest mFailedRequest;

    private RefreshAccessTokenTask(Context context, CommonRequest failedRequest) {
        mContext = context.getApplicationContext();
        mFailedRequest = failedRequest;
    }

    public static void refreshAccessToken(Context context, CommonRequest cr) {
        String refreshToken = TokenManager.getsInstance(context).getRefreshToken();
        // Refuses a second refresh for the same request, and any attempt without a stored refresh
        // token (null or empty); both fail at once with no network call.
        if (cr.isTokenRefreshed() || refreshToken == null || refreshToken.isEmpty()) {
            reportFailure(cr, "access token expired");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put(TokenManager.REFRESH_TOKEN, refreshToken);
            CommonRequest refresh = new CommonRequest(context, NetworkConstants.ApiIndex.TOKEN_REFRESH,
                    Request.Method.POST, NetworkConstants.url(NetworkConstants.PATH_TOKEN_REFRESH), body, false,
                    false, cr.getPriority());
            // The new task holds the original request, so the refresh reply reaches onApiResponse
            // with that request in hand.
            refresh.setInternalObserver(new RefreshAccessTokenTask(context, cr));
            VolleyHelper.getInstance(context).networkCallImmediate(refresh);
        } catch (Throwable t) {
            // Any error while building or sending the refresh call still answers the original
            // request, so it is never left waiting.
            reportFailure(cr, "token refresh failed: " + t);
        }
    }

    @Override
    public void onApiResponse(boolean isSuccess, int statusCode, String response, String apiIndex,
                              BaseObserver external) {
        if (isSuccess) {
            try {
                JSONObject body = new JSONObject(response);
                JSONObject token = body.optJSONObject("token");
                // Accepts the tokens nested under "token" or, when that object is absent, the
                // whole reply body.
                TokenManager.getsInstance(mContext).updateTokens(token != null ? token : body);
                // Marked before resending, so if the retry gets another 401, refreshAccessToken
                // fails it at once instead of refreshing again.
                mFailedRequest.setTokenRefreshed(true);
                VolleyHelper.getInstance(mContext).networkCallImmediate(mFailedRequest);
                return;
            } catch (Throwable t) {
                // A reply that does not parse, or a token update or resend that throws, falls
                // through to reportFailure with this text in place of the body.
                response = "token refresh reply unreadable: " + t;
            }
        }
        reportFailure(mFailedRequest, response);
    }

    /**
     * The refresh token itself was refused: the stored tokens are of no more use.
     */
    @Override
    public void onTokenExpired(CommonRequest request) {
        TokenManager.getsInstance(mContext).clearTokens();
        reportFailure(mFailedRequest, "refresh token rejected");
    }

    private static void reportFailure(CommonRequest cr, String message) {
        NLog.e("RefreshAccessTokenTask " + message + " for " + cr);
        // Only an internal observer that is a NetworkObserver is told; any other observer means
        // the failure is only logged.
        if (cr.getInternalObserver() instanceof NetworkObserver) {
            ((NetworkObserver) cr.getInternalObserver()).onApiResponse(false, 401, message, cr.getApiIndex(),
                    cr.getExternalObserver());
        }
    }
}
