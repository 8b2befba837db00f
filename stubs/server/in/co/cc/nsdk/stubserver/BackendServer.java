/* Stand-in for the SDK's backend servers (REST API, plus the subscription and rewards routes that
 * SubscriptionRoutes and RewardsRoutes install), for the tests and the example only. It keeps its
 * state in memory and answers from what it was sent.
 *
 * REST API (paths relative to baseUrl(); JSON bodies; every path but init and token/refresh needs
 * "Authorization: Bearer <access_token>", else 401):
 *   POST init            {params, device{device_id,..}, app{..}, fcm_token} -> {token{access_token,
 *                        refresh_token, expires_in, custom_token}, user{nazara_id, created_on,
 *                        updated_on}, app{app_id,..}, app_config (only when set)}
 *   POST create          {.., user{..}} -> {user, app}
 *   GET/PUT user         PUT merges the body into the profile -> {user}
 *   GET/PUT app          PUT merges the body into the app attributes -> {app}
 *   POST app/delete      clears the app attributes but app_id -> {app}
 *   POST install_referrer, POST event -> {received: body}
 *   POST push/enable|push/disable {fcm_token} -> {push_enabled, fcm_token}
 *   POST token/refresh   {refresh_token} -> {token{..}}, 401 for an unknown refresh token
 *
 * Helpers for the route classes: readBody(HttpExchange), parseForm(String), reply(HttpExchange,
 * int status, String json).
 */
package in.co.cc.nsdk.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final List<String> FIXED_KEYS = Arrays.asList("nazara_id", "app_id", "created_on");
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> userByDevice = new HashMap<>();
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, JSONObject> lastBodies = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Deque<Integer>> failures = new HashMap<>();
    private final Map<String, Long> delays = new HashMap<>();
    private String appConfig;
    private int counter;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        SubscriptionRoutes.install(server, this);
        RewardsRoutes.install(server, this);
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Config returned as app_config by later init calls; null stops sending it. */
    public synchronized void setAppConfig(String json) {
        appConfig = json;
    }

    /** Forgets every access token (refresh tokens stay), so the next authorised call gets 401. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /**
     * The next request to path (e.g. "user") answers status. Calls add up; Volley retries a 401
     * once, so a 401 meant to reach the SDK is queued twice.
     */
    public synchronized void failNext(String path, int status) {
        failures.computeIfAbsent(path, p -> new ArrayDeque<>()).add(status);
    }

    /** The next answer to path (e.g. "event") is held back for the given time, as on a slow network. */
    public synchronized void delayNext(String path, long millis) {
        delays.put(path, millis);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The last non-empty JSON body sent to path, null if none. */
    public synchronized JSONObject lastBody(String path) {
        return lastBodies.get(path);
    }

    /** How many requests reached path. */
    public synchronized int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String raw = readBody(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Object[] answer;
        try {
            answer = answer(ex.getRequestMethod(), path, auth, raw);
        } catch (JSONException e) {
            answer = new Object[]{400, error("bad json: " + e.getMessage())};
        }
        Long delay;
        synchronized (this) {
            delay = delays.remove(path);
        }
        if (delay != null) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int status = (Integer) answer[0];
        if (status == 401) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Bearer");
        }
        reply(ex, status, answer[1].toString());
    }

    private synchronized Object[] answer(String method, String path, String auth, String raw) throws JSONException {
        hits.merge(path, 1, Integer::sum);
        JSONObject body = raw.trim().isEmpty() ? new JSONObject() : new JSONObject(raw);
        if (body.length() > 0) {
            lastBodies.put(path, body);
        }
        Deque<Integer> forced = failures.get(path);
        if (forced != null && !forced.isEmpty()) {
            return new Object[]{forced.poll(), error("forced failure")};
        }
        String key = method + " " + path;
        if (key.equals("POST init")) {
            return ok(init(body));
        }
        if (key.equals("POST token/refresh")) {
            String nazaraId = refreshTokens.remove(body.optString("refresh_token"));
            return nazaraId == null ? new Object[]{401, error("unknown refresh token")}
                    : ok(new JSONObject().put("token", issueTokens(nazaraId)));
        }
        String nazaraId = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            nazaraId = accessTokens.get(auth.substring(7).trim());
        }
        if (nazaraId == null) {
            return new Object[]{401, error("unknown or expired access token")};
        }
        JSONObject user = users.get(nazaraId);
        JSONObject app = apps.get(nazaraId);
        switch (key) {
            case "POST create":
                merge(user, body.optJSONObject("user"));
                merge(app, body.optJSONObject("app"));
                return ok(new JSONObject().put("user", user).put("app", app));
            case "GET user":
                return ok(new JSONObject().put("user", user));
            case "PUT user":
                merge(user, body);
                return ok(new JSONObject().put("user", user));
            case "GET app":
                return ok(new JSONObject().put("app", app));
            case "PUT app":
                merge(app, body);
                return ok(new JSONObject().put("app", app));
            case "POST app/delete":
                JSONObject cleared = new JSONObject().put("app_id", app.getString("app_id"));
                apps.put(nazaraId, cleared);
                return ok(new JSONObject().put("app", cleared));
            case "POST event":
                events.add(body);
                return ok(new JSONObject().put("received", body));
            case "POST install_referrer":
                return ok(new JSONObject().put("received", body));
            case "POST push/enable":
            case "POST push/disable":
                user.put("push_enabled", path.equals("push/enable")).put("fcm_token", body.optString("fcm_token"));
                return ok(new JSONObject().put("push_enabled", user.get("push_enabled"))
                        .put("fcm_token", user.get("fcm_token")));
            default:
                return new Object[]{404, error("no route " + key)};
        }
    }

    /** Finds the user by device_id (a new one for an unknown or missing id) and starts a session. */
    private JSONObject init(JSONObject body) throws JSONException {
        JSONObject device = body.optJSONObject("device");
        String deviceId = device == null ? "" : device.optString("device_id");
        String nazaraId = deviceId.isEmpty() ? null : userByDevice.get(deviceId);
        if (nazaraId == null) {
            nazaraId = "nz" + (++counter);
            String now = Instant.now().toString();
            users.put(nazaraId, new JSONObject().put("nazara_id", nazaraId).put("created_on", now)
                    .put("updated_on", now));
            apps.put(nazaraId, new JSONObject().put("app_id", "app" + counter));
            if (!deviceId.isEmpty()) {
                userByDevice.put(deviceId, nazaraId);
            }
        }
        merge(apps.get(nazaraId), body.optJSONObject("app"));
        JSONObject reply = new JSONObject().put("token", issueTokens(nazaraId).put("custom_token", "ct-" + nazaraId))
                .put("user", users.get(nazaraId)).put("app", apps.get(nazaraId));
        if (appConfig != null) {
            reply.put("app_config", new JSONObject(appConfig));
        }
        return reply;
    }

    private JSONObject issueTokens(String nazaraId) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, nazaraId);
        refreshTokens.put(refresh, nazaraId);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", 3600);
    }

    /** Copies the sent fields over the record, except the ids and the creation time. */
    private static void merge(JSONObject target, JSONObject sent) throws JSONException {
        if (sent == null) {
            return;
        }
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!FIXED_KEYS.contains(k)) {
                target.put(k, sent.get(k));
            }
        }
        if (target.has("updated_on")) {
            target.put("updated_on", Instant.now().toString());
        }
    }

    private static Object[] ok(JSONObject json) {
        return new Object[]{200, json};
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    public static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
