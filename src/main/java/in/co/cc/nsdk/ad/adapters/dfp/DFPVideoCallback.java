/*
 * Callback set for DFP video events, from the request being sent through load, error, show, close
 * and reward; each event passes a string-keyed response map.
 */
package in.co.cc.nsdk.ad.adapters.dfp;

import java.util.HashMap;

public interface DFPVideoCallback {

    /*
        DFP Video Apis
     */
    void onDFPVideoLoaded(HashMap<String, String> dfpResponse);

    void onDFPVideoErrorReceived(HashMap<String, String> dfpResponse);

    void onShowDFPVideo(HashMap<String, String> dfpResponse);

    void onDFPVideoRequestSend(HashMap<String, String> dfpResponse);

    void onDFPVideoClosed(HashMap<String, String> dfpResponse);

    void onDFPVideoRewarded(HashMap<String, String> dfpRepsonse);
}
