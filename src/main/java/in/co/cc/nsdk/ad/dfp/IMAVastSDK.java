package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.interactivemedia.v3.api.AdEvent;

/**
 * Starts VastVideoActivity for a video ad. The listener and activity from the last show() are kept
 * for the duration of that ad.
 */
public class IMAVastSDK {


    /**
     * The only instance of this class.
     */
    private static volatile IMAVastSDK instance; /*Don't change the volatile keyword*/

    /*
     * The object through which callback methods will be exercised.
     */
    public IMAVastSDKCallbackListener sdkListener;

    /*Don't change the private constructor*/
    private IMAVastSDK() {

    }

    public static IMAVastSDK sharedInstance() {
        if (instance == null) {
            synchronized (IMAVastSDK.class) {
                if (instance == null) {
                    instance = new IMAVastSDK();
                }
            }
        }
        return instance;
    }


    /**
     * Last activity passed to show(). Each call replaces it.
     */
    static Activity act = null;


    /**
     * act must be non-null. The listener is replaced on every call, and the activity is started on
     * the UI thread with "dfp_url" and "debug" extras.
     */
    public void show(Activity act, final String url, IMAVastSDKCallbackListener listener,final boolean debug) {
        IMAVastSDK.act = act;
        sdkListener = listener;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the static field when the task runs, so a show() call made before then
                // changes which activity is used.
                Intent intent = new Intent(IMAVastSDK.act, VastVideoActivity.class);
                intent.putExtra("dfp_url", url);
                intent.putExtra("debug",debug);
                IMAVastSDK.act.startActivity(intent);
            }
        });
    }


    /*ADD ANY CALLBACKS YOU WANT ON ACTIVITY*/
    public interface IMAVastSDKCallbackListener {

        void onBackPressed();

        void onErrorReceived(String data);

        void onEventVideoRequest();

        void onEventVideoCache();

        void onEventVideoPlay(AdEvent.AdEventType adEventType);

    }
}
