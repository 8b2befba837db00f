package in.co.cc.nsdk.ad.pokkt;

import java.util.HashMap;

/**
 * Listener for Pokkt video events, from request and caching through display, close, skip,
 * completion and reward. Each method receives a map of string event details.
 */
public interface PokktVideoCallback {

	/**
	 * When Pokkt Video  requested
	 * 
	 * @param param
	 */
	void onPokktVideoRequestSend(HashMap<String, String> param);

	/**
	 * When Pokkt Video Available for show
	 * 
	 * @param param
	 */
	void onAdAvailabilityStatus(HashMap<String, String> param);

	/**
	 * When Pokkt Video caching failed
	 * 
	 * @param param
	 */
	void onAdCachingFailed(HashMap<String, String> param);
	/**
	 * When Pokkt Video caching completed
	 * 
	 * @param param
	 */
	void onAdCachingCompleted(HashMap<String, String> param);
	/**
	 * When Pokkt Video ad show
	 * 
	 * @param param
	 */
	void onPokktShowVideo(HashMap<String, String> param);
	/**
	 * When Pokkt video ad displayed on screen
	 * 
	 * @param param
	 */
	void onAdDisplayed(HashMap<String, String> param);
	/**
	 * When Pokkt Video ad closed
	 * 
	 * @param param
	 */
	void onAdClosed(HashMap<String, String> param);
	/**
	 * When Pokkt Video ad skipped.
	 * 
	 * @param param
	 */
	void onAdSkipped(HashMap<String, String> param);
	/**
	 * When Pokkt Video ad completed.
	 * 
	 * @param param
	 */
	void onAdCompleted(HashMap<String, String> param);
	/**
	 * When Pokkt Video ad gratified.
	 * 
	 * @param param
	 */
	void onAdGratified(HashMap<String, String> param);
	/**
	 * When Pokkt ad is initialised.
	 * 
	 * @param param
	 */
	void onPokktInitialised(HashMap<String, String> param);

}
