/*
 * Follows the Fyber offer wall from start to payout: init, availability once queued work has run,
 * opening the wall for a result, and paying the coins reported on return. setUp starts the SDK
 * through FyberManagerTest.start with "FYBER". tearDown resets that class's switches, such as the
 * static coin delta the currency request reports.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import in.co.cc.nsdk.fyber.FyberManager;
import in.co.cc.nsdk.fyber.FyberManagerTest;

@RunWith(RobolectricTestRunner.class)
public class OfferwallJobTest {

    @Before
    public void setUp() {
        FyberManagerTest.start("FYBER");
    }

    @After
    public void tearDown() {
        FyberManagerTest.resetStandIns();
    }

    @Test
    public void offerWallPaysTheCoinsEarnedOnReturn() {
        Activity activity = TestSdk.activity();
        NAZARASDK.Offerwall.Fyber.init(activity);
        assertTrue(NAZARASDK.Offerwall.Fyber.isEnabled());
        // Availability is false right after init and becomes true only after idle.
        assertFalse(NAZARASDK.Offerwall.isOfferAvailable());
        TestSdk.idle();
        assertTrue(NAZARASDK.Offerwall.isOfferAvailable());

        FyberManagerTest.Coins coins = new FyberManagerTest.Coins();
        NAZARASDK.Offerwall.showOfferwall(coins);
        ShadowActivity.IntentForResult wall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.fyber.action.OFFER_WALL", wall.intent.getAction());
        // The wall is started with request code 1234, and onActivityResult must get that same code
        // back before the coins are requested.
        assertEquals(1234, wall.requestCode);

        // The coin delta that the currency request reports on return.
        VirtualCurrencyRequester.deltaOfCoins = 5;
        NAZARASDK.onActivityResult(1234, Activity.RESULT_OK, null);
        TestSdk.idle();
        // The coin callback gets the delta once, and the manager's delta and total both read 5.
        assertEquals(Arrays.asList(5), coins.received);
        assertEquals(5, FyberManager.getInstance().getDeltaCoins());
        assertEquals(5, FyberManager.getInstance().getTotalCoins());

        List<Map<String, Object>> rows = FyberManagerTest.tdRows();
        assertEquals(Arrays.asList("OFFERWALL_AVAILABLE", "OFFERWALL_OPEN", "OFFERWALL_CLOSED", "OFFERWALL_GRATIFY"),
                FyberManagerTest.actions());
        Map<String, Object> gratify = rows.get(3);
        // The delta is stored as text of a decimal number, so 5 is recorded as "5.0".
        assertEquals("5.0", gratify.get("delta_coins"));
        assertEquals("coins", gratify.get("currency_id"));
        assertEquals("online", gratify.get("connection"));
        // The row's user id is the device id that FyberManagerTest set up.
        assertEquals(FyberManagerTest.DEVICE, gratify.get("user_id"));
    }
}
