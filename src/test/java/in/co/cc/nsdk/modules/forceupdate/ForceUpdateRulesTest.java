/*
 * Tests ForceUpdateManager.init against force_update configs, with app version "1.0". initWith
 * starts the SDK with the given fields for a device at session 1, runs init, idles the looper, and
 * returns the latest dialog or null. The Treasure Data "force_update" Action column records what
 * was shown and clicked.
 */
package in.co.cc.nsdk.modules.forceupdate;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.co.cc.nsdk.FeatureModulesJobTest;
import in.co.cc.nsdk.TestSdk;

/** When ForceUpdateManager.init (app version "1.0") asks for an update, and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateRulesTest {

    private Activity act;

    /**
     * Fields are spliced into the JSON object, so callers pass bare "key":value pairs.
     */
    private AlertDialog initWith(String fields, String device) {
        act = FeatureModulesJobTest.start("{\"force_update\":{" + fields + "}}", device, 1);
        ForceUpdateManager.getInstance().init(act);
        TestSdk.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void noDialogWhenDisabledExcludedOrTheStoreVersionIsNotNewer() {
        // Each config must show no dialog: disabled; 1.0 in excluded_versions; a store version
        // equal, older, "0.11" (not newer than 1.0), non-numeric or missing.
        String[] configs = {
            "\"enable\":false,\"play_store_version\":\"1.1\"",
            "\"enable\":true,\"play_store_version\":\"1.1\",\"excluded_versions\":\"0.9;1.0\"",
            "\"enable\":true,\"play_store_version\":\"1.0\"",
            "\"enable\":true,\"play_store_version\":\"0.9\"",
            "\"enable\":true,\"play_store_version\":\"0.11\"",
            "\"enable\":true,\"play_store_version\":\"new\"",
            "\"enable\":true"};
        for (String config : configs) {
            // Clears the previous config's dialog so getLatestDialog cannot return it.
            ShadowDialog.reset();
            assertNull(config, initWith(config, "dev-1"));
            // Without a dialog no Action row is logged either.
            assertEquals(config, asList(), FeatureModulesJobTest.td("force_update", "Action"));
        }
    }

    @Test
    public void aListedDeviceIsAskedEvenOnAnExcludedVersion() {
        // 1.0 is excluded, but dev-1 appears in device_ids, which wins.
        AlertDialog dialog = initWith("\"enable\":true,\"play_store_version\":\"1.1\",\"excluded_versions\":\"1.0\","
                + "\"device_ids\":\"dev-0;dev-1\"", "dev-1");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aVersionListedForExitGetsExitWhichFinishesTheGame() {
        AlertDialog dialog = initWith("\"enable\":true,\"play_store_version\":\"1.1\","
                + "\"skip_excluded_version\":\"0.8;1.0\"", "dev-1");
        // A version in skip_excluded_version gets an Exit button as its negative button.
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(act.isFinishing());
        // "Show" is logged when the dialog appears and "Exit" on the click.
        assertEquals(asList("Show", "Exit"), FeatureModulesJobTest.td("force_update", "Action"));
    }
}
