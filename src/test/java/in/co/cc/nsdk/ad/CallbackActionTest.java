/*
 * Checks two ordering rules of mediated video callbacks, using MediationJobsTest's start to set up
 * networks from config fragments and its take to drain the recorded callback names. tearDown puts
 * the ad networks' no-fill flags back for the next test.
 */
package in.co.cc.nsdk.ad;

import static in.co.cc.nsdk.MediationJobsTest.net;
import static in.co.cc.nsdk.MediationJobsTest.start;
import static in.co.cc.nsdk.MediationJobsTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.ad.mediation.MediationManager;

@RunWith(RobolectricTestRunner.class)
public class CallbackActionTest {

    @After
    public void tearDown() {
        TestSdk.resetAdStandIns();
    }

    @Test
    public void aTimeoutArrivingAfterTheLoadAnswerChangesNothing() throws InterruptedException {
        start(",\"fetch_top_video\":1", net("appnext", 0, -1, ",\"timeout_video\":1"), net("fan", 1, -1, ""));
        // The timer thread posts its timeout behind the load answer that waits on the main looper.
        Thread timer = null;
        for (AdsNetworks network : MediationManager.getInstance().mediation_networks) {
            if (network.name.equals("appnext")) timer = network.reference.rtThreadVideo;
        }
        // Waiting for the timer thread to end makes sure its timeout is queued before the looper
        // runs. Idling afterwards handles the load answer first, so the timeout adds no callback.
        timer.join(10000);
        assertFalse(timer.isAlive());
        TestSdk.idle();
        assertEquals(Arrays.asList("appnext:onVideoRequestSend", "appnext:onVideoLoaded"), take());
    }

    @Test
    public void closeCachesFromTheTopWithCacheTopPriority() {
        com.appnext.core.FullscreenAd.noFill = true;
        // The top network fails to fill at start, so the second one is cached; filling is then
        // restored.
        start(",\"fetch_top_video\":1,\"cache_top_priority\":true", net("appnext", 0, -1, ""), net("fan", 1, -1, ""));
        TestSdk.idle();
        com.appnext.core.FullscreenAd.noFill = false;
        // Drops the startup callbacks so only the ones caused by showVideo are compared.
        take();
        NAZARASDK.Mediation.showVideo();
        TestSdk.idle();
        assertEquals(Arrays.asList("fan:onShowVideo", "fan:onVideoStarted", "fan:onVideoRewarded", "fan:onVideoClosed",
                "appnext:onVideoRequestSend", "appnext:onVideoLoaded"), take());
    }
}
