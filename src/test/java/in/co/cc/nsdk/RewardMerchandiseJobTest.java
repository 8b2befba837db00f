/*
 * Runs the reward-merchandise calls against a local backend server and its rewards routes:
 * campaigns fetched at init, scores and winners, reward lists by campaign type, and profile and
 * winner details. setUp seeds four campaigns and two rewards, starts the SDK, and waits until
 * campaigns are available; tearDown stops the server. Every call goes through call, which hands a
 * fresh Reply observer to the request and waits for its answer string. The device id set through
 * TestSdk is the user the server sees, so changing it changes the player.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nazara.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nazara.rewardsmodule.CheckIfWinnerObserver;
import com.nazara.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nazara.rewardsmodule.GetPlayerProfileObserver;
import com.nazara.rewardsmodule.IsWinnerObserver;
import com.nazara.rewardsmodule.LeaderboardRewardsObserver;
import com.nazara.rewardsmodule.LevelBaseRewardsObserver;
import com.nazara.rewardsmodule.LevelBaseWinnerObserver;
import com.nazara.rewardsmodule.ScorePostObserver;
import com.nazara.rewardsmodule.UpcomingCampaignsObserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.stubserver.BackendServer;
import in.co.cc.nsdk.stubserver.RewardsRoutes;

@RunWith(RobolectricTestRunner.class)
public class RewardMerchandiseJobTest {

    /**
     * The game id passed to init. Campaigns seeded under it belong to this game, while game-2 is a
     * different game.
     */
    public static final String GAME = "game-1";

    /** Records the observer's answer: "ok <json>", "true|false <json>" or "error <text>". */
    public static class Reply implements AddPlayerProfileDetailsObserver, CheckIfWinnerObserver, CheckWinnerDetailsSubmitted,
            GetPlayerProfileObserver, IsWinnerObserver, LeaderboardRewardsObserver, LevelBaseRewardsObserver,
            LevelBaseWinnerObserver, ScorePostObserver, UpcomingCampaignsObserver {
        /**
         * volatile because the answer is written by whichever thread delivers it and is polled by
         * the test thread.
         */
        volatile String answer;

        @Override
        public void onSuccess(String json) {
            answer = "ok " + json;
        }

        @Override
        public void onSuccess(boolean flag, String json) {
            // The flag comes first, so a check reads "true ..." or "false ..." followed by the
            // JSON.
            answer = flag + " " + json;
        }

        @Override
        public void onFailure(String error) {
            answer = "error " + error;
        }
    }

    /** Makes one call and waits (bounded) for its answer. */
    public static String call(Consumer<Reply> request) {
        Reply reply = new Reply();
        request.accept(reply);
        // Fails with "no answer" if no observer method has run within 10000 ms; if several run,
        // only the last answer is kept.
        assertTrue("no answer", TestSdk.await(() -> reply.answer != null, 10000));
        return reply.answer;
    }

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        // This device id is the player the calls are made as until a test switches it.
        TestSdk.setDeviceId("ann"); // the user id the SDK falls back to
        TestSdk.start(new HashMap<>());
        server = TestSdk.server();
        activity = TestSdk.activity();
        RewardsRoutes.addCampaign(GAME, "cup", "Cup", "leaderboard", false);
        RewardsRoutes.addCampaign(GAME, "quest", "Quest", "level", false);
        // Flagged true, next stays out of the active campaigns and shows up among the upcoming
        // ones.
        RewardsRoutes.addCampaign(GAME, "next", "Next", "leaderboard", true);
        RewardsRoutes.addCampaign("game-2", "other", "Other", "leaderboard", false);
        RewardsRoutes.addReward("cup", "tshirt", "T-shirt", 0);
        // The 5 on cap is the level a level-based check must reach, so 4 fails and 5 passes.
        RewardsRoutes.addReward("quest", "cap", "Cap", 5);
        // Starts the fetch of this game's campaigns; setUp waits for isCampaignsAvailable before
        // any test runs.
        NAZARASDK.RewardMerchandise.init(activity, GAME, true, true);
        assertTrue(TestSdk.await(NAZARASDK.RewardMerchandise::isCampaignsAvailable, 10000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void campaignsOfTheGameAreFetchedAtInit() {
        String active = NAZARASDK.RewardMerchandise.getCampaignsResponse();
        assertTrue(active.contains("\"cup\"") && active.contains("\"quest\""));
        assertFalse(active.contains("\"next\"") || active.contains("\"other\""));
        String upcoming = call(NAZARASDK.RewardMerchandise::getUpcomingCampaigns);
        assertTrue(upcoming, upcoming.startsWith("ok ") && upcoming.contains("\"next\"") && !upcoming.contains("\"cup\""));
        // Only two requests have reached the server: the campaign fetch at init and the upcoming
        // call.
        assertEquals(Arrays.asList("/rewards/campaigns", "/rewards/campaigns/upcoming"), RewardsRoutes.paths());
    }

    @Test
    public void scoresDecideTheWinners() {
        // A first score gets rank 1, which makes this player the cup winner.
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.submitScore("Chess", "50", "Ann", "t", r)).contains("\"rank\":1"));
        assertTrue(call(NAZARASDK.RewardMerchandise::checkIsUserWinner).matches("true .*\"campaign_id\":\"cup\".*"));
        // Bob beats Ann; the cup has one reward, so one winner.
        TestSdk.setDeviceId("bob");
        // A higher score from a second device id takes the cup's single reward.
        call(r -> NAZARASDK.RewardMerchandise.submitScore("Chess", "80", "Bob", "t", r));
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.isUserWinner("cup", r)).startsWith("true "));
        TestSdk.setDeviceId("ann");
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.isUserWinner("cup", r)).startsWith("false "));
        // Level 4 is below cap's 5, so the player is not a winner; level 5 meets it.
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.checkIfUserIsLevelBaseWinner("quest", "cap", "4", r)).startsWith("false "));
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.checkIfUserIsLevelBaseWinner("quest", "cap", "5", r)).startsWith("true "));
    }

    @Test
    public void rewardListsFollowTheCampaignType() {
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.getLeaderboardRewards("cup", r)).matches("ok .*\"tshirt\".*"));
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.getLevelBaseRewards("quest", r)).matches("ok .*\"cap\".*"));
        // Level rewards for a leaderboard campaign are refused with 400, and a campaign of another
        // game gives 404.
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.getLevelBaseRewards("cup", r)).startsWith("error HTTP 400"));
        assertTrue(call(r -> NAZARASDK.RewardMerchandise.getLeaderboardRewards("other", r)).startsWith("error HTTP 404"));
    }

    @Test
    public void profileAndWinnerDetailsAreSubmitted() {
        // No profile exists yet, so the server answers 404 until details are added.
        assertTrue(call(NAZARASDK.RewardMerchandise::getPlayerProfile).startsWith("error HTTP 404"));
        call(r -> NAZARASDK.RewardMerchandise.addPlayerProfileDetails("Ann", "ann@example.com", "", r));
        assertTrue(call(NAZARASDK.RewardMerchandise::getPlayerProfile).contains("ann@example.com"));

        call(r -> NAZARASDK.RewardMerchandise.submitScore("Chess", "50", "Ann", "t", r));
        call(NAZARASDK.RewardMerchandise::checkIsUserWinner);
        // Winner details go through once the cup is won, and the server stores the profile's email
        // with them.
        assertTrue(call(NAZARASDK.RewardMerchandise::submitWinnerDetails).startsWith("true "));
        assertEquals("ann@example.com", RewardsRoutes.winnerDetails(GAME, "ann", "cup").optString("email"));

        // A level gift not reached yet is refused; once reached the details are kept.
        Consumer<Reply> details = r -> NAZARASDK.RewardMerchandise.submitWinnerRewardsDetails("quest", "level", "Ann", "", "999", r);
        // The quest gift is refused before any level check has made this player its winner.
        assertTrue(call(details).startsWith("false "));
        // Level 7 passes cap's 5 and records the win, so the same details call now succeeds.
        call(r -> NAZARASDK.RewardMerchandise.checkIfUserIsLevelBaseWinner("quest", "cap", "7", r));
        assertTrue(call(details).startsWith("true "));
        // The "999" passed as the mobile argument is the value the server stored.
        assertEquals("999", RewardsRoutes.winnerDetails(GAME, "ann", "quest").optString("mobile"));
    }
}
