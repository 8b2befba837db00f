package in.co.cc.nsdk.ad.mediation;

import java.util.HashMap;

/**
 * Banner events of the mediation layer. Each map carries "Ad Network", "Ad type" and "Action".
 */
public interface BannerCallback {

    void onAdRequestSend(HashMap<String, String> data);

    void onAdLoaded(HashMap<String, String> data);

    void onErrorReceived(HashMap<String, String> data);

    void onAdClicked(HashMap<String, String> data);

    void onAdOpened(HashMap<String, String> data);

    void onClosed(HashMap<String, String> data);

    void onShowAd(HashMap<String, String> data);
}
