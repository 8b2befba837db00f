/* Stand-in for the backend's subscription check and add endpoints, for the tests and the example
 * only. Both take a form POST with the header x-nazara-app-secret-key (missing -> "Failure") and
 * answer HTTP 200 with {"status","message"[,"data"]}:
 *   POST subscription/check  device_id -> "Success" with the device's recorded subscriptions in
 *                            data, else "Subscription not Found" with data null
 *   POST subscription/add    device_id, email_id, subscription_id, order_id, purchase_token,
 *                            package_name, purchase_time, auto_renewing, developer_payload ->
 *                            "Added Successfully!", or "Duplicate Subscription" when the device
 *                            already has that order id or token
 * State lives in memory and is cleared when a server installs the routes.
 */
package in.co.cc.nsdk.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SubscriptionRoutes {

    private static final String[] REQUIRED = {"device_id", "subscription_id", "order_id", "purchase_token"};
    private static final Map<String, List<Map<String, String>>> records = new HashMap<>();

    private SubscriptionRoutes() {
    }

    static void install(HttpServer server, BackendServer backend) {
        synchronized (SubscriptionRoutes.class) {
            records.clear();
        }
        server.createContext("/subscription/", SubscriptionRoutes::handle);
    }

    /** Records a subscription for the device as an add request would; returns the add message. */
    public static synchronized String addSubscription(String deviceId, String sku, String orderId, String token) {
        Map<String, String> form = new HashMap<>();
        form.put("device_id", deviceId);
        form.put("subscription_id", sku);
        form.put("order_id", orderId);
        form.put("purchase_token", token);
        return add(form);
    }

    /** Copies of the add forms recorded for the device, oldest first. */
    public static synchronized List<Map<String, String>> recorded(String deviceId) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : records.getOrDefault(deviceId, new ArrayList<>())) {
            copy.add(new HashMap<>(r));
        }
        return copy;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = BackendServer.parseForm(BackendServer.readBody(ex));
        String secret = ex.getRequestHeaders().getFirst("x-nazara-app-secret-key");
        JSONObject reply = new JSONObject();
        try {
            if (!path.equals("/subscription/check") && !path.equals("/subscription/add")) {
                BackendServer.reply(ex, 404, "{\"error\":\"unknown path\"}");
                return;
            }
            if (secret == null || secret.isEmpty()) {
                reply.put("status", "401").put("message", "Failure");
            } else if (path.endsWith("/check")) {
                JSONArray data = check(form.get("device_id"));
                reply.put("status", data == null ? "404" : "200")
                        .put("message", data == null ? "Subscription not Found" : "Success")
                        .put("data", data == null ? JSONObject.NULL : data);
            } else {
                String message;
                synchronized (SubscriptionRoutes.class) {
                    message = add(form);
                }
                reply.put("status", message.startsWith("Missing") ? "400" : "200").put("message", message);
            }
        } catch (JSONException e) {
            BackendServer.reply(ex, 500, "{\"error\":" + JSONObject.quote(e.toString()) + "}");
            return;
        }
        BackendServer.reply(ex, 200, reply.toString());
    }

    private static synchronized JSONArray check(String deviceId) throws JSONException {
        List<Map<String, String>> list = records.get(deviceId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONArray data = new JSONArray();
        for (Map<String, String> r : list) {
            data.put(new JSONObject()
                    .put("order_id", r.get("order_id"))
                    .put("package_name", r.getOrDefault("package_name", ""))
                    .put("subscription_id", r.get("subscription_id"))
                    .put("start_time_millis", parseLong(r.get("purchase_time")))
                    .put("payment_state", 1)
                    .put("developer_payload", r.getOrDefault("developer_payload", ""))
                    .put("token", r.get("purchase_token"))
                    .put("auto_renewing", Boolean.parseBoolean(r.get("auto_renewing"))));
        }
        return data;
    }

    private static String add(Map<String, String> form) {
        for (String field : REQUIRED) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) {
                return "Missing " + field;
            }
        }
        List<Map<String, String>> list = records.computeIfAbsent(form.get("device_id"), d -> new ArrayList<>());
        for (Map<String, String> r : list) {
            if (r.get("order_id").equals(form.get("order_id")) || r.get("purchase_token").equals(form.get("purchase_token"))) {
                return "Duplicate Subscription";
            }
        }
        list.add(new HashMap<>(form));
        return "Added Successfully!";
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
