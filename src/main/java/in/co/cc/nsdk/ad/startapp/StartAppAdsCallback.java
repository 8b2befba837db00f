package in.co.cc.nsdk.ad.startapp;

import java.util.HashMap;

/**
 * Listener for StartApp interstitial events, from request to click. Each method receives a map of
 * string event details.
 */
public interface StartAppAdsCallback {

	/**
	 * When StartApp Interstitial requested
	 * 
	 * @param param
	 */
	void onInterstitialAdRequestSend(HashMap<String, String> param);

	/**
	 * When StartApp Interstitial loaded
	 * 
	 * @param param
	 */
	void onInterstitialAdLoaded(HashMap<String, String> param);

	/**
	 * When StartApp Interstitial failed to load
	 * 
	 * @param param
	 */
	void onFailedToLoadInterstitialAd(HashMap<String, String> param);
	/**
	 * When StartApp Interstitial show ad 
	 * 
	 * @param param
	 */
	void onShowInterstitialAd(HashMap<String, String> param);
	/**
	 * When StartApp Interstitial ad is shown
	 * 
	 * @param param
	 */
	void onInterstitialAdShown(HashMap<String, String> param);
	/**
	 * When StartApp Interstitial ad is closed
	 * 
	 * @param param
	 */
	void onInterstitialAdClosed(HashMap<String, String> param);
	
	/**
	 * When StartApp Interstitial ad is clicked
	 * 
	 * @param param
	 */
	void onInterstitialAdClicked(HashMap<String, String> param);

	

}
