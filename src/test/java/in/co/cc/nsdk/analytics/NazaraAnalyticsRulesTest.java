package in.co.cc.nsdk.analytics;

import static in.co.cc.nsdk.AnalyticsJobsTest.firebaseNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.flurry.android.FlurryAgent;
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

import in.co.cc.nsdk.AnalyticsJobsTest;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;

/** Which service gets which event: the nsdkEvents/gameEvents flags, tables, skipped entries. */
@RunWith(RobolectricTestRunner.class)
public class NazaraAnalyticsRulesTest {

    @Before
    public void setUp() {
        // Analytics state lives in statics shared by all tests, so it is reset on both sides to
        // keep one test's services and recorded events out of the next.
        AnalyticsJobsTest.resetAnalyticsState();
    }

    @After
    public void tearDown() {
        AnalyticsJobsTest.resetAnalyticsState();
    }

    @Test
    public void eventsFollowEachServicesFlags() {
        Application app = TestSdk.start(new HashMap<String, String>());
        ArrayList<AnalyticsType> types = new ArrayList<>();
        // The three booleans act as enabled, SDK events and game events, as the asserts below
        // show: Flurry and Treasure Data take only SDK events, Firebase only game events.
        types.add(new AnalyticsType(AnalyticsType.FLURRY, "flurry-key", true, true, false));
        types.add(new AnalyticsType(AnalyticsType.FIREBASE, "MyGame", true, false, true));
        types.add(new AnalyticsType(AnalyticsType.TREASURE_DATA, "td-key", true, true, false));
        NazaraAnalytics analytics = NazaraAnalytics.getInstance();
        analytics.init(app, types);
        Map<String, List<Map<String, Object>>> buffered = TreasureData.sharedInstance().buffered;

        // The game's event goes only where gameEvents is set.
        NAZARASDK.Analytics.logEvent(new HashMap<String, String>(), "Game", "s1", "s2");
        // Firebase has exactly one name after the game event, and still one after the two SDK
        // events at 62 and 63, so it got only the game event.
        assertEquals(1, firebaseNames().size());
        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(buffered.isEmpty());

        // The SDK's own events go only where nsdkEvents is set.
        NAZARASDK.Analytics.TDLogEvent("Funnel", null, "Ads_Funnel");
        // With an empty table the record lands in a table named after the event in lower case,
        // "internal"; TDLogEvent's "Ads_Funnel" likewise becomes "ads_funnel".
        analytics.logEvent("Internal", null, "");
        assertEquals(1, firebaseNames().size());
        // TDLogEvent reaches only Treasure Data, so Flurry's first event is the one from logEvent.
        assertEquals("Internal", FlurryAgent.events.get(0).name);
        assertEquals(1, buffered.get("internal").size());
        // A table other than the event's name keeps the name in the record.
        assertEquals("Funnel", buffered.get("ads_funnel").get(0).get("event"));
    }

    @Test
    public void disabledAndUnknownEntriesStartNothing() {
        Application app = TestSdk.start(new HashMap<String, String>());
        ArrayList<AnalyticsType> types = new ArrayList<>();
        types.add(new AnalyticsType(AnalyticsType.FLURRY, "flurry-key", false, true, true));
        // "mixpanel" is none of the AnalyticsType constants, so this entry is skipped even though
        // every flag is set.
        types.add(new AnalyticsType("mixpanel", "key", true, true, true));
        NAZARASDK.Analytics.enable(types);

        // With the only known entry disabled and the other unknown, analytics as a whole reports
        // itself off.
        assertFalse(NAZARASDK.Analytics.isEnabled());
        assertFalse(NAZARASDK.Analytics.checkEnabled(AnalyticsType.FLURRY));
        assertFalse(NAZARASDK.Analytics.checkEnabled("mixpanel"));
        assertNull(FlurryAgent.apiKey);
        NAZARASDK.Analytics.FlurryLogEvent("Shop");
        assertTrue(FlurryAgent.events.isEmpty());
    }
}
