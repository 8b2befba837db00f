/*
 * Runs ad mediation end to end. Each test builds an incentive config from a sequential options
 * object and a set of network entries, starts a fresh SDK, calls Mediation.init with recording
 * listeners, and then compares the ordered log of callbacks. The listeners are dynamic proxies
 * that append each callback to the static events list. start clears that list and take drains it,
 * so each assertion sees only the calls made since the previous take. Static noFill and noAnswer
 * switches on the ad classes make loads fail or never answer, and TestSdk.resetAdStandIns clears
 * them again, both in tearDown and inside the interstitial test.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.treasuredata.android.TreasureData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.VideoCallback;

/**
 * The mediation jobs as a game runs them: config with an "incentive" list, Mediation.init with its
 * listeners, then the ad calls. The static helpers are shared with the mediation rule tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationJobsTest {

    /** Every call to the game's listeners, as "network:callback". */
    public static final List<String> events = new ArrayList<>();

    /** Cross promotion entry (served for the app's version "1.0"): the house ad, not a mediated network. */
    public static final String HOUSE_AD = "{\"name\":\"dfp_cp\",\"tag\":\"dfp_cp\",\"enable\":true,\"key\":\"house|1.0\","
            + "\"key2\":\"template|1.0\",\"packages\":\"com.other.game\",\"ads\":true}";

    /**
     * Fetches only the top entry of each ad type at init, so the init test sees exactly one video
     * load and one interstitial load.
     */
    private static final String FETCH_ONE = ",\"fetch_top_video\":1,\"fetch_top_interstitial\":1";

    /** A network entry; a priority of -1 turns that ad type off. Extra JSON members start with a comma. */
    public static String net(String name, int video, int interstitial, String extra) {
        // One integer sets both the flag and the rank: net("fan", 1, -1, "") gives video true with
        // priority 1 and interstitial false with ads_priority -1. In the tests a lower number is
        // tried first. The keys are fixed values.
        return "{\"name\":\"" + name + "\",\"tag\":\"" + name + "\",\"enable\":true,\"key\":\"1\",\"key2\":\"2\","
                + "\"video_key\":\"11\",\"interstitial_key\":\"12\",\"video\":" + (video >= 0) + ",\"interstitial\":"
                + (interstitial >= 0) + ",\"priority\":" + video + ",\"ads_priority\":" + interstitial + extra + "}";
    }

    /** A fresh SDK configured with the "sequential" options and the entries, then Mediation.init. */
    public static Activity start(String sequential, String... entries) {
        // Cleared before the SDK starts so that no callback from an earlier test or start is
        // counted.
        events.clear();
        TestSdk.start(new HashMap<>());
        // The sequential argument is appended after the enable flag, so it must be empty or begin
        // with a comma, like FETCH_ONE.
        TestSdk.configure("{\"incentive\":[{\"name\":\"sequential\",\"enable\":true" + sequential + "},"
                + String.join(",", entries) + "]}");
        Activity activity = TestSdk.activity();
        // Both listeners write into events; the first loads show up after init returns.
        NAZARASDK.Mediation.init(activity, recorder(VideoCallback.class), recorder(InterstitialCallback.class));
        return activity;
    }

    /** The events recorded since the last call. */
    public static List<String> take() {
        // The list is copied before clearing so that later callbacks cannot change the returned
        // list.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private static <T> T recorder(Class<T> type) {
        // A single handler answers every interface method. It casts args[0] to a Map and reads its
        // "Ad Network" entry, so each listener method must take that map first, and returning null
        // fits only void methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(((Map<?, ?>) args[0]).get("Ad Network") + ":" + method.getName());
            return null;
        }));
    }

    @After
    public void tearDown() {
        TestSdk.resetAdStandIns();
    }

    @Test
    public void initBuildsNetworksByPriorityAndCachesTheTopOnes() {
        // Listed out of priority order, with an enabled house_ads entry (served apart from the list).
        start(FETCH_ONE, "{\"name\":\"house_ads\",\"enable\":true}", net("appnext", 2, 1, ""), net("fan", 1, 0, ""),
                net("vungle", 0, -1, ""));
        // With one fetch per type, only vungle (video priority 0) and fan (interstitial priority
        // 0) are requested. house_ads and appnext stay idle, and both requests go out before
        // either load is reported.
        TestSdk.idle();
        assertEquals(Arrays.asList("fan:onAdRequestSend", "vungle:onVideoRequestSend", "fan:onAdLoaded",
                "vungle:onVideoLoaded"), take());
    }

    @Test
    public void rewardedVideoShowsTheBestLoadedAndIsCachedAgainAfterClose() {
        // Both entries are video-only, and appnext's priority 0 beats fan's 1, so appnext is the
        // one shown.
        start(",\"load_count_video\":2", net("fan", 1, -1, ""), net("appnext", 0, -1, ""));
        TestSdk.idle();
        take();
        assertTrue(NAZARASDK.Mediation.isVideoAvailable());
        NAZARASDK.Mediation.showVideo();
        TestSdk.idle();
        // After the close, the same network is requested and loaded again, so a video stays
        // cached.
        assertEquals(Arrays.asList("appnext:onShowVideo", "appnext:onVideoStarted", "appnext:onVideoRewarded",
                "appnext:onVideoClosed", "appnext:onVideoRequestSend", "appnext:onVideoLoaded"), take());
    }

    @Test
    public void interstitialShowsAndCacheAdsRestartsFromTheTop() {
        // Both interstitial networks fail at init, so nothing is ready until cacheAds runs with
        // loads allowed again.
        com.appnext.core.FullscreenAd.noFill = true;
        com.facebook.ads.InterstitialAd.noFill = true;
        start("", net("appnext", -1, 1, ""), net("fan", -1, 0, ""));
        TestSdk.idle();
        assertFalse(NAZARASDK.Mediation.isAdReady());
        // From here on loads succeed, and take drops the error callbacks left over from init.
        TestSdk.resetAdStandIns();
        take();

        NAZARASDK.Mediation.cacheAds();
        TestSdk.idle();
        // cacheAds starts again from the top of the list, so it tries fan at priority 0 rather
        // than appnext.
        assertEquals(Arrays.asList("fan:onAdRequestSend", "fan:onAdLoaded"), take());
        assertTrue(NAZARASDK.Mediation.isAdReady());
        NAZARASDK.Mediation.showAd();
        TestSdk.idle();
        // Closing the ad sends a new request to the same network.
        assertEquals(Arrays.asList("fan:onShowAd", "fan:onAdOpened", "fan:onClosed", "fan:onAdRequestSend",
                "fan:onAdLoaded"), take());
    }

    @Test
    public void noFillOrTimeoutHandsOverToTheNextByPriority() {
        com.appnext.core.FullscreenAd.noAnswer = true;
        MobileAds.noFill = true;
        com.facebook.ads.RewardedVideoAd.noFill = true;
        // The tries run in the order appnext 0, admob 1, fan 2, vungle 3. appnext never answers
        // and its timeout_video of 1 ends its turn, admob and fan report no fill, and vungle is
        // the first to load.
        start(FETCH_ONE, net("vungle", 3, -1, ""), net("fan", 2, -1, ""), net("admob", 1, -1, ""),
                net("appnext", 0, -1, ",\"timeout_video\":1"));
        // The timeout runs on real time, so the test polls for up to 10000 ms instead of only
        // idling.
        assertTrue(TestSdk.await(() -> events.contains("vungle:onVideoLoaded"), 10000));
        // Each network is asked once, though the AdMob manager also hands over by itself.
        assertEquals(Arrays.asList("appnext:onVideoRequestSend", "appnext:onVideoError", "admob:onVideoRequestSend",
                "admob:onVideoError", "fan:onVideoRequestSend", "fan:onVideoError", "vungle:onVideoRequestSend",
                "vungle:onVideoLoaded"), take());
        NAZARASDK.Mediation.showVideo();
        TestSdk.idle();
        assertEquals(Arrays.asList("vungle:onShowVideo", "vungle:onVideoStarted", "vungle:onVideoRewarded",
                "vungle:onVideoClosed", "vungle:onVideoRequestSend", "vungle:onVideoLoaded"), take());
    }

    @Test
    public void withoutVideoAnInterstitialPlaysAsVideoThenHouseAdsSpotAfterSpot() {
        com.appnext.core.FullscreenAd.noFill = true;
        // The only video network, appnext, fails, so showVideo falls back to fan's interstitial
        // played as a video; HOUSE_AD is left as the last option.
        start("", net("appnext", 0, -1, ""), net("fan", -1, 0, ""), HOUSE_AD);
        TestSdk.idle();
        take();
        assertTrue(NAZARASDK.Mediation.isVideoAvailable());
        NAZARASDK.Mediation.showVideo();
        // This is set after showVideo, so fan's first load succeeds but its reload after the close
        // fails, which is the onErrorReceived below.
        com.facebook.ads.InterstitialAd.noFill = true;
        TestSdk.idle();
        assertEquals(Arrays.asList("fan:onShowVideo", "fan:onVideoStarted", "fan:onVideoRewarded", "fan:onVideoClosed",
                "fan:onAdRequestSend", "fan:onErrorReceived"), take());

        // Nothing left but the house ad, spot after spot; the game asks ahead of each spot.
        for (int spot = 0; spot < 2; spot++) {
            // The first answer is discarded; idle then lets the work that the ask started finish,
            // so the second ask returns true.
            NAZARASDK.Mediation.isVideoAvailable();
            TestSdk.idle();
            assertTrue(NAZARASDK.Mediation.isVideoAvailable());
            NAZARASDK.Mediation.showVideo();
            TestSdk.idle();
            // The house ad is shown as a dialog, and dismissing it ends the spot before the next
            // loop pass.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            TestSdk.idle();
        }
    }

    @Test
    public void opportunityEventsReachTreasureData() {
        start("", net("appnext", 0, -1, ""));
        TestSdk.enableTreasureData();
        TestSdk.idle();
        TreasureData td = TreasureData.sharedInstance();
        // Drops the rows recorded during init so that only the calls below are counted.
        td.uploaded.clear();

        NAZARASDK.Mediation.isVideoAvailable();
        // The game asks twice for one spot, yet only one opportunitycheck row is expected.
        NAZARASDK.Mediation.isVideoAvailable();
        NAZARASDK.Mediation.showVideo();
        TestSdk.idle();
        // Uploads the queued events so that tdRows can read them back from the ads funnel table.
        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
        List<String> opportunities = new ArrayList<>();
        for (Map<String, Object> row : TestSdk.tdRows("nazara_ads_funnel")) {
            // Keeps only rows whose Action starts with opportunity, written as
            // action:network:ad_type.
            if (String.valueOf(row.get("Action")).startsWith("opportunity")) {
                opportunities.add(row.get("Action") + ":" + row.get("Ad Network") + ":" + row.get("ad_type"));
            }
        }
        // One check per spot, however often the game asks.
        assertEquals(Arrays.asList("opportunitycheck:appnext:video", "opportunitytoshow:appnext:video",
                "opportunityshown:appnext:video"), opportunities);
    }
}
