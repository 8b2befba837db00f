package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import java.util.HashMap;
import java.util.Locale;

import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.CallbackAction;

/**
 * Base of the adapters for networks that have a direct manager (ad.admob, ad.pokkt, ...). The
 * direct manager's singleton loads, shows and times out its requests itself; the adapter
 * configures it from the mediation entry, forwards MediationManager's calls and turns the
 * manager's event maps ("Ad type", "Action", "Error_Msg") into CallbackAction codes.
 * Lifecycle calls are not forwarded: NAZARASDK.onPause/onResume/onDestroy already reach the
 * direct singletons.
 */
abstract class DirectManagerAdapter extends AdsNetworkCommon {

    CallbackAction callbackAction;

    /** A completed video reports Gratified without a Closed after it (Unity, Zapr). */
    boolean gratifiedEndsVideo;

    private final boolean[] gratified = new boolean[2];

    /** The direct managers need only the first key; they check the rest themselves. */
    @Override
    public boolean isVideoEnable() {
        return video_enable && isEnabled();
    }

    @Override
    public boolean isInterstitialEnable() {
        return interstitial_enable && isEnabled();
    }

    /**
     * Creates the CallbackAction the translated events go to, then configures and starts the
     * direct manager. A failure there leaves this network without ads but does not stop mediation.
     */
    @Override
    public void init(Activity activity) {
        if (activity == null || !isEnabled()) {
            MyLog(TAG + " init failed");
            return;
        }
        callbackAction = new CallbackAction();
        try {
            initDirect(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Hands the mediation entry to the direct manager and initialises it with translating callbacks. */
    abstract void initDirect(Activity activity);

    /** Translates one event map of the direct manager into a CallbackAction code. */
    void forward(HashMap<String, String> map) {
        String action = map == null ? null : map.get("Action");
        if (action == null || callbackAction == null) return;
        int type = "Video".equals(map.get("Ad type")) ? 1 : 0;
        switch (action.toLowerCase(Locale.ROOT)) {
            case "requested":
                callbackAction.sendCallback(this, type, 0);
                break;
            case "loaded":
                callbackAction.sendCallback(this, type, 2);
                break;
            case "fail to load":
                callbackAction.sendCallback(this, type, 3, map.get("Error_Msg"));
                break;
            case "showvideo":
            case "showad":
                gratified[type] = false;
                callbackAction.sendCallback(this, type, type == 1 ? 4 : 5);
                break;
            case "opened":
            case "started":
                callbackAction.sendCallback(this, type, 7);
                break;
            case "fail to render":
                callbackAction.sendCallback(this, type, 8);
                break;
            case "clicked":
                callbackAction.sendCallback(this, type, 12);
                break;
            case "gratified":
                if (gratifiedEndsVideo) callbackAction.sendCallback(this, type, 11);
                else gratified[type] = true;
                break;
            case "closed":
                callbackAction.sendCallback(this, type, gratified[type] || (type == 0 && showAsVideo) ? 11 : 9);
                gratified[type] = false;
                break;
            default:
                MyLog(TAG + " " + action);
        }
    }

    /** Request time-outs run in the direct manager's own RequestTimeoutThread. */
    @Override
    public void startRequestTimeoutVideo() {
        MyLog("video request timeout is kept by the direct manager");
    }

    @Override
    public void stopRequestTimeoutVideo() {
        MyLog("video request timeout is kept by the direct manager");
    }

    @Override
    public void startRequestTimeoutInterstitial() {
        MyLog("interstitial request timeout is kept by the direct manager");
    }

    @Override
    public void stopRequestTimeoutInterstitial() {
        MyLog("interstitial request timeout is kept by the direct manager");
    }
}
