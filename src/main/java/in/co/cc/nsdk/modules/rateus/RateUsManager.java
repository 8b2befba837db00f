/*
 * Shows a custom rate-the-app dialog when the current session qualifies. enable() stores the
 * remote settings. init() records the activity, whether the app version is in the excluded list
 * and whether the user id is in the device list. showRateUs() then asks isRateUs(), which combines
 * those flags with session rules read from SPManager. The dialog's buttons write back to
 * SPManager: rating stores the app version and later stores the session number, and both steer
 * later showRateUs() calls. Fields live on the static instance, so calls should go through
 * getInstance(), and init() must precede showRateUs().
 */
package in.co.cc.nsdk.modules.rateus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class RateUsManager {
    // instance of this class.
    private static RateUsManager sInstance;
    private String TAG = "RateUs";
    private Activity mActivity;
    private boolean enable = false;
    private boolean debug = false;
    /**
     * Set when the app version appears in excluded_versions. It blocks the normal prompt but not a
     * device-id match.
     */
    private boolean excludedVersion = false;
    /**
     * Set when the user id appears in device_ids. It makes isRateUs true regardless of sessions or
     * earlier choices.
     */
    private boolean enableDeviceId = false;
    private String excluded_versions = null;
    private String device_ids = null;
    private String title = null;
    private String message = null;
    private String icon_name = null;
    private String bg_img = null;

    private String gameVersion = null;

    private AlertDialog dialog = null;

    /**
     * Lifetime session number from which the prompt qualifies when no later choice is stored.
     */
    private int first_launch_session = -1;
    /**
     * Interval in sessions after the later button. A value of 0 divides by zero in
     * getSessionEnabled.
     */
    private int later_session = -1;
    private int no_thanks_session = -1;

    public RateUsManager() {
    }

    public static RateUsManager getInstance() {
        if (sInstance == null)
            sInstance = new RateUsManager();
        return sInstance;
    }

    public void enable(boolean enable, boolean debug
                        ,String excluded_versions
                        ,String device_ids
                        ,String title
                        ,String message
                        ,String icon_name
                        ,String bg_img
                        ,int first_launch_session
                        ,int later_session
                        ,int no_thanks_session ){
        // Only stores the settings. The lists are semicolon-separated, and the session numbers are
        // compared with the SDK's lifetime session count.
        this.enable = enable;
        this.debug = debug;
        this.excluded_versions = excluded_versions;
        this.device_ids = device_ids;
        this.title = title;
        this.message = message;
        this.icon_name = icon_name;
        this.bg_img = bg_img;
        this.first_launch_session = first_launch_session;
        this.later_session = later_session;
        this.no_thanks_session = no_thanks_session;
        MyLog( "enable " + enable + " " + debug  + " " + excluded_versions + " " + device_ids);
    }

    public void init(Activity activity) {
        if (!isEnabled()) {
            MyLog("RateUs not initialised");
            return;
        }

        // Kept for the SPManager lookups and for building the dialog, so showRateUs() relies on
        // this having run.
        mActivity = activity;

        sInstance.gameVersion = NAZARASDK.Util.getAppVersion();

        String localKey = checkVersion(sInstance.excluded_versions);
        if( localKey != null ) {
            // Only assigned on a match, and a match returns the app version itself, so it becomes
            // true.
            sInstance.excludedVersion = localKey.equals(sInstance.gameVersion);
        }

        sInstance.setDeviceEnable(sInstance.device_ids);
    }

    public void showRateUs(){
        // Re-evaluates the session rules on every call, so calling it each session shows the
        // dialog only on qualifying ones.
        if(isRateUs()) {
            sInstance.showConfirmation();
        }else{
            MyLog( "RateUs not initialised ----222222222" );
        }
    }

    /**
     * Deletes every occurrence of str, repeating until none is left, so removing ab from aabb
     * gives an empty string after two passes. A null value, or a null or empty str, comes back
     * unchanged.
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

            if( deviceIds.indexOf(';') == -1 ){
                sInstance.enableDeviceId = false;
                break;
            }
            // Drops the entry just checked. For 1191;1192 with user 1192, the second pass matches.
            // A trailing semicolon leaves an empty remainder, which ends the loop.
            deviceIds = deviceIds.substring(deviceIds.indexOf(';') + 1);
        }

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

    public boolean isRateUs(){
        // A listed user id bypasses exclusion and every session rule, including an earlier rate
        // click. Otherwise the prompt needs enable, no exclusion and a qualifying session, and
        // getSessionEnabled runs only when the first two hold.
        return ( ( sInstance.enable && !sInstance.excludedVersion && getSessionEnabled()) || (sInstance.enableDeviceId ) );
    }

    private boolean getSessionEnabled(){
        // The SDK's lifetime session count, which every threshold below is measured against.
        int initCounter = NAZARASDK.Util.getLifeTimeSessionNumber();
        String sRateNoThanksVersion = SPManager.getInstance(sInstance.mActivity).getRateNoThanks();
        // After the rate button this stored value equals the app version, so the prompt stays off
        // until the app version changes.
        if( sRateNoThanksVersion != null && ! sRateNoThanksVersion.isEmpty() ){
            if( sRateNoThanksVersion.equals(NAZARASDK.Util.getAppVersion()) )
                return false;
        }

        String sRateLater = SPManager.getInstance(sInstance.mActivity).getRateLater();
        if( sRateLater != null && ! sRateLater.isEmpty() ){
            int iRateLater = -1;
            try{
                iRateLater = Integer.parseInt( sRateLater );
            }catch (Exception ex ){
                ex.printStackTrace();
            }
            // After "later", the dialog reappears every later_session sessions. For example, with
            // a stored value of 10 and later_session set to 5, it shows on sessions 15, 20 and so
            // on, not again in session 10. A later_session of 0 throws ArithmeticException. A
            // stored value that is not a number falls through to the first-launch rule.
            if( iRateLater > 0 ){
                return initCounter > iRateLater && ( ( initCounter - iRateLater )  % sInstance.later_session ) == 0;
            }
        }

        // With no usable later value, every session from first_launch_session onward qualifies.
        // With first_launch_session 3, sessions 1 and 2 return false, and 3, 4 and beyond return
        // true.
        return initCounter >= sInstance.first_launch_session ? true : false;
    }

    public void MyLog( String msg ){
        // Logs at error level only when debug was passed as true to enable().
        if( sInstance != null && sInstance.debug )
            Log.e(TAG,msg);
    }

    private void showConfirmation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(sInstance.mActivity);

        // The layout and the button ids are resolved by name through ViewUtil, so the host app
        // must supply rate_us_custom_dialog with rate_us_btn and remind_me_later_btn.
        final View view = LayoutInflater.from(sInstance.mActivity)
                .inflate(ViewUtil.getResId(sInstance.mActivity,"rate_us_custom_dialog","layout"),null);
        builder.setView(view);

        sInstance.dialog = builder.create();
        // Only outside taps are blocked. The builder keeps its default cancelable setting, so the
        // back key can close the dialog without storing anything, and the next qualifying
        // showRateUs() shows it again.
        sInstance.dialog.setCanceledOnTouchOutside(false);
        sInstance.dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Looked up on the inflated view once the dialog is shown, and wired there.
                ImageButton button = view.findViewById(ViewUtil.getResId(sInstance.mActivity,"rate_us_btn","id"));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Dismissed before leaving for the store, so the dialog is gone when the
                        // user returns.
                        if (sInstance.dialog != null && sInstance.dialog.isShowing()) {
                            sInstance.dialog.dismiss();
                        }

                        String id = NAZARASDK.Util.getGamePackage();
                        // Get google play intent
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + id
                                        + "&referrer=utm_source%3Drateus"));

                        // open google play as a separate document without keeping it in the history
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        // If no app handles the market link, the same page opens through the web
                        // store address.
                        try {
                            sInstance.mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            sInstance.mActivity.startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + NAZARASDK.Util.getGamePackage()
                                                    + "&referrer=utm_source%3Drateus")));
                        }

                        HashMap<String, String> objHashMap = new HashMap<String, String>();
                        objHashMap.put("Action", "rate_now");
                        AdsFunnel.getInstance().rateusEvent(objHashMap);

                        // Stores the app version under the no-thanks key, which getSessionEnabled
                        // reads to suppress the prompt for this version.
                        SPManager.getInstance(sInstance.mActivity).setRateNoThanks( "" +
                                NAZARASDK.Util.getAppVersion());

                    }
                });


                button = view.findViewById(ViewUtil.getResId(sInstance.mActivity,"remind_me_later_btn","id"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sInstance.dialog != null && sInstance.dialog.isShowing()) {
                            sInstance.dialog.dismiss();
                        }
                        HashMap<String, String> objHashMap = new HashMap<String, String>();
                        objHashMap.put("Action", "rateus_Later");
                        AdsFunnel.getInstance().rateusEvent(objHashMap);
                        // Stores the current lifetime session number. With later_session 5, a
                        // click in session 7 brings the prompt back in sessions 12, 17 and so on.
                        SPManager.getInstance(sInstance.mActivity).setRateLater( "" +
                                NAZARASDK.Util.getLifeTimeSessionNumber());
                    }
                });
            }
        });

        // Showing is skipped on a finishing activity, and the show event is sent only when the
        // dialog actually appears.
        if (!sInstance.mActivity.isFinishing() && !sInstance.dialog.isShowing()) {

            sInstance.dialog.show();
            // The window layout is set after show(), which would reset it. The values are raw
            // pixels, not dp.
            sInstance.dialog.getWindow().setLayout(300,300);
            HashMap<String, String> objHashMap = new HashMap<String, String>();
            objHashMap.put("Action", "show");
            AdsFunnel.getInstance().rateusEvent(objHashMap);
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
