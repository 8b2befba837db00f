/*
 * Drives four game-facing features through NAZARASDK under Robolectric: cross promotion, exit ads,
 * rate us and force update. Each test checks the dialogs, the store intents and the analytics
 * rows. start sets the device id and the lifetime session, starts the SDK, turns analytics on,
 * applies the config and returns the activity. td reads one column of a table's rows, and view
 * finds dialog widgets by their resource name. The rate-us test moves the session number between
 * calls with session to check when the prompt is allowed again.
 */
package in.co.cc.nsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cross promotion, exit ads, rate us and force update as a game drives them through NAZARASDK:
 * the config enables the feature, the SDK shows its screen, the user's choice has its effect and
 * the steps reach Treasure Data.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureModulesJobTest {

    /** A fresh SDK with Treasure Data on, the given config, a device id and a lifetime session number. */
    public static Activity start(String config, String device, int session) {
        TestSdk.setDeviceId(device);
        session(session);
        TestSdk.start(new HashMap<>());
        TestSdk.enableTreasureData();
        TestSdk.configure(config);
        return TestSdk.activity();
    }

    /** The values of key in the rows Treasure Data got for the table. */
    public static List<Object> td(String table, String key) {
        List<Object> values = new ArrayList<>();
        // One value per row, in row order, and null where a row lacks the key. The lists therefore
        // compare in event order.
        for (Map<String, Object> row : TestSdk.tdRows(table)) values.add(row.get(key));
        return values;
    }

    /** A view of the dialog by its id name in the SDK's layouts. */
    public static View view(Dialog dialog, String id) {
        // getIdentifier looks ids up by name in the in.co.cc.nsdk package, so the SDK's layout ids
        // resolve without an R reference. An unknown name gives 0.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", "in.co.cc.nsdk"));
    }

    @Test
    public void crossPromotionShowsAGameNotInstalledAndOpensItsPage() {
        // packages lists this app's own package and another game. The app itself is installed, so
        // com.other.game is the one promoted.
        Activity act = start("{\"incentive\":[{\"name\":\"dfp_cp\",\"enable\":true,\"key\":\"cp-unit|1.0\","
                + "\"key2\":\"cp-template|1.0\",\"packages\":\"in.co.cc.nsdk;com.other.game\",\"ads\":true,\"retry\":1}]}",
                "dev-1", 1);
        NAZARASDK.CrossPromotion.init(act);
        // Not ready until the looper runs, because the load is answered asynchronously.
        assertFalse(NAZARASDK.CrossPromotion.isCPReady());
        TestSdk.idle();
        assertTrue(NAZARASDK.CrossPromotion.isCPReady());

        NAZARASDK.CrossPromotion.showCP();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        view(dialog, "mainImage").performClick();
        TestSdk.idle();
        assertFalse(dialog.isShowing());
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", open.getDataString());
        // The shown ad is used up and not replaced here, unlike the exit ad below.
        assertFalse(NAZARASDK.CrossPromotion.isCPReady());
    }

    @Test
    public void exitAdShowsAndIsReplacedAfterTheClick() {
        Activity act = start("{\"incentive\":[{\"name\":\"dfp_ads\",\"enable\":true,\"key\":\"exit-unit\","
                + "\"key2\":\"exit-template\",\"packages\":\"com.promoted.game\",\"ads\":true}]}", "dev-1", 1);
        NAZARASDK.ExitAds.init(act);
        TestSdk.idle();
        assertTrue(NAZARASDK.ExitAds.isExitAdReady());

        NAZARASDK.ExitAds.showExitAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) view(dialog, "mainImage")).getDrawable());
        view(dialog, "mainImage").performClick();
        // The click dismisses the dialog at once, with no idle. The replacement load needs the
        // idle that follows.
        assertFalse(dialog.isShowing());
        TestSdk.idle();
        assertTrue(NAZARASDK.ExitAds.isExitAdReady());
        // The rows show the click, then the new request, then the dismiss logged as "onDismiss
        // OnTouchOutside", then the new load.
        assertEquals(asList("Requested", "onAdLoaded", "ShowAds", "OnAdClicked", "Requested", "onDismiss OnTouchOutside",
                "onAdLoaded"), td("dfp_ads", "dfp_action"));
    }

    /** Sets the lifetime session number the SDK reads. */
    public static void session(int number) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes to the preferences file named "nsdk_lifetime_session_" plus the app package, key
        // lifetime_session. commit() writes synchronously, so the value is in place before the
        // next SDK read.
        app.getSharedPreferences("nsdk_lifetime_session_" + app.getPackageName(), Context.MODE_PRIVATE)
                .edit().putInt("lifetime_session", number).commit();
    }

    private static void press(AlertDialog dialog, String button) {
        // Runs queued looper tasks before the click, then checks that the click closed the dialog.
        TestSdk.idle();
        view(dialog, button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsAsksAgainAfterLaterSessionsAndNeverAfterRating() {
        // Session 2 equals first_launch_session, so the prompt is enabled.
        Activity act = start("{\"rate_us\":{\"enable\":true,\"first_launch_session\":2,\"later_session\":3}}", "dev-1", 2);
        NAZARASDK.Mediation.init(act, null, null);
        assertTrue(NAZARASDK.RateUs.isEnable());
        NAZARASDK.RateUs.showRateUs();
        press((AlertDialog) ShadowDialog.getLatestDialog(), "remind_me_later_btn");
        // After "remind me later" at session 2, the next prompt is due at 2 + later_session 3 = 5.
        // Session 4 is still off and 5 is on.
        assertFalse(NAZARASDK.RateUs.isEnable());
        session(4);
        assertFalse(NAZARASDK.RateUs.isEnable());
        session(5);
        assertTrue(NAZARASDK.RateUs.isEnable());

        NAZARASDK.RateUs.showRateUs();
        press((AlertDialog) ShadowDialog.getLatestDialog(), "rate_us_btn");
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=in.co.cc.nsdk&referrer=utm_source%3Drateus", store.getDataString());
        session(8);
        // After rating, the prompt stays off, at session 8 as well. The showRateUs call that
        // follows adds no row.
        assertFalse(NAZARASDK.RateUs.isEnable());
        NAZARASDK.RateUs.showRateUs();
        assertEquals(asList("show", "rateus_Later", "show", "rate_now"), td("rate_app", "Action"));
        // The session is recorded as a string: 2 for the first show and its Later, 5 for the
        // second show and its rating.
        assertEquals(asList("2", "2", "5", "5"), td("rate_app", "lifetime_session"));
    }

    @Test
    public void forceUpdateDialogOpensTheStoreStaysAndSkips() {
        Activity act = start("{\"force_update\":{\"enable\":true,\"play_store_version\":\"1.1\",\"title\":\"Update\","
                + "\"message\":\"A new version\"}}", "dev-1", 1);
        // init alone brings up the force-update dialog, with no show call.
        NAZARASDK.Mediation.init(act, null, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or a touch outside can't dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        TestSdk.idle();
        // The positive button opens the store page but leaves the dialog showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=in.co.cc.nsdk&referrer=utm_source%3Dforceupdate",
                shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        assertEquals("Skip", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        // Skip closes the dialog without finishing the game activity.
        assertFalse(act.isFinishing());
        assertEquals(asList("Show", "UpdateClick", "Skip"), td("force_update", "Action"));
    }
}
