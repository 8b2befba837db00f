package in.co.cc.nsdk.ad.ironesrc;

import java.util.HashMap;

/**
 * Receives IronSource banner events as maps of string details (Ad Network, Ad type, Action).
 */
public interface IronsrcBannerCallback {
    void onAdRequestSend(HashMap<String, String> param);

    void onAdLoaded(HashMap<String, String> param);

    void onAdOpened(HashMap<String, String> param);

    void onAdClosed(HashMap<String, String> param);

    void onAdFailedToLoad(HashMap<String, String> param);

    void onShowAd(HashMap<String, String> param);
}
