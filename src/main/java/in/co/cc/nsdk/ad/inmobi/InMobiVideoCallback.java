package in.co.cc.nsdk.ad.inmobi;

import java.util.HashMap;

/**
 * Receives InMobi rewarded video events as maps of string details (Ad Network, Ad type, Action).
 */
public interface InMobiVideoCallback {
    void onVideoAdRequestSend(HashMap<String, String> param);

    void onVideoLoadSucceeded(HashMap<String, String> param);

    void onVideoLoadFailed(HashMap<String, String> param);

    void onVideoDisplayed(HashMap<String, String> param);

    void onVideoInteraction(HashMap<String, String> param);

    void onVideoDismissed(HashMap<String, String> param);

    void onVideoRewardActionCompleted(HashMap<String, String> param);

    void onShowVideo(HashMap<String, String> param);
}
