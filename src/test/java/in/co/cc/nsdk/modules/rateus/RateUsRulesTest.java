/*
 * Tests whether RateUsManager.init decides to ask for a rating, with app version "1.0". asks
 * starts the SDK with the rate_us fields for a device and session number, stores the version on
 * which the player chose "no thanks" (null for none), runs init, and returns isRateUs.
 */
package in.co.cc.nsdk.modules.rateus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.FeatureModulesJobTest;
import in.co.cc.nsdk.managers.SPManager;

/** Whether RateUsManager asks (app version "1.0"), from its config and the stored answers. */
@RunWith(RobolectricTestRunner.class)
public class RateUsRulesTest {

    private static boolean asks(String fields, String device, int session, String ratedVersion) {
        Activity act = FeatureModulesJobTest.start("{\"rate_us\":{" + fields + "}}", device, session);
        SPManager.getInstance(act).setRateNoThanks(ratedVersion);
        RateUsManager.getInstance().init(act);
        return RateUsManager.getInstance().isRateUs();
    }

    @Test
    public void asksFromTheFirstSessionOnUnlessDisabledExcludedOrRatedOnThisVersion() {
        String on = "\"enable\":true,\"first_launch_session\":3,\"later_session\":2";
        // Session 2 is before first_launch_session 3, so no; sessions 3 and 7 both ask, so
        // later_session 2 does not stop session 7.
        assertEquals(false, asks(on, "dev-1", 2, null));
        assertEquals(true, asks(on, "dev-1", 3, null));
        assertEquals(true, asks(on, "dev-1", 7, null));
        // "No thanks" on 0.9 does not block 1.0; on 1.0 itself it does.
        assertEquals(true, asks(on, "dev-1", 3, "0.9"));
        assertEquals(false, asks(on, "dev-1", 3, "1.0"));
        assertEquals(false, asks(on + ",\"excluded_versions\":\"0.9;1.0\"", "dev-1", 3, null));
        assertEquals(false, asks("\"enable\":false,\"first_launch_session\":3", "dev-1", 3, null));
    }

    @Test
    public void aListedDeviceIsAskedWhateverTheRules() {
        String rules = "\"enable\":true,\"first_launch_session\":3,\"excluded_versions\":\"1.0\",\"device_ids\":\"dev-0;dev-1\"";
        // dev-1 is listed, so it is asked despite session 1, the excluded version and a "no
        // thanks" on 1.0.
        assertEquals(true, asks(rules, "dev-1", 1, "1.0"));
        // dev-2 is not listed, so the excluded version 1.0 keeps it from being asked even at
        // session 5.
        assertEquals(false, asks(rules, "dev-2", 5, null));
    }
}
