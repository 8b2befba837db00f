/*
 * Declares the listener for rewarded video events, covering request, start, end, reward, show and
 * close, plus init and show failures. Each method receives a map of string details.
 */
package in.co.cc.nsdk.ad.mobvista;

import java.util.HashMap;

public interface MobVistaVideoCallback {
    void onRewardedVideoRequestSend(HashMap<String, String> res);

    void onRewardedVideoInitFail(HashMap<String, String> result);

    void onRewardedVideoShowFail(HashMap<String, String> result);

    void onVideoStart(HashMap<String, String> result);

    void onVideoEnd(HashMap<String, String> result);

    void onRewardedVideoAdRewarded(HashMap<String, String> result);

    void onShowRewardedVideo(HashMap<String, String> result);

    void onRewardedVideoAdClosed(HashMap<String, String> result);

    /**
     * Only this callback passes availability as a separate boolean beside the map.
     */
    void onVideoAvailabilityChanged(HashMap<String, String> result, boolean available);
}
