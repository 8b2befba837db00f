package in.co.cc.nsdk.ad.zapr;

import java.util.HashMap;

/**
 * Receives Zapr rewarded video events as maps of string details (Ad Network, Ad type, Action).
 */
public interface ZaprVideoCallback {
    void onVideoAdRequestSend(HashMap<String, String> param);

    void onAdReady(HashMap<String, String> param);

    void onVideoAdStarted(HashMap<String, String> param);

    void onVideoAdClicked(HashMap<String, String> param);

    void onVideoPlayerClosed(HashMap<String, String> param);

    void onVideoAdError(HashMap<String, String> param);

    void onVideoAdFinished(HashMap<String, String> param);

    void onShowVideo(HashMap<String, String> param);
}
