/* Stand-in for the MobVista SDK (com.mobvista.msdk), only the members this project calls. */
package com.mobvista.msdk.interstitialvideo.out;

public interface InterstitialVideoListenr {
    void onVideoLoadSuccess(String unitId);
    void onVideoLoadFail(String error);
    void onAdShow();
    void onAdClose(boolean isCompleteView);
    void onShowFail(String error);
    void onVideoAdClicked(String unitId);
}
