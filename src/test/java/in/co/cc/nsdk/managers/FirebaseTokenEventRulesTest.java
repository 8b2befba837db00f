/*
 * Tests when the anonymous sign-in logs the FCM token event to Firebase Analytics. launch mimics a
 * new process by resetting static analytics state while stored preferences remain, enables
 * Firebase, optionally hands FcmManager a token, and signs in through askPermission. It returns
 * the logged events whose names end in "Fcm_token". Across launches a token is logged once, and a
 * token arriving after sign-in is stored, logged on the next launch and sent in the init body.
 */
package in.co.cc.nsdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import in.co.cc.nsdk.AnalyticsJobsTest;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.stubserver.BackendServer;

/** The FCM-token event of the anonymous sign-in: once per token, again when it changes. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTokenEventRulesTest {

    @Before
    public void setUp() {
        // Static analytics state outlives a test, so it is reset on both sides.
        AnalyticsJobsTest.resetAnalyticsState();
    }

    @After
    public void tearDown() {
        AnalyticsJobsTest.resetAnalyticsState();
    }

    /**
     * A new process (statics forgotten, preferences kept) that enables Firebase analytics, maybe
     * receives a token, and signs in; returns the token events it logged.
     */
    private static List<FirebaseAnalytics.Event> launch(String newToken) {
        AnalyticsJobsTest.resetAnalyticsState();
        TestSdk.start(new HashMap<String, String>());
        ArrayList<AnalyticsType> types = new ArrayList<>();
        // Firebase with every flag set, so the token event is not filtered out.
        types.add(new AnalyticsType(AnalyticsType.FIREBASE, "MyGame", true, true, true));
        NAZARASDK.Analytics.enable(types);
        if (newToken != null) {
            FcmManager.getInstance().onNewToken(newToken);
        }
        // askPermission performs the sign-in here; its callback is ignored, and the next line
        // checks that a Firebase user id exists afterwards.
        NAZARASDK.Util.askPermission(TestSdk.activity(), granted -> { });
        assertNotNull(NAZARASDK.FirebaseNSDK.getFirebaseUserId());
        List<FirebaseAnalytics.Event> tokenEvents = new ArrayList<>();
        for (FirebaseAnalytics.Event event : NAZARASDK.FirebaseNSDK.getFirebaseAnalytics().events) {
            // The suffix matches both "Update_Fcm_token" and "First_Launch_Event_Fcm_token".
            if (event.name.endsWith("Fcm_token")) {
                tokenEvents.add(event);
            }
        }
        return tokenEvents;
    }

    @Test
    public void eachTokenIsLoggedOnce() {
        // No token yet: signed in, nothing to log.
        assertEquals(0, launch(null).size());

        List<FirebaseAnalytics.Event> first = launch("token-one");
        assertEquals(1, first.size());
        assertEquals("Update_Fcm_token", first.get(0).name);

        // The stored token comes back as the current one on the next launch: not logged again.
        assertEquals(0, launch(null).size());

        List<FirebaseAnalytics.Event> changed = launch("token-two");
        assertEquals(1, changed.size());
        Bundle params = changed.get(0).params;
        // The token is split across two params; joining them gives it back, e.g. "token-two".
        assertEquals("token-two", params.getString("fcm_token_first") + params.getString("fcm_token_second"));
        assertEquals("token-two", NAZARASDK.FirebaseNSDK.getFCMTokenId());
        assertEquals(0, launch(null).size());
    }

    @Test
    public void aTokenHandedOverAfterSignInIsStoredLoggedOnceAndSentWithTheNextInit() throws Exception {
        assertEquals(0, launch(null).size());
        // Handed over after sign-in: it becomes the current id at once but is logged only on the
        // next launch.
        FcmManager.getInstance().onNewToken("late-token");
        assertEquals("late-token", NAZARASDK.FirebaseNSDK.getFCMTokenId());

        List<FirebaseAnalytics.Event> next = launch(null);
        assertEquals(1, next.size());
        assertEquals("late-token", next.get(0).params.getString("fcm_token_first")
                + next.get(0).params.getString("fcm_token_second"));
        assertEquals(0, launch(null).size());

        BackendServer server = TestSdk.server();
        try {
            final List<Boolean> replied = new ArrayList<>();
            NAZARASDK.Api.apiInit((success, response) -> replied.add(success));
            assertTrue(TestSdk.await(() -> !replied.isEmpty(), 10000));
            // The stored late token travels in the init request body as fcm_token.
            assertEquals("late-token", server.lastBody("init").getString("fcm_token"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void onlyTheFirstTokenAfterCreateIsTheFirstLaunchEvent() {
        Application app = TestSdk.start(new HashMap<String, String>());
        // With the create-user flag kept in preferences, the first token gets the first-launch
        // name and the next one the update name.
        SPManager.getInstance(app).setApiCreateUserCall(true);
        assertEquals("First_Launch_Event_Fcm_token", launch("token-one").get(0).name);
        assertEquals("Update_Fcm_token", launch("token-two").get(0).name);
    }
}
