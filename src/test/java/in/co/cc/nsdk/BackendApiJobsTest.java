/*
 * Runs each backend API through the NAZARASDK facade against a local BackendServer. Each test
 * checks both the reply its observer gets and what the server recorded: request bodies, hit counts
 * per path and received events. Replies arrive asynchronously, so tests poll with TestSdk.await
 * for up to 10 seconds, and a Reply keeps whatever one callback delivered. Most tests first call
 * startInited, because the later APIs depend on the successful init. setUp fixes the device id and
 * request timeout; tearDown stops the server, closes the database and clears statics.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.TestSdk.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.treasuredata.android.TreasureData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.stubserver.BackendServer;
import in.co.cc.nsdk.utils.AppConfigUtil;

/** The backend API jobs, as a game calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiJobsTest {

    /**
     * A new server comes from TestSdk.server for each test and is stopped in tearDown.
     */
    private BackendServer server;

    /** Observer of every API: keeps the one reply. */
    static class Reply implements InitApiObserver, UserProfileObserver, UpdateUserProfileObserver,
            AppAttributeObserver, UpdateAppObserver, DeleteAppObserver, InstallReferrerObserver {
        /**
         * volatile because the observer may be called on another thread while the test thread
         * polls these fields. success stays null until a reply arrives.
         */
        volatile Boolean success;
        volatile String body;

        /**
         * Every observer interface funnels into set, so one Reply serves any API. A later reply
         * overwrites an earlier one.
         */
        private void set(boolean s, String b) {
            success = s;
            body = b;
        }

        public void onInitApi(boolean s, String b) { set(s, b); }
        public void onUserProfile(boolean s, String b) { set(s, b); }
        public void onUpdateUserProfile(boolean s, String b) { set(s, b); }
        public void onAppAttributes(boolean s, String b) { set(s, b); }
        public void onUpdateApp(boolean s, String b) { set(s, b); }
        public void onDeleteApp(boolean s, String b) { set(s, b); }
        public void onInstallReferrerSend(boolean s, String b) { set(s, b); }

        /** Waits for the reply, which must be a success, and returns its body. */
        JSONObject ok() throws Exception {
            // Fails on timeout and on a failed reply, putting the body in the message. The body is
            // then parsed as JSON, so a success body that is not JSON also fails.
            assertTrue("no reply", TestSdk.await(() -> success != null, 10000));
            assertTrue("failed: " + body, success);
            return new JSONObject(body);
        }
    }

    /** A started SDK that has run the init API. */
    static JSONObject startInited() throws Exception {
        // Returns the parsed init reply. The params map game=chess is sent in the init body's
        // params block.
        TestSdk.start(map("game", "chess"));
        Reply init = new Reply();
        NAZARASDK.Api.apiInit(init);
        return init.ok();
    }

    @Before
    public void setUp() {
        // A fixed device id lets apiInitStoresTokensIdsConfigAndEnablesPush find "android-1" in
        // the device block sent to the server.
        TestSdk.setDeviceId("android-1");
        server = TestSdk.server();
        // The method name keeps its spelling. 5000 ms bounds each request well inside the 10 s
        // waits, and tearDown restores the earlier timeout.
        NAZARASDK.Util.setReuqestTimeout(5000);
    }

    @After
    public void tearDown() {
        server.stop();
        // The SQLite helper is a singleton on the application, so it is closed here to keep one
        // test's database handle out of the next test.
        MySQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        TestSdk.restoreRequestTimeout();
        // lTypes and TreasureData's shared instance are static and would otherwise carry over to
        // the next test.
        AppConfigUtil.lTypes = null;
        TestSdk.setStatic(TreasureData.class, "shared", null);
    }

    @Test
    public void apiInitStoresTokensIdsConfigAndEnablesPush() throws Exception {
        // The config is set before start, so init's reply carries leaderboard "top", later read
        // back as id "lb1".
        server.setAppConfig("{\"leaderboard\":[{\"name\":\"top\",\"id\":\"lb1\",\"title\":\"Top\"}]}");
        TestSdk.start(map("game", "chess"));
        // Treasure Data is enabled so the init reply gets logged to table "initapiobserver", which
        // is checked at the end.
        TestSdk.enableTreasureData();
        assertFalse(NAZARASDK.Util.isApiInited());

        Reply init = new Reply();
        NAZARASDK.Api.apiInit(init);
        JSONObject body = init.ok();

        JSONObject sent = server.lastBody("init");
        assertEquals("chess", sent.getJSONObject("params").getString("game"));
        assertEquals("android-1", sent.getJSONObject("device").getString("device_id"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                sent.getJSONObject("app").getString("package_name"));
        assertTrue(NAZARASDK.Util.isApiInited());
        // getUserId returns the app_id from the init reply, and getNazaraId returns the user's
        // nazara_id.
        assertEquals(body.getJSONObject("app").getString("app_id"), NAZARASDK.Util.getUserId());
        assertEquals(body.getJSONObject("user").getString("nazara_id"), NAZARASDK.User.getNazaraId());
        assertEquals("lb1", NAZARASDK.AppConfig.getLeaderboradID("top"));
        assertTrue(NAZARASDK.AppConfig.getAppConfigString().contains("lb1"));
        // enableNotification switched push on at the server and remembered it.
        assertTrue(TestSdk.await(() -> SPManager.getInstance(null).getEnabledNotification(), 10000));
        assertEquals(1, server.hits("push/enable"));
        // The logged api_init value must be the exact body the observer received.
        List<Map<String, Object>> logged = TestSdk.tdRows("initapiobserver");
        assertEquals(init.body, logged.get(0).get("api_init"));
    }

    @Test
    public void apiInitFailureReachesObserver() {
        // Only the next init answers 500. The observer then hears false, init stays off and push
        // is never enabled.
        server.failNext("init", 500);
        TestSdk.start(map());
        Reply init = new Reply();
        NAZARASDK.Api.apiInit(init);
        assertTrue(TestSdk.await(() -> init.success != null, 10000));
        assertFalse(init.success);
        assertFalse(NAZARASDK.Util.isApiInited());
        assertEquals(0, server.hits("push/enable"));
    }

    @Test
    public void apiCreateSendsProfileAndSetsFlag() throws Exception {
        startInited();
        // A profile field set locally before apiCreate shows up in the user the server returns,
        // and isApiCreateUserCall records that the call was made.
        NAZARASDK.User.updateFirstName("Ana");
        Reply create = new Reply();
        NAZARASDK.Api.apiCreate(create);
        JSONObject body = create.ok();
        assertEquals("Ana", body.getJSONObject("user").getString("first_name"));
        assertTrue(SPManager.getInstance(null).isApiCreateUserCall());
    }

    @Test
    public void userProfileRoundTrip() throws Exception {
        startInited();
        NAZARASDK.User.updateEmail("ana@example.com");
        NAZARASDK.User.updateCity("Pune");
        Reply update = new Reply();
        NAZARASDK.Api.updateUserDetails(update);
        update.ok();
        Reply get = new Reply();
        NAZARASDK.Api.getUserProfile(get);
        JSONObject user = get.ok().getJSONObject("user");
        assertEquals("ana@example.com", user.getString("email"));
        assertEquals("Pune", user.getString("city"));
    }

    @Test
    public void appAttributesWithAndWithoutObserver() throws Exception {
        startInited();
        NAZARASDK.App.updateAdditionalParams(map("skin", "red"));
        Reply update = new Reply();
        NAZARASDK.Api.updateAppAttributes(update);
        update.ok();
        Reply get = new Reply();
        NAZARASDK.Api.getAppAttributes(get);
        assertEquals("red", get.ok().getJSONObject("app").getJSONObject("additional").getString("skin"));

        Reply delete = new Reply();
        NAZARASDK.Api.deleteAppAttributes(delete);
        // After the delete, the returned app object has no "additional" key at all.
        assertFalse(delete.ok().getJSONObject("app").has("additional"));

        // Without an observer the calls go through the persisted queue.
        NAZARASDK.App.updateAdditionalParams(map("skin", "blue"));
        // The cast picks the UpdateAppObserver overload for a null argument. The waits for 3 "app"
        // hits and 2 "app/delete" hits count the calls above plus the queued one.
        NAZARASDK.Api.updateAppAttributes((UpdateAppObserver) null);
        assertTrue(TestSdk.await(() -> server.hits("app") == 3, 10000));
        Reply again = new Reply();
        NAZARASDK.Api.getAppAttributes(again);
        assertEquals("blue", again.ok().getJSONObject("app").getJSONObject("additional").getString("skin"));
        NAZARASDK.Api.deleteAppAttributes((DeleteAppObserver) null);
        assertTrue(TestSdk.await(() -> server.hits("app/delete") == 2, 10000));
    }

    @Test
    public void persistedRequestsGoInPriorityOrderFailuresStayAnd401Refreshes() throws Exception {
        startInited();
        // Queued before the sync's first step runs on the main looper, so it picks by priority.
        NAZARASDK.Persist.Event.event(event("low"), 1);
        NAZARASDK.Persist.Event.event(event("high"), 9);
        NAZARASDK.Event.event(event("default"));
        NAZARASDK.Persist.updateUserDetails(7);
        assertTrue(TestSdk.await(() -> server.events().size() == 3, 10000));
        assertEquals(Arrays.asList("high", "default", "low"), eventNames());
        assertEquals(1, server.hits("user"));

        // A failing request stays queued and goes with the next sync.
        server.failNext("event", 500);
        NAZARASDK.Event.event(event("retried"));
        assertTrue(TestSdk.await(() -> server.hits("event") == 4, 10000));
        // The condition never holds; this only waits 200 ms so a wrongly recorded event would have
        // time to appear.
        TestSdk.await(() -> false, 200);
        assertEquals(3, server.events().size());

        // A 401 refreshes the token and resends; the sync then runs again for the next request.
        server.expireAccessTokens();
        NAZARASDK.Persist.deleteAppAttributes(5);
        assertTrue(TestSdk.await(() -> server.hits("token/refresh") == 1, 10000));
        assertTrue(TestSdk.await(() -> server.events().size() == 4, 10000));
        assertEquals("retried", eventNames().get(3));
        NAZARASDK.Event.event(event("after"));
        assertTrue(TestSdk.await(() -> server.events().size() == 5, 10000));
    }

    @Test
    public void eventBuilderJsonIsWhatEventSends() throws Exception {
        startInited();
        // build fills event_time, and event must send that same time rather than a new one.
        JSONObject json = NAZARASDK.Event.getEventBuilder().setName("level_up")
                .addParam("level", 3).addParam("mode", "hard").build();
        NAZARASDK.Event.event(json);
        assertTrue(TestSdk.await(() -> server.events().size() == 1, 10000));
        JSONObject got = server.events().get(0);
        assertEquals("level_up", got.getString("event_name"));
        assertEquals(json.getLong("event_time"), got.getLong("event_time"));
        assertEquals(3, got.getJSONObject("params").getInt("level"));
        assertEquals("hard", got.getJSONObject("params").getString("mode"));
    }

    @Test
    public void installReferrerReachesServer() throws Exception {
        startInited();
        Reply reply = new Reply();
        // The map reaches the server as sent: the reply echoes utm_source under "received", and
        // the stored body keeps app_name.
        NAZARASDK.Api.sendInstallReferrer(map("utm_source", "ads", "app_name", "INSTALL_REFERRER"), reply);
        assertEquals("ads", reply.ok().getJSONObject("received").getString("utm_source"));
        assertEquals("INSTALL_REFERRER", server.lastBody("install_referrer").getString("app_name"));
    }

    @Test
    public void pushEnableAndDisableOnServer() throws Exception {
        startInited();
        TestSdk.await(() -> server.hits("push/enable") == 1, 10000); // the init's own enable
        // An array lets the lambda write its results: index 0 is success, index 1 is enabled.
        Boolean[] toggled = new Boolean[2];
        NAZARASDK.FirebaseNSDK.enable((success, enabled, error) -> {
            toggled[0] = success;
            toggled[1] = enabled;
        });
        assertTrue(TestSdk.await(() -> toggled[0] != null, 10000));
        assertTrue(toggled[0] && toggled[1]);
        assertTrue(pushEnabledOnServer());

        // disable takes no callback, so the test waits for the server's push/disable hit instead.
        NAZARASDK.FirebaseNSDK.disable();
        assertTrue(TestSdk.await(() -> server.hits("push/disable") == 1, 10000));
        assertFalse(pushEnabledOnServer());
    }

    /**
     * Reads push_enabled from the user profile the server returns, so the toggle is checked at the
     * server rather than locally.
     */
    private boolean pushEnabledOnServer() throws Exception {
        Reply get = new Reply();
        NAZARASDK.Api.getUserProfile(get);
        return get.ok().getJSONObject("user").getBoolean("push_enabled");
    }

    /**
     * Builds an event that has only a name; eventNames reads event_name back in the order the
     * server received the events.
     */
    private static JSONObject event(String name) {
        return NAZARASDK.Event.getEventBuilder().setName(name).build();
    }

    private List<String> eventNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject e : server.events()) {
            names.add(e.getString("event_name"));
        }
        return names;
    }
}
