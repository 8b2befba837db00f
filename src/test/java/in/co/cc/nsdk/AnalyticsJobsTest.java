/*
 * Drives the SDK's analytics, session and crash-reporting calls as a game would under Robolectric,
 * then reads the recorded lists and fields of FlurryAgent, FirebaseAnalytics, TreasureData and
 * Fabric to check what each service got. All of that state is static, so resetAnalyticsState runs
 * before and after every test. startAll starts the SDK and enables all three services with fixed
 * keys. The small helpers turn the recorded events into names or look one up, while TestSdk.tdRows
 * reads Treasure Data rows by table name.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.TestSdk.map;
import static in.co.cc.nsdk.TestSdk.tdRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.treasuredata.android.TreasureData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.analytics.FirebaseAnalyticsManager;
import in.co.cc.nsdk.analytics.NazaraAnalytics;
import in.co.cc.nsdk.managers.FirebaseManager;
import io.fabric.sdk.android.Fabric;

/** Analytics, sessions and crash reporting as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /**
     * Forgets what the analytics, Firebase and crash stand-ins and the SDK's Firebase statics hold
     * (TestSdk.reset, run last, forgets only the singletons and Treasure Data's instance); preferences
     * stay, as they do across a process restart.
     */
    public static void resetAnalyticsState() {
        // Clears the recorded Flurry events and keys, so index checks such as events.get(1) count
        // only this test's events.
        FlurryAgent.events.clear();
        FlurryAgent.apiKey = null;
        FlurryAgent.sessionKey = null;
        // The session id is written by field name through TestSdk.setStatic, as are the cached
        // Firebase instances, so the next test cannot get an object left by this one.
        TestSdk.setStatic(FlurryAgent.class, "sessionId", null);
        TestSdk.setStatic(FirebaseAnalytics.class, "instance", null);
        TestSdk.setStatic(FirebaseAuth.class, "instance", null);
        TreasureData.defaultApiKey = null;
        TreasureData.sessionActive = false;
        Fabric.kits.clear();
        // FirebaseManager and FirebaseAnalyticsManager keep their context, activity, listeners and
        // analytics objects in static fields. Each listed name is nulled, so a later
        // Analytics.enable starts from nothing.
        for (String field : new String[]{"mContext", "mFCMListener", "currentRefreshToken", "mFirebaseAnalytics",
                "firebaseUserId", "mAuthListener", "mAuth"}) {
            TestSdk.setStatic(FirebaseManager.class, field, null);
        }
        for (String field : new String[]{"mFirebaseAnalytics", "mContext", "mActivity"}) {
            TestSdk.setStatic(FirebaseAnalyticsManager.class, field, null);
        }
        // Crashlytics is switched back off because crashReportingStartsOnlyWhenEnabled expects
        // initCrashlytics to add no kit until enable(true) is called.
        NAZARASDK.Crashlytics.enable(false);
        NAZARASDK.mActivity = null;
        TestSdk.reset();
    }

    /** Starts the SDK and enables Flurry, Firebase and Treasure Data with their keys. */
    static void startAll(boolean nsdkEvents, boolean gameEvents) {
        // Starts with an empty params map. All three types get the same nsdkEvents and gameEvents
        // flags; the Firebase entry's key is "MyGame".
        TestSdk.start(map());
        ArrayList<AnalyticsType> types = new ArrayList<>();
        types.add(new AnalyticsType(AnalyticsType.FLURRY, "flurry-key", true, nsdkEvents, gameEvents));
        types.add(new AnalyticsType(AnalyticsType.FIREBASE, "MyGame", true, nsdkEvents, gameEvents));
        types.add(new AnalyticsType(AnalyticsType.TREASURE_DATA, "td-key", true, nsdkEvents, gameEvents));
        NAZARASDK.Analytics.enable(types);
    }

    /**
     * Names come back in recording order and cover every Flurry call since the last reset.
     */
    static List<String> flurryNames() {
        List<String> names = new ArrayList<>();
        for (FlurryAgent.Event event : FlurryAgent.events) {
            names.add(event.name);
        }
        return names;
    }

    /**
     * Returns an empty list instead of failing when no Firebase analytics object exists, so
     * callers can assert emptiness either way.
     */
    public static List<String> firebaseNames() {
        List<String> names = new ArrayList<>();
        FirebaseAnalytics analytics = NAZARASDK.FirebaseNSDK.getFirebaseAnalytics();
        if (analytics != null) {
            for (FirebaseAnalytics.Event event : analytics.events) {
                names.add(event.name);
            }
        }
        return names;
    }

    /**
     * Unlike firebaseNames, this needs Firebase analytics to exist. It returns the first event
     * with the name and throws an AssertionError naming any missing event.
     */
    static FirebaseAnalytics.Event firebaseEvent(String name) {
        for (FirebaseAnalytics.Event event : NAZARASDK.FirebaseNSDK.getFirebaseAnalytics().events) {
            if (event.name.equals(name)) {
                return event;
            }
        }
        throw new AssertionError("no Firebase event " + name);
    }

    /**
     * Resetting both before and after each test means every test starts clean and leaves nothing
     * behind.
     */
    @Before
    public void setUp() {
        resetAnalyticsState();
    }

    @After
    public void tearDown() {
        resetAnalyticsState();
    }

    @Test
    public void enableStartsEachServiceWithItsKeyAndDisableSilencesThem() {
        startAll(true, true);

        assertTrue(NAZARASDK.Analytics.isEnabled());
        assertSame(NazaraAnalytics.getInstance(), NAZARASDK.Analytics.getManager());
        // checkEnabled is asked with the plain string "Flurry" here and with AnalyticsType
        // constants below.
        assertTrue(NAZARASDK.Analytics.checkEnabled("Flurry"));
        assertTrue(NAZARASDK.Analytics.checkEnabled(AnalyticsType.FIREBASE));
        assertTrue(NAZARASDK.Analytics.checkEnabled(AnalyticsType.TREASURE_DATA));
        assertEquals("flurry-key", FlurryAgent.apiKey);
        assertEquals("td-key", TreasureData.defaultApiKey);
        assertNotNull(NAZARASDK.FirebaseNSDK.getFirebaseAnalytics());
        assertNotNull(NAZARASDK.FirebaseNSDK.getFirebaseAuth());

        // After disableAllAnalytics, none of the three logging paths may record anything. This is
        // checked through the Flurry list, the Firebase names and Treasure Data's buffer.
        NAZARASDK.Analytics.disableAllAnalytics();
        assertFalse(NAZARASDK.Analytics.isEnabled());
        assertFalse(NAZARASDK.Analytics.checkEnabled(AnalyticsType.FLURRY));
        NAZARASDK.Analytics.logEvent(map("a", "1"), "Level");
        NAZARASDK.Analytics.FlurryLogEvent("Shop");
        NAZARASDK.Analytics.TDLogEvent("Shop", map("a", "1"));
        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(firebaseNames().isEmpty());
        assertTrue(TreasureData.sharedInstance().buffered.isEmpty());
    }

    @Test
    public void eventsReachTheirServices() {
        startAll(true, true);

        // The game's event: every service, each through the manager method that has a body.
        NAZARASDK.Analytics.logEvent(map("level up", "3"), "LevelUp");
        // The key "level up" reaches Flurry and Treasure Data unchanged but becomes "level_up" in
        // the Firebase bundle. The Treasure Data table is the event name lowercased, so "LevelUp"
        // becomes "levelup".
        assertEquals("3", FlurryAgent.events.get(0).params.get("level up"));
        Bundle bundle = firebaseEvent("LevelUp").params;
        assertEquals("3", bundle.getString("level_up"));
        assertEquals("3", tdRows("levelup").get(0).get("level up"));

        // Flurry only.
        NAZARASDK.Analytics.FlurryLogEvent("Shop", map("item", "sword"));
        // Index 1 because LevelUp was Flurry's event 0. The later size of 2 confirms that
        // TDLogEvent added nothing to Flurry.
        assertEquals("sword", FlurryAgent.events.get(1).params.get("item"));
        assertFalse(firebaseNames().contains("Shop"));
        assertTrue(tdRows("shop").isEmpty());

        // Treasure Data under the lowercased table name, not Flurry.
        NAZARASDK.Analytics.TDLogEvent("Purchase", map("sku", "gems"), "Store_Events");
        assertEquals("gems", tdRows("store_events").get(0).get("sku"));
        assertEquals(2, FlurryAgent.events.size());

        // The SDK's own event arrives the same way.
        NAZARASDK.Util.LogApiInitEvent("{\"ok\":true}");
        // LogApiInitEvent stores the JSON text under "api_init" in table "initapiobserver" and
        // logs a Firebase event named "InitApiObserver".
        assertEquals("{\"ok\":true}", tdRows("initapiobserver").get(0).get("api_init"));
        assertTrue(firebaseNames().contains("InitApiObserver"));
    }

    @Test
    public void sessionsUploadAndFirstRun() {
        TestSdk.start(map());
        // Before Analytics.enable, checkIfFirstRun reports false. Once Treasure Data is enabled it
        // reports true until addFirstEventTD runs.
        assertFalse(NAZARASDK.Analytics.TreasureData.checkIfFirstRun());
        startAll(true, true);
        Activity activity = TestSdk.activity();

        // startSession opens a Flurry session keyed with the enabled Flurry key, plus a Treasure
        // Data session; stopSession closes both.
        NAZARASDK.Analytics.startSession(activity, "session-1");
        assertNotNull(FlurryAgent.getSessionId());
        assertEquals("flurry-key", FlurryAgent.sessionKey);
        assertTrue(TreasureData.sessionActive);
        NAZARASDK.Analytics.stopSession(activity);
        assertNull(FlurryAgent.getSessionId());
        assertFalse(TreasureData.sessionActive);

        NAZARASDK.Analytics.TreasureData.startSessionTD(activity);
        assertTrue(TreasureData.sessionActive);
        NAZARASDK.Analytics.TreasureData.endSessionTD(activity);
        assertFalse(TreasureData.sessionActive);

        NAZARASDK.Analytics.TDLogEvent("Tutorial");
        // uploadEventsTD empties the buffer into the uploaded map, keyed by the lowercased table,
        // here one row under "tutorial".
        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
        assertTrue(TreasureData.sharedInstance().buffered.isEmpty());
        assertEquals(1, TreasureData.sharedInstance().uploaded.get("tutorial").size());

        assertTrue(NAZARASDK.Analytics.TreasureData.checkIfFirstRun());
        Map<String, Object> first = new HashMap<>();
        first.put("source", "store");
        // addFirstEventTD clears the first-run flag and records only once. The second call with
        // the same name adds no row, leaving exactly one "first_launch" row.
        NAZARASDK.Analytics.TreasureData.addFirstEventTD("First_Launch", first);
        assertFalse(NAZARASDK.Analytics.TreasureData.checkIfFirstRun());
        NAZARASDK.Analytics.TreasureData.addFirstEventTD("First_Launch", first);
        assertEquals(1, tdRows("first_launch").size());
        assertEquals("store", tdRows("first_launch").get(0).get("source"));
    }

    @Test
    public void crashReportingStartsOnlyWhenEnabled() {
        TestSdk.start(map());
        Activity activity = TestSdk.activity();

        // Until enable(true), initCrashlytics registers no Fabric kit. Afterwards it registers
        // exactly one, a Crashlytics kit.
        NAZARASDK.Crashlytics.initCrashlytics(activity);
        assertTrue(Fabric.kits.isEmpty());

        NAZARASDK.Crashlytics.enable(true);
        NAZARASDK.Crashlytics.initCrashlytics(activity);
        assertEquals(1, Fabric.kits.size());
        assertTrue(Fabric.kits.get(0) instanceof com.crashlytics.android.Crashlytics);
    }
}
