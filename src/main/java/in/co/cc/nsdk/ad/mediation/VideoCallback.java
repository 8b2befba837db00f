package in.co.cc.nsdk.ad.mediation;

import java.util.HashMap;

/**
 * Rewarded video events of the mediation layer, implemented by the game. An interstitial shown in
 * place of a video (showVideo with no video loaded) also reports here, from onShowVideo on.
 * Each map carries "Ad Network" (the network's TAG), "Ad type", "Action" and, for errors,
 * "Error_Msg".
 */
public interface VideoCallback {

    void onVideoRequestSend(HashMap<String, String> data);

    void onVideoLoaded(HashMap<String, String> data);

    /** A failed load, a request timeout or a failed show. */
    void onVideoError(HashMap<String, String> data);

    void onVideoClicked(HashMap<String, String> data);

    void onVideoStarted(HashMap<String, String> data);

    /** Sent after onVideoRewarded when the video was watched to the end. */
    void onVideoClosed(HashMap<String, String> data);

    void onShowVideo(HashMap<String, String> data);

    /** The user earned the reward; sent just before onVideoClosed. */
    void onVideoRewarded(HashMap<String, String> data);
}
