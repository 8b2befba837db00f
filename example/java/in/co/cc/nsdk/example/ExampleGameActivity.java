/*
 * Sets up the SDK in onCreate in a fixed order: init with game params, save and apply the app
 * config, start backend init, enable analytics and log one event, then start mediation with a
 * video and an interstitial listener. Every result, whether returned at once or delivered to a
 * callback, is added to the public log as a "what -> answer" line. ExampleRun reads these lines
 * and waits for given prefixes. The lifecycle overrides pass each Activity event on to the SDK,
 * and onRewardButton shows a video only when one is available.
 */
package in.co.cc.nsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.VideoCallback;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.network.observers.InitApiObserver;

/**
 * A game's main Activity using the SDK as the README tells: start, config, backend init, analytics,
 * ads and the lifecycle. Every answer the SDK gives is written to {@link #log}.
 */
public class ExampleGameActivity extends Activity {

    /** A small app config: two ad networks for video and interstitials, and a game section. */
    static final String CONFIG = "{\"game\":{\"lives\":3},"
            + "\"incentive\":["
            + "{\"name\":\"sequential\",\"enable\":true,\"fetch_top_video\":2,\"fetch_top_interstitial\":2},"
            + "{\"name\":\"fan\",\"enable\":true,\"tag\":\"FAN\",\"key\":\"fan-app\",\"key2\":\"fan-app\","
            + "\"video_key\":\"fan-video\",\"interstitial_key\":\"fan-interstitial\",\"priority\":0,\"ads_priority\":0,"
            + "\"video\":true,\"interstitial\":true},"
            + "{\"name\":\"vungle\",\"enable\":true,\"tag\":\"VUNGLE\",\"key\":\"vungle-app\",\"key2\":\"vungle-app\","
            + "\"video_key\":\"vungle-video\",\"interstitial_key\":\"vungle-interstitial\",\"priority\":1,\"ads_priority\":1,"
            + "\"video\":true,\"interstitial\":true}]}";

    /**
     * Public so that ExampleRun can read it after driving the Activity. Lines are appended in the
     * order the answers arrive, and the runner matches them by prefix, such as "video loaded".
     */
    public final List<String> log = new ArrayList<>();

    private void log(String what, Object answer) {
        // For example, log("Analytics.isEnabled", true) adds "Analytics.isEnabled -> true". A map
        // answer is written with its toString, so its key order is not fixed.
        log.add(what + " -> " + answer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HashMap<String, String> params = new HashMap<>();
        params.put("game_name", "Example Game");
        // Called before every other SDK call in this method. The params map carries only
        // game_name.
        NAZARASDK.init(this, params);
        log("getAllParams", NAZARASDK.getAllParams());

        // The JSON is saved before reflectFromAppConfig runs, and getGameConfig is read only after
        // both steps. Its incentive list sets priority and ads_priority to 0 for the first ad
        // network and 1 for the second.
        NAZARASDK.AppConfig.initialSave(CONFIG);
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        log("getGameConfig", NAZARASDK.AppConfig.getGameConfig());

        // The answer comes later through the observer. isApiInited is read inside the callback, so
        // a logged "Util.isApiInited" line shows that the callback has already run.
        NAZARASDK.Api.apiInit(new InitApiObserver() {
            @Override
            public void onInitApi(boolean success, String response) {
                log("Api.apiInit", success + " " + response);
                log("Util.isApiInited", NAZARASDK.Util.isApiInited());
            }
        });

        // Analytics is enabled before the "level_start" event with level=1 is logged, and
        // isEnabled is read only after both calls.
        ArrayList<AnalyticsType> analytics = new ArrayList<>();
        analytics.add(new AnalyticsType(AnalyticsType.TREASURE_DATA, "td-key", true, true, true));
        NAZARASDK.Analytics.enable(analytics);
        HashMap<String, String> event = new HashMap<>();
        event.put("level", "1");
        NAZARASDK.Analytics.logEvent(event, "level_start");
        log("Analytics.isEnabled", NAZARASDK.Analytics.isEnabled());

        // Each callback only logs the map it gets. In CallbackAction, a rewarded video close calls
        // onVideoRewarded and then onVideoClosed, so "video rewarded" comes before "video closed".
        NAZARASDK.Mediation.init(this, new VideoCallback() {
            public void onVideoRequestSend(HashMap<String, String> data) { log("video requested", data); }
            public void onVideoLoaded(HashMap<String, String> data) { log("video loaded", data); }
            public void onVideoError(HashMap<String, String> data) { log("video error", data); }
            public void onVideoClicked(HashMap<String, String> data) { log("video clicked", data); }
            public void onVideoStarted(HashMap<String, String> data) { log("video started", data); }
            public void onVideoClosed(HashMap<String, String> data) { log("video closed", data); }
            public void onShowVideo(HashMap<String, String> data) { log("video shown", data); }
            public void onVideoRewarded(HashMap<String, String> data) { log("video rewarded", data); }
        }, new InterstitialCallback() {
            public void onAdRequestSend(HashMap<String, String> data) { log("interstitial requested", data); }
            public void onAdLoaded(HashMap<String, String> data) { log("interstitial loaded", data); }
            public void onErrorReceived(HashMap<String, String> data) { log("interstitial error", data); }
            public void onAdClicked(HashMap<String, String> data) { log("interstitial clicked", data); }
            public void onAdOpened(HashMap<String, String> data) { log("interstitial opened", data); }
            public void onClosed(HashMap<String, String> data) { log("interstitial closed", data); }
            public void onShowAd(HashMap<String, String> data) { log("interstitial shown", data); }
        });
    }

    /** The game's "watch a video for a reward" button. */
    public void onRewardButton() {
        // The availability result is logged either way. A press with nothing loaded leaves only a
        // false line and does not call showVideo.
        boolean available = NAZARASDK.Mediation.isVideoAvailable();
        log("Mediation.isVideoAvailable", available);
        if (available) {
            NAZARASDK.Mediation.showVideo();
        }
    }

    @Override
    protected void onResume() {
        // Each lifecycle hook calls super first and then hands the same event to the SDK.
        super.onResume();
        NAZARASDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NAZARASDK.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NAZARASDK.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The SDK hears the back press before super runs, because the default super.onBackPressed
        // finishes the Activity.
        NAZARASDK.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and Intent are passed to the SDK unchanged, after super
        // has handled them.
        NAZARASDK.onActivityResult(requestCode, resultCode, data);
    }
}
