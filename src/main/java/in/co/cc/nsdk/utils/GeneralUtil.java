package in.co.cc.nsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;

/**
 * Runtime permissions and small package helpers. Permission requests use code 125; the game
 * passes the result to NAZARASDK.onRequestPermissionsResult, which tells externalObserver.
 */
public class GeneralUtil {

    public static final int PERMISSION_REQUEST_CODE = 125;

    public static AskPermissionObserver externalObserver;

    /**
     * The default set: RECORD_AUDIO for Zapr, READ_PHONE_STATE for IMEI/IMSI.
     */
    public static String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    // When true, askPermission first explains the missing permissions in a dialog and asks the
    // system once it is confirmed.
    private static boolean permissionDialog = false;
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static void setPermissionDialog(boolean show) {
        permissionDialog = show;
    }

    public static void askPermission(Activity activity, AskPermissionObserver observer) {
        askPermission(activity, observer, permissions);
    }

    /**
     * Asks only for the permissions not yet granted. When all are granted the observer hears true
     * at once and nothing is shown.
     */
    public static void askPermission(final Activity activity, AskPermissionObserver observer, String[] wanted) {
        externalObserver = observer;
        activityRef = new WeakReference<>(activity);
        List<String> missing = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (String permission : wanted) {
            if (!hasPermissionGranted(activity, permission)) {
                missing.add(permission);
                names.append("\n").append(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        if (missing.isEmpty()) {
            if (observer != null) {
                observer.onAskPermission(true);
            }
            return;
        }
        final String[] request = missing.toArray(new String[0]);
        if (!permissionDialog) {
            activity.requestPermissions(request, PERMISSION_REQUEST_CODE);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("The game needs these permissions:" + names)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(request, PERMISSION_REQUEST_CODE);
                    }
                })
                .show();
    }

    public static boolean hasPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissionGranted(Context context, String[] wanted) {
        for (String permission : wanted) {
            if (!hasPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the activity of the last askPermission call; false when there is none.
     */
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        Activity activity = activityRef.get();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Checks against the activity mediation runs on; false before mediation init.
     */
    public static boolean isRecordAudioGranted() {
        Activity activity = MediationManager.getInstance().mActivity;
        return activity != null && hasPermissionGranted(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package, in the Play Store app or else in a browser.
     */
    public static void openGameInPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
