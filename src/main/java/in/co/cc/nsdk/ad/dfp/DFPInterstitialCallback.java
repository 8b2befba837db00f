/*
 * Receives DFPHTMLManager's ad events, each as a map of network, action and ad type.
 * DFPHTMLManager calls OnAdLoaded, OnAdError, OnAdOpened, OnAdClosed and onAdRequestSend.
 */
package in.co.cc.nsdk.ad.dfp;

import java.util.HashMap;

public interface DFPInterstitialCallback {
    void OnAdLoaded(HashMap<String,String> data);
    void OnAdError(HashMap<String,String> data);
    void OnAdOpened(HashMap<String,String> data);
    void OnAdClicked(HashMap<String,String> data);
    void OnAdClosed(HashMap<String,String> data);
    void onAdRequestSend(HashMap<String,String> data);
    void onShowAd(HashMap<String,String> data);
    void onSkipEnable(HashMap<String,String> data);
}
