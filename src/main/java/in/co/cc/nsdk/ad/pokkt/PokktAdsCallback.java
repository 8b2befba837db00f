package in.co.cc.nsdk.ad.pokkt;

import java.util.HashMap;

/**
 * Listener for Pokkt ad events. Each method receives a map of string details about the event.
 */
public interface PokktAdsCallback {

	/**
	 * When Pokkt ad is requested.
	 * 
	 * @param param
	 */
	void onAdRequestSend(HashMap<String, String> param);

	/**
	 * When Pokkt ad is loaded.
	 * 
	 * @param param
	 */
	void onAdLoaded(HashMap<String, String> param);

	/**
	 * When Pokkt ad failed to load.
	 * 
	 * @param param
	 */
	void onAdFailedToLoad(HashMap<String, String> param);

	/**
	 * When Pokkt ad is shown
	 * 
	 * @param param
	 */
	void onShowAd(HashMap<String, String> param);
	/**
	 * When Pokkt ad is opened
	 * 
	 * @param param
	 */
	void onAdOpened(HashMap<String, String> param);
	/**
	 * When Pokkt ad is closed
	 * 
	 * @param param
	 */
	void onAdClosed(HashMap<String, String> param);

}
