/*
 * Receives DFPManager's video events as maps of network, action and ad type. A completed video
 * arrives as onDFPVideoRewarded.
 */
package in.co.cc.nsdk.ad.dfp;

import java.util.HashMap;

public interface DFPVideoCallback {
    void onDFPVideoRequestSend(HashMap<String,String> data);
    void onDFPVideoLoaded(HashMap<String,String> data);
    void onDFPVideoErrorReceived(HashMap<String,String> data);
    void onShowDFPVideo(HashMap<String,String> data);
    void onDFPVideoClosed(HashMap<String,String> data);
    void onDFPVideoRewarded(HashMap<String,String> data);
}
