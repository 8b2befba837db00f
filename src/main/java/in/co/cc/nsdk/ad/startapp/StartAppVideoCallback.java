package in.co.cc.nsdk.ad.startapp;

import java.util.HashMap;

/**
 * Listener for StartApp video events, from request and readiness through playback, close and
 * click. Each method receives a map of string event details.
 */
public interface StartAppVideoCallback {

	/**
	 * When StartApp Video  requested
	 * 
	 * @param param
	 */
	void onVideoAdRequestSend(HashMap<String, String> param);

	/**
	 * When StartApp Video Available for show
	 * 
	 * @param param
	 */
	void onAdReady(HashMap<String, String> param);

	/**
	 * When StartApp Video caching failed
	 * 
	 * @param param
	 */
	void onVideoAdError(HashMap<String, String> param);
	/**
	 * When StartApp Video show ad 
	 * 
	 * @param param
	 */
	void onShowVideo(HashMap<String, String> param);
	/**
	 * When StartApp Video ad started
	 * 
	 * @param param
	 */
	void onVideoAdStarted(HashMap<String, String> param);
	/**
	 * When StartApp Video ad finished
	 * 
	 * @param param
	 */
	void onVideoAdFinished(HashMap<String, String> param);
	/**
	 * When StartApp Video ad closed
	 * 
	 * @param param
	 */
	void onVideoPlayerClosed(HashMap<String, String> param);
	/**
	 * When StartApp Video ad completed
	 * 
	 * @param param
	 */
	void onVideoPlayerCompleted(HashMap<String, String> param);
	/**
	 * When StartApp Video ad clicked
	 * 
	 * @param param
	 */
	void onVideoAdClicked(HashMap<String, String> param);

}
