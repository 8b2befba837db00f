/*
 * Tests when cross promotion and exit ads have something to show, how a missing fill is retried or
 * logged, and what their close buttons do. crossPromo and exitAds each restart the SDK through
 * FeatureModulesJobTest with one incentive entry, call the module's init and idle the looper.
 * Because this app's own package counts as installed, listing only it leaves nothing to promote.
 * click presses a button in the newest dialog and asserts that the dialog closed.
 */
package in.co.cc.nsdk.ad.dfp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.co.cc.nsdk.FeatureModulesJobTest;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;

/**
 * The rules behind cross promotion (DFPCrosspromoManager) and exit ads (DFPAdsManager) with the
 * null callback the facades pass. The app's own package, in.co.cc.nsdk, is the installed game.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoExitAdRulesTest {

    @After
    public void tearDown() {
        TestSdk.resetAdStandIns();
    }

    private static Activity crossPromo(String fields) {
        Activity act = FeatureModulesJobTest.start("{\"incentive\":[{\"name\":\"dfp_cp\",\"enable\":true,\"ads\":true,"
                + "\"key2\":\"cp-template|1.0\",\"retry\":1," + fields + "}]}", "dev-1", 1);
        NAZARASDK.CrossPromotion.init(act);
        TestSdk.idle();
        return act;
    }

    private static Activity exitAds(String packages) {
        Activity act = FeatureModulesJobTest.start("{\"incentive\":[{\"name\":\"dfp_ads\",\"enable\":true,\"ads\":true,"
                + "\"key\":\"exit-unit\",\"key2\":\"exit-template\",\"packages\":\"" + packages + "\"}]}", "dev-1", 1);
        NAZARASDK.ExitAds.init(act);
        TestSdk.idle();
        return act;
    }

    private static void click(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        FeatureModulesJobTest.view(dialog, id).performClick();
        TestSdk.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nothingToPromoteWhenEveryGameIsInstalledOrNoKeyIsForThisVersion() {
        // The only listed game is this installed app, so no ad becomes ready.
        crossPromo("\"key\":\"cp-unit|1.0\",\"packages\":\"in.co.cc.nsdk\"");
        assertFalse(NAZARASDK.CrossPromotion.isCPReady());
        crossPromo("\"key\":\"cp-unit|0.9;cp-unit2|2.0\",\"packages\":\"com.other.game\"");
        assertFalse(NAZARASDK.Mediation.DFPCrosspromo.isEnabled());
        assertFalse(NAZARASDK.CrossPromotion.isCPReady());
    }

    @Test
    public void noFillIsAskedAgainAfterTheDelayOnlyWithCacheOnFail() {
        // Each pass restarts the SDK, so both cases run in one test without sharing state.
        for (boolean cacheOnFail : new boolean[]{true, false}) {
            MobileAds.noFill = true;
            crossPromo("\"key\":\"cp-unit|1.0\",\"packages\":\"com.other.game\",\"delay_time\":5,\"cache_onfail\":" + cacheOnFail);
            assertFalse(NAZARASDK.CrossPromotion.isCPReady());
            MobileAds.noFill = false;
            // Moving the clock 5000 ms covers a delay_time of 5; the ad is asked for again only
            // when cache_onfail is true.
            TestSdk.idleFor(5000);
            assertEquals(cacheOnFail, NAZARASDK.CrossPromotion.isCPReady());
        }
    }

    @Test
    public void closingTheCrossPromotionOpensNothingAndUsesTheAdUp() {
        Activity act = crossPromo("\"key\":\"cp-unit|1.0\",\"packages\":\"com.other.game\"");
        NAZARASDK.CrossPromotion.showCP();
        click("button_close");
        // Closing opens no store page, and the shown ad is used up, so none is ready.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(NAZARASDK.CrossPromotion.isCPReady());
    }

    @Test
    public void exitAdsStayOffWhileTheirGameIsInstalled() {
        // The listed game is this installed app, so exit ads are disabled, showing does nothing
        // and no dfp_action rows are logged.
        exitAds("in.co.cc.nsdk");
        assertFalse(NAZARASDK.ExitAds.isExitAdReady());
        assertFalse(NAZARASDK.Mediation.DFPAds.isEnabled());
        NAZARASDK.ExitAds.showExitAd();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(asList(), FeatureModulesJobTest.td("dfp_ads", "dfp_action"));
    }

    @Test
    public void exitAdNoFillIsLoggedAndTheCloseButtonRequestsTheNext() {
        MobileAds.noFill = true;
        exitAds("com.promoted.game");
        assertFalse(NAZARASDK.ExitAds.isExitAdReady());
        assertEquals(asList("Requested", "onAdFailedToLoad"), FeatureModulesJobTest.td("dfp_ads", "dfp_action"));
        // The failure's row carries message "3" alongside its onAdFailedToLoad action.
        assertEquals("3", FeatureModulesJobTest.td("dfp_ads", "message").get(1));

        MobileAds.noFill = false;
        exitAds("com.promoted.game");
        NAZARASDK.ExitAds.showExitAd();
        click("button_close");
        // The close button requests the next ad, so one is ready again; the action rows record
        // that order, with the dismiss logged between the new request and its load.
        assertTrue(NAZARASDK.ExitAds.isExitAdReady());
        assertEquals(asList("Requested", "onAdLoaded", "ShowAds", "OnButtonClosed", "Requested", "onDismiss OnTouchOutside",
                "onAdLoaded"), FeatureModulesJobTest.td("dfp_ads", "dfp_action"));
    }
}
