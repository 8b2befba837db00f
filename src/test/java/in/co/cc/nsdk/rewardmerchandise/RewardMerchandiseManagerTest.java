/*
 * Tests the RewardMerchandise facade. Before NAZARASDK.init every call answers through its Reply
 * with an error, which the call helper returns as a string. After a real start, init fetches
 * campaigns from a local stub server and reports none when only another game's campaign exists.
 */
package in.co.cc.nsdk.rewardmerchandise;

import static in.co.cc.nsdk.RewardMerchandiseJobTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.RewardMerchandiseJobTest.Reply;
import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.stubserver.BackendServer;
import in.co.cc.nsdk.stubserver.RewardsRoutes;

@RunWith(RobolectricTestRunner.class)
public class RewardMerchandiseManagerTest {

    @Test
    public void everyCallBeforeInitAnswersWithAnError() {
        // Reset leaves the SDK uninitialised, so the facade's init below has no effect.
        TestSdk.reset();
        Activity activity = TestSdk.activity();
        // The facade's init does nothing before NAZARASDK.init; the calls then reach an unset manager.
        NAZARASDK.RewardMerchandise.init(activity, "game-1", false, true);
        // Each entry passes on the Reply the helper supplies; method references stand for calls
        // whose only argument is the reply.
        List<Consumer<Reply>> calls = Arrays.asList(
                NAZARASDK.RewardMerchandise::getUpcomingCampaigns,
                r -> NAZARASDK.RewardMerchandise.submitScore("Chess", "1", "Ann", "t", r),
                NAZARASDK.RewardMerchandise::checkIsUserWinner,
                r -> NAZARASDK.RewardMerchandise.isUserWinner("cup", r),
                r -> NAZARASDK.RewardMerchandise.checkIfUserIsLevelBaseWinner("quest", "cap", "5", r),
                r -> NAZARASDK.RewardMerchandise.getLeaderboardRewards("cup", r),
                r -> NAZARASDK.RewardMerchandise.getLevelBaseRewards("quest", r),
                NAZARASDK.RewardMerchandise::getPlayerProfile,
                r -> NAZARASDK.RewardMerchandise.addPlayerProfileDetails("Ann", "a@b.c", "1", r),
                r -> NAZARASDK.RewardMerchandise.submitWinnerRewardsDetails("cup", "leaderboard", "Ann", "a@b.c", "1", r));
        for (Consumer<Reply> c : calls) {
            // The helper yields "error " followed by the message.
            assertEquals("error Rewards not initialised", call(c));
        }
        // submitWinnerDetails answers with a missing-profile error instead of the init error.
        assertTrue(call(NAZARASDK.RewardMerchandise::submitWinnerDetails).startsWith("error No player profile"));
        assertFalse(NAZARASDK.RewardMerchandise.isCampaignsAvailable());
        // Nothing was fetched, so no campaigns and no response.
        assertNull(NAZARASDK.RewardMerchandise.getCampaignsResponse());
    }

    @Test
    public void testServerAndEmptyCampaignsAreReported() {
        // Set before start so the SDK has a user id for the rewards requests.
        TestSdk.setDeviceId("ann");
        TestSdk.start(new HashMap<>());
        BackendServer server = TestSdk.server();
        try {
            // The only campaign belongs to "game-2", while init asks for "game-1".
            RewardsRoutes.addCampaign("game-2", "other", "Other", "leaderboard", false);
            NAZARASDK.RewardMerchandise.init(TestSdk.activity(), "game-1", false, false);
            // A response arrives even when it holds no campaign for this game, so waiting on it is
            // enough.
            assertTrue(TestSdk.await(() -> NAZARASDK.RewardMerchandise.getCampaignsResponse() != null, 10000));
            assertFalse(NAZARASDK.RewardMerchandise.isCampaignsAvailable());
            // Exactly one request reached the rewards routes, the campaign list on the test path.
            assertEquals(Collections.singletonList("/rewards-test/campaigns"), RewardsRoutes.paths());
        } finally {
            server.stop();
        }
    }
}
