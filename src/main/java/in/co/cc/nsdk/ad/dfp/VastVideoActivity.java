/*
 * Shows a single VAST ad full screen. onCreate finds the tag URL, requestAds builds an IMA loader,
 * a display container and a request, and the loaded manager is initialised and then started on its
 * LOADED event. onEvent, error and onBackPressed end the activity. The same error listener is put
 * on the loader and on the manager, so load and playback failures take one path. adPlaying, set
 * from the content pause and resume events, decides whether the lifecycle methods pause and resume
 * the ad, and onDestroy releases the manager.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Plays one VAST ad tag full screen through IMA and finishes when all ads are done, on any error
 * or on Back. Extras: "dfp_url", the tag URL as a String (IMAVastSDK) or the id of a string
 * resource holding it (ShowDFPVideo); "debug" logs the ad events. Progress goes to
 * IMAVastSDK.sharedInstance().sdkListener when one is set.
 */
public class VastVideoActivity extends Activity {

    private static final String TAG = "VastVideoActivity";

    private boolean debug;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    /**
     * True between CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED; only then do onPause and
     * onResume touch the manager.
     */
    private boolean adPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Read before any MyLog call, because MyLog logs only when this is set.
        debug = getIntent().getBooleanExtra("debug", false);

        // getStringExtra gives null when the extra was stored as an int, so the resource id form
        // falls through to the lookup below.
        String url = getIntent().getStringExtra("dfp_url");
        if (url == null) {
            // 0 means there is no int extra; getString throws for an id with no string resource,
            // which is caught and leaves url null.
            int resId = getIntent().getIntExtra("dfp_url", 0);
            try {
                if (resId != 0) url = getString(resId);
            } catch (Exception e) {
                MyLog("dfp_url resource " + resId + " not found");
            }
        }
        // A blank URL such as "  " is treated like a missing one and ends the activity through
        // error.
        if (url == null || url.trim().isEmpty()) {
            error("empty ad tag url");
            return;
        }
        requestAds(url, container);
    }

    private void requestAds(String url, FrameLayout container) {
        // Fetched once here for the request event; the callbacks below read the listener again
        // when they fire.
        final IMAVastSDK.IMAVastSDKCallbackListener listener = listener();
        if (listener != null) listener.onEventVideoRequest();

        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        adsLoader = factory.createAdsLoader(this);
        final AdErrorEvent.AdErrorListener errorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                error(adErrorEvent.getError().getMessage());
            }
        };
        adsLoader.addAdErrorListener(errorListener);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
                MyLog("onAdsManagerLoaded");
                adsManager = event.getAdsManager();
                // Errors during playback go through the same listener as load errors.
                adsManager.addAdErrorListener(errorListener);
                adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        onEvent(adEvent.getType());
                    }
                });
                IMAVastSDK.IMAVastSDKCallbackListener l = listener();
                if (l != null) l.onEventVideoCache();
                // Initialising the manager leads to the LOADED event, where onEvent starts
                // playback.
                adsManager.init();
            }
        });

        AdDisplayContainer displayContainer = factory.createAdDisplayContainer();
        // The ad draws into the FrameLayout that onCreate set as the content view.
        displayContainer.setAdContainer(container);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(url);
        request.setAdDisplayContainer(displayContainer);
        MyLog("requestAds " + url);
        adsLoader.requestAds(request);
    }

    private void onEvent(AdEvent.AdEventType type) {
        MyLog("onAdEvent " + type);
        IMAVastSDK.IMAVastSDKCallbackListener listener = listener();
        // Every event is passed to the listener before it is acted on, including
        // ALL_ADS_COMPLETED.
        if (listener != null) listener.onEventVideoPlay(type);
        switch (type) {
            case LOADED:
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                adPlaying = true;
                break;
            case CONTENT_RESUME_REQUESTED:
                adPlaying = false;
                break;
            case ALL_ADS_COMPLETED:
                finish();
                break;
            default:
                break;
        }
    }

    private void error(String message) {
        MyLog("error " + message);
        IMAVastSDK.IMAVastSDKCallbackListener listener = listener();
        if (listener != null) listener.onErrorReceived(message);
        // Every error ends the activity after the listener is told.
        finish();
    }

    @Override
    public void onBackPressed() {
        IMAVastSDK.IMAVastSDKCallbackListener listener = listener();
        if (listener != null) listener.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        if (adsManager != null && adPlaying) adsManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsManager != null && adPlaying) adsManager.resume();
    }

    @Override
    protected void onDestroy() {
        if (adsManager != null) {
            adsManager.destroy();
            // Nulled so the lifecycle methods see no manager once it is destroyed.
            adsManager = null;
        }
        super.onDestroy();
    }

    private static IMAVastSDK.IMAVastSDKCallbackListener listener() {
        // Read on each call, so a listener set or replaced on IMAVastSDK while the ad runs is the
        // one used.
        return IMAVastSDK.sharedInstance().sdkListener;
    }

    private void MyLog(String msg) {
        if (debug) Log.e(TAG, msg);
    }
}
