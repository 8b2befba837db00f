/*
 * Declares listener hooks for ad funnel stages: request sent, video or interstitial show
 * requested, loaded, started, clicked, gratified, closed, error and first request sent. Each hook
 * receives a map of string details.
 */
package in.co.cc.nsdk.ad.nazara_adfunnel;

import java.util.HashMap;

public interface AdsFunnelCallback {
    void requestSend(HashMap<String, String> res);

    void showVideoRequested(HashMap<String, String> res);

    void showInterstitialRequested(HashMap<String, String> res);

    void adsClosed(HashMap<String, String> res);

    void adsError(HashMap<String, String> res);

    void adsLoaded(HashMap<String, String> res);

    void adsGratify(HashMap<String, String> res);

    void adsStarted(HashMap<String, String> res);

    void adsClicked(HashMap<String, String> res);

    void firstRequestSend(HashMap<String, String> res);
}
