/*
 * Tests the runtime permission flow of NAZARASDK.Util. In the first session askPermission shows an
 * explanation dialog, and only its positive button starts a system request for RECORD_AUDIO and
 * READ_PHONE_STATE with request code 125. Later sessions, or an explicit permission list, go
 * straight to the system. onRequestPermissionsResult passes the outcome to the observer, and a
 * refusal is stored in the NEVER_ASK_PERMISSION preferences.
 */
package in.co.cc.nsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import in.co.cc.nsdk.utils.GeneralUtil;

/** Runtime permissions as a game asks for them and hands the result back. */
@RunWith(RobolectricTestRunner.class)
public class CorePermissionsTest {

    /**
     * Collects, in order, each boolean the SDK passes to the permission observer.
     */
    private final ArrayList<Boolean> heard = new ArrayList<>();

    /**
     * Runs both before and after each test, because the dialog flag and the external observer are
     * static and would otherwise carry from one test to the next.
     */
    @Before
    @After
    public void resetStatics() {
        GeneralUtil.setPermissionDialog(false);
        GeneralUtil.externalObserver = null;
    }

    @Test
    public void firstSessionExplainsAsksAndRemembersRefusals() {
        Application app = TestSdk.start(null);
        Activity act = TestSdk.activity();
        NAZARASDK.Util.askPermission(act, heard::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is showing, no system request has been made.
        assertNull(shadowOf(act).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so that the permission request exists before it is
        // read.
        TestSdk.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertEquals(125, request.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO, READ_PHONE_STATE}, request.requestedPermissions);
        // After the first ask, the lifetime session number reads 1.
        assertEquals(1, NAZARASDK.Util.getLifeTimeSessionNumber());

        // The player refuses audio for good and grants the phone state.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Audio is denied and phone state granted, yet the observer hears a single true.
        NAZARASDK.onRequestPermissionsResult(125, request.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_GRANTED}, act);
        assertEquals(Collections.singletonList(true), heard);
        // Audio was denied while no rationale was to be shown, so it is stored as true under its
        // own name.
        assertTrue(act.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).getBoolean(RECORD_AUDIO, false));
        assertTrue(NAZARASDK.Util.hasPermissionGranted(READ_PHONE_STATE));
        // Audio is still missing, so both overloads report false.
        assertFalse(NAZARASDK.Util.hasAllPermissionGranted());
        assertFalse(NAZARASDK.Util.hasAllPermissionGranted(act));
        assertFalse(NAZARASDK.Util.shouldShowRequestPermissionRationale(RECORD_AUDIO));
        // Setting the rationale flag on the package manager shadow changes what the SDK reports.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        assertTrue(NAZARASDK.Util.shouldShowRequestPermissionRationale(RECORD_AUDIO));

        NAZARASDK.Util.openPermissionSetting(act);
        // Opening settings starts the app-details screen with a package: URI for this app.
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertTrue(NAZARASDK.Util.hasAllPermissionGranted());
    }

    @Test
    public void laterAsksGoStraightToTheSystem() {
        Application app = TestSdk.start(null);
        Activity act = TestSdk.activity();
        // Raising the session number past the first session makes askPermission skip the
        // explanation dialog.
        NAZARASDK.Util.setLifeTimeSessionNumber();
        NAZARASDK.Util.askPermission(act, heard::add);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(125, shadowOf(act).getLastRequestedPermission().requestCode);

        // Only what is still missing is asked for; a list asks without the explanation even in
        // the first session.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        NAZARASDK.Util.setPermissionDialog(true);
        // Audio is already granted, so only READ_PHONE_STATE is requested, with no dialog although
        // the dialog flag is set.
        NAZARASDK.Util.askPermission(act, heard::add, new ArrayList<>(Arrays.asList(RECORD_AUDIO, READ_PHONE_STATE)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(act).getLastRequestedPermission().requestedPermissions);

        // All granted: the observer hears true at once, nothing is asked.
        NAZARASDK.Util.askPermission(act, heard::add, new String[]{RECORD_AUDIO});
        assertEquals(Collections.singletonList(true), heard);
        // The last request is still the earlier one, which shows that nothing new was asked for.
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(act).getLastRequestedPermission().requestedPermissions);

        // A result for another request code reports false.
        NAZARASDK.onRequestPermissionsResult(7, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_GRANTED}, act);
        assertEquals(Arrays.asList(true, false), heard);
    }
}
