/*
 * Decides, each time init runs, whether to show a blocking update dialog. enable() stores the
 * remote settings. init() compares the installed app version with the Play Store version and stops
 * when the store version is missing, unparsable or not newer. Otherwise it notes whether the app
 * version is in the excluded list, whether the user id is in the device list and whether the app
 * version is in the skip list. It then asks isForceUpdate() and shows the dialog. Most methods
 * read and write the static instance's fields rather than this, so every call should go through
 * getInstance().
 */
package in.co.cc.nsdk.modules.forceupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;

import java.util.HashMap;

public class ForceUpdateManager {
    // instance of this class.
    private static ForceUpdateManager sInstance;
    private String TAG = "ForceUpdate";
    private Activity mActivity;
    private boolean enable = false;
    private boolean debug = false;
    /**
     * Set when the app version appears in excluded_versions. It blocks the regular prompt but not
     * a device-id match.
     */
    private boolean excludedVersion = false;
    /**
     * Set when the app version appears in skip_excluded_version. It turns the Skip button into
     * Exit, which also closes the activity.
     */
    private boolean skipExcludedVersion = false;
    /**
     * Set when the user id appears in device_ids. It forces the prompt whatever the version
     * strings say, but only once init gets past the version check.
     */
    private boolean enableDeviceId = false;
    private String play_store_version = null;
    private String excluded_versions = null;
    private String skip_excluded_version = null;
    private String device_ids = null;
    private String title = null;
    private String message = null;

    /**
     * Store and app versions with dots removed and parsed to int, where -1 means missing or
     * unparsable. Only the -1 test uses them; the actual ordering comes from compareVersions.
     */
    private int iPlayStoreVersion = -1;
    private int iGameVersion = -1;
    private String gameVersion = null;

    private AlertDialog.Builder builder = null;

    private AlertDialog dialog = null;

    public ForceUpdateManager() {
    }

    public static ForceUpdateManager getInstance() {
        if (sInstance == null)
            sInstance = new ForceUpdateManager();
        return sInstance;
    }

    public void enable(boolean enable,boolean debug
            ,String play_store_version
            ,String excluded_versions
            ,String skip_excluded_version
            ,String device_ids
            ,String title
            ,String message ){
        // Only stores the settings, and nothing is checked until init(). The list arguments are
        // semicolon-separated, and title and message become the dialog text.
        this.enable = enable;
        this.debug = debug;
        this.play_store_version  = play_store_version;
        this.excluded_versions = excluded_versions;
        this.skip_excluded_version = skip_excluded_version;
        this.device_ids = device_ids;
        this.title = title;
        this.message = message;

        MyLog( "enable " + enable + " " + debug + " " + play_store_version + " " + excluded_versions + " " + device_ids );
    }

    public void init(Activity activity) {
        if (!isEnabled()) {
            MyLog("ForceUpdate not initialised");
            return;
        }

        mActivity = activity;

        sInstance.gameVersion = NAZARASDK.Util.getAppVersion();
        try {
            if(sInstance.play_store_version != null) {
                String sVersion = remove(sInstance.play_store_version, ".");
                MyLog("Play Store Version " + sInstance.play_store_version + " = " + sVersion);
                sInstance.iPlayStoreVersion = Integer.parseInt(sVersion.trim());
            }

            if(sInstance.gameVersion != null) {
                String sVersion = remove(sInstance.gameVersion, ".");
                MyLog("game Version " + sInstance.gameVersion + " = " + sVersion);
                sInstance.iGameVersion = Integer.parseInt(sVersion.trim());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        /** Check Google Play-Store Version is high then game version, part by part once both are numbers */
        if( iPlayStoreVersion == -1 || (iGameVersion != -1 && compareVersions(sInstance.gameVersion, sInstance.play_store_version) >= 0) )
            return;

        // Reached only when the store version parsed and is newer, or when the app version could
        // not be parsed. For example, app 1.9 against store 1.10 gets -1 from compareVersions and
        // continues here, while app 1.10 against store 1.9 returns early.
        String localKey = checkVersion(sInstance.excluded_versions);
        if( localKey != null ) {
            // Only assigned when an entry matches. checkVersion then returns the app version
            // itself, so this is true.
            sInstance.excludedVersion = localKey.equals(sInstance.gameVersion);
        }

        // The device check sits after the early return, so a listed user id cannot bring up the
        // dialog while the app is already current.
        sInstance.setDeviceEnable(sInstance.device_ids);

        /** sInstance.skip_excluded_version is a semicolon-separated list of versions */
        String skipVersion = checkVersion(sInstance.skip_excluded_version);
        if( skipVersion != null ) {
            sInstance.skipExcludedVersion = skipVersion.equals(sInstance.gameVersion);
        }

        if(isForceUpdate()) {
            sInstance.showConfirmation();
        }
    }

    /**
     * Compares dotted versions part by part as numbers, a missing or empty part counting as 0, so
     * 1.10 is newer than 1.9 and 1.0.5 is older than 1.1.
     */
    private int compareVersions(String a, String b) {
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");
        // Loops to the longer length so that 1.0 and 1.0.0 compare equal. The first differing part
        // decides the sign.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            // An empty part, such as the middle of 1..2, counts as 0. A non-numeric part throws
            // NumberFormatException.
            int partA = i < partsA.length && !partsA[i].isEmpty() ? Integer.parseInt(partsA[i]) : 0;
            int partB = i < partsB.length && !partsB[i].isEmpty() ? Integer.parseInt(partsB[i]) : 0;
            if (partA != partB)
                return partA < partB ? -1 : 1;
        }
        return 0;
    }

    /**
     * Deletes every occurrence of str, repeating replace until none is left. Removing ab from aabb
     * gives ab after one pass and an empty string after the second. A null value, or a null or
     * empty str, comes back unchanged.
     */
    private String remove(String value, String str){
        if( value == null )
            return value;

        if( str == null || str.isEmpty() )
            return value;

        while (value.indexOf(str) != -1)
            value = value.replace(str, "");

        return value;
    }

    /**
     * Enables the device when the user id is in the semicolon-separated list,
     * e.g. 1191;1192;1193;1195
     */
    private void setDeviceEnable( String deviceIds ){
        // Cleared first so an earlier match does not carry over. A null or empty list leaves it
        // false.
        sInstance.enableDeviceId = false;

        while( deviceIds != null && ! deviceIds.isEmpty() && !deviceIds.equals("") ) {
            // Without a semicolon the whole remainder is the last entry; otherwise only the text
            // before the first semicolon is compared.
            if (deviceIds.indexOf(';') == -1) {
                if (NAZARASDK.Util.getUserId().equals(deviceIds)) {
                    sInstance.enableDeviceId = true;
                    break;
                }
            }else{
                String deviceId = deviceIds.substring(0, (deviceIds.indexOf(';')));
                if (NAZARASDK.Util.getUserId().equals(deviceId)) {
                    sInstance.enableDeviceId = true;
                    break;
                }
            }

            // The last entry was checked without a match, so the walk ends here.
            if( deviceIds.indexOf(';') == -1 ){
                sInstance.enableDeviceId = false;
                break;
            }
            // Drops the entry just checked. With 1191;1192 and user 1192, the second pass compares
            // 1192 and matches. A trailing semicolon leaves an empty remainder, which ends the
            // loop.
            deviceIds = deviceIds.substring(deviceIds.indexOf(';') + 1);
        }

        // Logs the remainder of the list where the walk stopped, not the original list.
        MyLog("===== setDeviceEnable localVersions " + deviceIds + " enableDeviceId " + sInstance.enableDeviceId);
    }

    /**
     * Returns the entry of the semicolon-separated version list that equals the app version,
     * e.g. 5.3.2.11;5.3.2.34
     */
    private String checkVersion(String localKey ){
        while( localKey != null && ! localKey.isEmpty() ) {
            MyLog("getVersionKey semiColon index " + localKey.indexOf(';') + " localKey " + localKey);

            if (localKey.indexOf(';') == -1) {
                if (NAZARASDK.Util.getAppVersion().equals(localKey))
                    return localKey;
                else
                    return null;
            }else{
                String key_version = localKey.substring(0, (localKey.indexOf(';')));
                MyLog( "getVersionKey key_version " + key_version
                        + " version " + key_version
                        + " Version " + NAZARASDK.Util.getAppVersion());
                if (NAZARASDK.Util.getAppVersion().equals(key_version))
                    return key_version;
            }

            localKey = localKey.substring(localKey.indexOf(';') + 1);
        }

        return null;
    }

    /**
     * Reads the shared instance rather than this, so getInstance() must already have created it.
     */
    public boolean isEnabled(){
        return sInstance.enable;
    }

    public boolean isForceUpdate(){
        // True when enabled, the app version string differs exactly from the store string and the
        // version is not excluded. It is also true whenever the user id is listed.
        return ( ( sInstance.enable
                && !sInstance.gameVersion.equals(sInstance.play_store_version)
                && !sInstance.excludedVersion )
                || ( sInstance.enableDeviceId ) );
    }

    public void MyLog( String msg ){
        // Logs at error level only when debug was passed as true to enable().
        if( sInstance != null && sInstance.debug )
            Log.e(TAG,msg);
    }

    private void showConfirmation() {

        sInstance.builder = new AlertDialog.Builder(sInstance.mActivity);

        // Together with setCanceledOnTouchOutside(false) below, neither the back key nor a tap
        // outside closes the dialog; only the button handlers do.
        sInstance.builder.setCancelable(false);

        // The listeners are null here and set on the button views in onShow instead. AlertDialog
        // dismisses after its own click handling, so this keeps the dialog up after Update Now
        // opens the store.
        sInstance.builder.setPositiveButton("Update Now", null);

        // Versions in the skip list get Exit in place of Skip.
        if(!sInstance.skipExcludedVersion)
            sInstance.builder.setNegativeButton("Skip", null);
        else
            sInstance.builder.setNegativeButton("Exit", null);

        sInstance.builder.setTitle(sInstance.title);
        sInstance.builder.setMessage(sInstance.message);

        sInstance.dialog = sInstance.builder.create();
        sInstance.dialog.setCanceledOnTouchOutside(false);
        sInstance.dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons can be looked up only once it is shown, which is why they
                // are wired inside onShow.
                Button b = sInstance.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = NAZARASDK.Util.getGamePackage();
                        // Opens the store page for the game package with a forceupdate referrer,
                        // then records UpdateClick. The dialog stays open.
                        sInstance.mActivity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id
                                        + "&referrer=utm_source%3Dforceupdate"))
                            );

                        HashMap<String, String> objHashMap = new HashMap<String, String>();
                        objHashMap.put("Action", "UpdateClick");
                        AdsFunnel.getInstance().forceUpdateEvent(objHashMap);
                    }
                });

                if(!sInstance.skipExcludedVersion) {
                    b = sInstance.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sInstance.dialog != null && sInstance.dialog.isShowing()) {
                                sInstance.dialog.dismiss();
                            }
                            HashMap<String, String> objHashMap = new HashMap<String, String>();
                            objHashMap.put("Action", "Skip");
                            AdsFunnel.getInstance().forceUpdateEvent(objHashMap);

                        }
                    });
                }else{
                    b = sInstance.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (sInstance.dialog != null && sInstance.dialog.isShowing()) {
                                sInstance.dialog.dismiss();
                            }
                            HashMap<String, String> objHashMap = new HashMap<String, String>();
                            objHashMap.put("Action", "Exit");
                            AdsFunnel.getInstance().forceUpdateEvent(objHashMap);
                            // Ends the host activity after recording Exit.
                            sInstance.mActivity.finish();
                        }
                    });
                }

            }
        });

        // Showing is skipped on a finishing activity, and the Show event is recorded only when the
        // dialog actually appears.
        if (!sInstance.mActivity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
            HashMap<String, String> objHashMap = new HashMap<String, String>();
            objHashMap.put("Action", "Show");
            AdsFunnel.getInstance().forceUpdateEvent(objHashMap);
        }
    }

    //*//////////////*//
    //* BOILERPLATE *//
    //*//////////////*//

    // The code in this section is boilerplate to work with many activity lifecycle methods.
    public void onDestroy() {

        // Dismisses the dialog so its window is not left attached to the destroyed activity.
        if (sInstance.dialog != null) {
            sInstance.dialog.dismiss();
        }
    }

    public void onPause() {

    }
}
