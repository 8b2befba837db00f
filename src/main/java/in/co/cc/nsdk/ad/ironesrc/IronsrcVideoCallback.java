package in.co.cc.nsdk.ad.ironesrc;

import java.util.HashMap;

/**
 * Receives IronSource rewarded video events as maps of string details; onVideoAvailabilityChanged also gets the availability.
 */
public interface IronsrcVideoCallback {
    void onRewardedVideoRequestSend(HashMap<String, String> param);

    void onVideoAvailabilityChanged(HashMap<String, String> param, boolean available);

    void onVideoStart(HashMap<String, String> param);

    void onRewardedVideoAdClosed(HashMap<String, String> param);

    void onRewardedVideoAdRewarded(HashMap<String, String> param);

    void onShowRewardedVideo(HashMap<String, String> param);
}
