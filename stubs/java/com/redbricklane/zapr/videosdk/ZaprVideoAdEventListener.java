/* Stand-in for the Zapr SDK (com.redbricklane), only the members this project calls. */
package com.redbricklane.zapr.videosdk;

import com.redbricklane.zapr.videosdk.net.VideoAdResponse;

public interface ZaprVideoAdEventListener {
    void onVideoAdError(int errorCode, String errorMessage);
    void onResponseReceived(VideoAdResponse response);
    void onAdReady(VideoAdResponse response, String extraData);
    void onVideoAdStarted();
    void onVideoAdClicked();
    void onVideoAdFinished();
    void onVideoPlayerClosed();
}
