/*
 * The constructor does all the work. It reads the add URL from the stored app config and builds a
 * form-encoded POST whose fields come from the Purchase and whose headers carry the app secret key
 * from CheckUserSubscription. It then queues the request. The callback runs synchronously inside
 * the constructor when the URL, activity, purchase or queue is missing; otherwise it runs later
 * from one of the Volley listeners.
 */
package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.subscription.util.Purchase;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Records a store purchase with the backend: constructing it posts the purchase to the
 * subscription add URL (config "subscription.add_url") and hands the server's message to the
 * callback ("Added Successfully!", "Duplicate Subscription", or any error text; never null).
 */
public class AddUserDetailsSubscription {

    private static final String TAG = "AddUserDetailsSubs";

    public interface UserDetailsSubscriptionCallback {
        void onResponse(String response);
    }

    public AddUserDetailsSubscription(Activity activity, final Purchase purchase, final UserDetailsSubscriptionCallback callback) {
        String url = getAddUrl();
        if (url == null || activity == null || purchase == null) {
            callback.onResponse("Subscription add is not configured");
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A JSON reply yields its "message", so {"message":"Duplicate
                            // Subscription"} gives that text; JSON without a message, or a body
                            // that is not JSON, gives the raw body.
                            callback.onResponse(new JSONObject(response).optString("message", response));
                        } catch (Exception e) {
                            callback.onResponse(String.valueOf(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Error adding subscription: " + error);
                        // Passes Volley's message, or the error's string form when there is no
                        // message.
                        callback.onResponse(error.getMessage() != null ? error.getMessage() : String.valueOf(error));
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A missing secret is sent as an empty header value instead of leaving the header
                // out.
                headers.put("x-nazara-app-secret-key", valueOf(CheckUserSubscription.getInstance().app_secret));
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Every text field goes through valueOf, so unknown values are sent as empty
                // strings; purchase_time and auto_renewing are sent in decimal and "true"/"false"
                // form.
                params.put("device_id", valueOf(NAZARASDK.Util.getUserId()));
                params.put("email_id", valueOf(purchase.getmEmailId()));
                params.put("subscription_id", valueOf(purchase.getSku()));
                params.put("order_id", valueOf(purchase.getOrderId()));
                params.put("purchase_token", valueOf(purchase.getToken()));
                params.put("package_name", valueOf(purchase.getPackageName()));
                params.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
                params.put("auto_renewing", String.valueOf(purchase.isAutoRenewing()));
                params.put("developer_payload", valueOf(purchase.getDeveloperPayload()));
                return params;
            }
        };
        // A 15 s timeout with 3 retries means one add can take up to four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1.0f));
        request.setTag(TAG);
        RequestQueue queue = VolleyHelper.getInstance(activity).getVolleyRequestQueue();
        // Checked after the request is built; a null queue is reported through the callback
        // instead of throwing.
        if (queue == null) {
            callback.onResponse("No request queue for the subscription add");
            return;
        }
        queue.add(request);
    }

    /** The add URL from the stored app config's "subscription" section, or null. */
    private static String getAddUrl() {
        try {
            // Any exception while reading the config is logged and counts as no URL, and an empty
            // add_url counts the same.
            SDKAppConfig.Subscription subscription = NAZARASDK.AppConfig.getAppConfig().subscription;
            return subscription == null || TextUtils.isEmpty(subscription.add_url) ? null : subscription.add_url;
        } catch (Exception e) {
            Log.e(TAG, "No subscription add_url in the app config: " + e);
            return null;
        }
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
