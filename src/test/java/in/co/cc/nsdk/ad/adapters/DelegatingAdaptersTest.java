/*
 * Runs each network adapter alone through a full mediated cycle: it loads, shows once, calls back
 * the reward and the close, and then caches again. It also checks that the cross-promotion house
 * ad works as a mediated interstitial that is ready again after closing. settle moves the main
 * looper clock on two seconds, then drains the recorded callbacks.
 */
package in.co.cc.nsdk.ad.adapters;

import static in.co.cc.nsdk.MediationJobsTest.HOUSE_AD;
import static in.co.cc.nsdk.MediationJobsTest.net;
import static in.co.cc.nsdk.MediationJobsTest.start;
import static in.co.cc.nsdk.MediationJobsTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;

/** The adapters over the direct managers, each alone in a mediation config. */
@RunWith(RobolectricTestRunner.class)
public class DelegatingAdaptersTest {

    @After
    public void tearDown() {
        TestSdk.resetAdStandIns();
    }

    /** Runs posted work, including IronSource's load a second after its request. */
    private static List<String> settle() {
        // Moving the clock 2000 ms also covers loads that are delayed by a second.
        TestSdk.idleFor(2000);
        return take();
    }

    /**
     * Each named callback must appear exactly once; the failure message includes the whole
     * recorded list.
     */
    private static void assertShownOnce(String name, List<String> shown, String... callbacks) {
        for (String callback : callbacks) {
            assertEquals(name + shown, 1, Collections.frequency(shown, name + ":" + callback));
        }
    }

    @Test
    public void eachNetworkShowsOnceRewardsAndCachesAgain() {
        for (String name : new String[]{"admob", "inmobi", "ironsrc", "pokkt", "unityads", "zaprads"}) {
            // This network is configured without an interstitial, so only its video path is run.
            boolean interstitial = !name.equals("unityads");
            // Each start restarts the SDK, so no network's state carries over to the next.
            start("", net(name, 0, interstitial ? 0 : -1, ""));
            settle();
            NAZARASDK.Mediation.showVideo();
            List<String> shown = settle();
            assertShownOnce(name, shown, "onShowVideo", "onVideoRewarded", "onVideoClosed");
            // The last callback must be a fresh load, showing that closing caches the next ad.
            assertEquals(name + ":onVideoLoaded", shown.get(shown.size() - 1));
            if (interstitial) {
                NAZARASDK.Mediation.showAd();
                shown = settle();
                assertShownOnce(name, shown, "onShowAd", "onClosed");
                assertEquals(name + ":onAdLoaded", shown.get(shown.size() - 1));
            }
        }
    }

    @Test
    public void crossPromotionServesAsMediatedInterstitial() {
        // Replacing each closing brace adds the interstitial flag to the house ad's entry.
        start("", HOUSE_AD.replace("}", ",\"interstitial\":true}"));
        settle();
        assertTrue(NAZARASDK.Mediation.isAdReady());
        NAZARASDK.Mediation.showAd();
        // The house ad is shown as a dialog; dismissing it takes the place of the user closing it.
        ShadowDialog.getLatestDialog().dismiss();
        List<String> shown = settle();
        assertShownOnce("dfp_cp", shown, "onShowAd", "onClosed");
        assertTrue(NAZARASDK.Mediation.isAdReady());
    }
}
