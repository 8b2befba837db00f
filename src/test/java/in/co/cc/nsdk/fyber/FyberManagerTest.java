package in.co.cc.nsdk.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.network.observers.FyberObserver;

@RunWith(RobolectricTestRunner.class)
public class FyberManagerTest {

    public static final String DEVICE = "fyber-device";

    /** Records what the offer wall hands the game. */
    public static class Coins implements FyberObserver {
        /**
         * Amounts in the order they arrive, zero included.
         */
        public final List<Integer> received = new ArrayList<>();
        public final List<String> errors = new ArrayList<>();

        @Override
        public void onFyberCoinsReceived(int coins) {
            received.add(coins);
        }

        @Override
        public void onFyberError(String error) {
            errors.add(error);
        }
    }

    /**
     * A fresh SDK with Treasure Data on and the given offer wall entry. Robolectric has no ANDROID_ID,
     * the user id the SDK falls back to, so the device gets one.
     */
    public static void start(String offerwallName) {
        // Set before start so the SDK has a user id to use.
        TestSdk.setDeviceId(DEVICE);
        TestSdk.start(new HashMap<>());
        // Treasure Data must be on for the offer wall's actions to appear as rows.
        TestSdk.enableTreasureData();
        // Only the entry name "FYBER" enables the wall; withoutTheConfigEntryNothingStarts passes
        // "OTHER" to keep it off.
        TestSdk.configure("{\"offerwall\":[{\"name\":\"" + offerwallName + "\",\"key\":\"app-1\",\"key1\":\"token-1\"}]}");
    }

    public static void resetStandIns() {
        // Back to the defaults: offers available, no coins, no error.
        OfferWallRequester.noOffers = false;
        VirtualCurrencyRequester.deltaOfCoins = 0;
        VirtualCurrencyRequester.errorMessage = null;
    }

    public static List<Map<String, Object>> tdRows() {
        return TestSdk.tdRows("fyber_offerwall");
    }

    public static List<Object> actions() {
        List<Object> actions = new ArrayList<>();
        // One entry per row in logging order; a row without an action adds null.
        for (Map<String, Object> row : tdRows()) actions.add(row.get("action"));
        return actions;
    }

    private Activity activity;
    private Coins coins = new Coins();

    @Before
    public void setUp() {
        activity = TestSdk.activity();
    }

    @After
    public void tearDown() {
        resetStandIns();
    }

    private void openWall() {
        start("FYBER");
        NAZARASDK.Offerwall.Fyber.init(activity);
        // Runs the main-looper work so the offer request has answered before the wall is shown.
        TestSdk.idle();
        NAZARASDK.Offerwall.showOfferwall(coins);
        // The wall is started for result with code 1234, the same code onActivityResult must
        // receive for coins to be queried.
        assertEquals(1234, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void noOfferKeepsTheWallShutAndLogsTheError() {
        start("FYBER");
        // Set before init, since the offer request that init makes reads it.
        OfferWallRequester.noOffers = true;
        NAZARASDK.Offerwall.Fyber.init(activity);
        TestSdk.idle();
        assertFalse(NAZARASDK.Offerwall.isOfferAvailable());
        NAZARASDK.Offerwall.showOfferwall(coins);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Only the error row is logged: no availability and no open action.
        assertEquals(Arrays.asList("OFFERWALL_ERROR"), actions());
        assertEquals("Ad Not Available", tdRows().get(0).get("error_msg"));
    }

    @Test
    public void withoutTheConfigEntryNothingStarts() {
        start("OTHER");
        // A config entry under another name leaves Fyber disabled, so init and show do nothing and
        // log no rows.
        assertFalse(NAZARASDK.Offerwall.Fyber.isEnabled());
        NAZARASDK.Offerwall.Fyber.init(activity);
        TestSdk.idle();
        assertFalse(NAZARASDK.Offerwall.isOfferAvailable());
        NAZARASDK.Offerwall.showOfferwall(coins);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(actions().isEmpty());
    }

    @Test
    public void zeroCoinsCompleteAndTotalsAddUp() {
        openWall();
        VirtualCurrencyRequester.deltaOfCoins = 4;
        NAZARASDK.onActivityResult(1234, Activity.RESULT_OK, null);
        TestSdk.idle();
        // The wall is shown again with the same offer; this visit earns nothing.
        NAZARASDK.Offerwall.showOfferwall(coins);
        // Even a cancelled visit asks for coins; here it yields 0, so the observer gets 4 then 0,
        // the delta is the last visit's 0 and the total stays 4 + 0 = 4.
        NAZARASDK.onActivityResult(1234, Activity.RESULT_CANCELED, null);
        TestSdk.idle();
        assertEquals(Arrays.asList(4, 0), coins.received);
        assertEquals(0, FyberManager.getInstance().getDeltaCoins());
        assertEquals(4, FyberManager.getInstance().getTotalCoins());
        assertEquals("OFFERWALL_COMPLETE", actions().get(actions().size() - 1));

        // The next launch adds to the stored total.
        openWall();
        VirtualCurrencyRequester.deltaOfCoins = 3;
        NAZARASDK.onActivityResult(1234, Activity.RESULT_OK, null);
        TestSdk.idle();
        assertEquals(7, FyberManager.getInstance().getTotalCoins());
    }

    @Test
    public void currencyErrorReachesTheObserver() {
        openWall();
        // The error text reaches the observer unchanged, but the Treasure Data row gets it
        // prefixed with "VirtualCurrencyErrorResponse ".
        VirtualCurrencyRequester.errorMessage = "server down";
        NAZARASDK.onActivityResult(1234, Activity.RESULT_OK, null);
        TestSdk.idle();
        assertEquals(Arrays.asList("server down"), coins.errors);
        assertTrue(coins.received.isEmpty());
        Map<String, Object> last = tdRows().get(tdRows().size() - 1);
        assertEquals("OFFERWALL_ERROR", last.get("action"));
        assertEquals("VirtualCurrencyErrorResponse server down", last.get("error_msg"));
    }

    /** Results of other requests are ignored; offline, no coins are requested and the stored ones stay. */
    @Test
    public void offlineAndForeignResultsQueryNoCoins() {
        openWall();
        VirtualCurrencyRequester.deltaOfCoins = 3;
        // 4321 is not the wall's request code, so the result is ignored.
        NAZARASDK.onActivityResult(4321, Activity.RESULT_OK, null);
        TestSdk.idle();
        assertTrue(coins.received.isEmpty() && coins.errors.isEmpty());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline; a result with the wall's own code then asks for no
        // coins.
        shadowOf(cm).setActiveNetworkInfo(null);
        NAZARASDK.onActivityResult(1234, Activity.RESULT_OK, null);
        TestSdk.idle();
        assertTrue(coins.received.isEmpty() && coins.errors.isEmpty());
        assertEquals(3.0, VirtualCurrencyRequester.deltaOfCoins, 0);
        assertEquals(0, FyberManager.getInstance().getTotalCoins());
        // Neither result added a row; only the actions from showing the wall remain.
        assertEquals(Arrays.asList("OFFERWALL_AVAILABLE", "OFFERWALL_OPEN"), actions());
    }
}
