package in.co.cc.nsdk.ad;

import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.VideoCallback;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;

import java.util.HashMap;

/**
 * Holds the game's mediation listeners and sends mediation events to the ads funnel.
 */
public class EventTracker {

    private static VideoCallback videoListener;
    private static InterstitialCallback interstitialListener;

    public static void setListener(VideoCallback videoCallback, InterstitialCallback interstitialCallback) {
        videoListener = videoCallback;
        interstitialListener = interstitialCallback;
    }

    /** May be null: the game passed none, or mediation was not started. */
    public static VideoCallback getVideoListener() {
        return videoListener;
    }

    /** May be null: the game passed none, or mediation was not started. */
    public static InterstitialCallback getInterstitialListener() {
        return interstitialListener;
    }

    /**
     * Sends a copy of the map as a "nazara_ads_funnel" event; the funnel adds user, session and
     * connection keys to what it gets, so the caller's map stays as it was.
     */
    public static void logEvent(HashMap<String, String> event) {
        if (event == null) return;
        AdsFunnel.getInstance().TDLogEvent(new HashMap<>(event));
    }
}
