package in.co.cc.nsdk.ad.unity;

import java.util.HashMap;

/**
 * Listener for UnityAdsManager video events. Every map carries "Ad Network", "Ad type" and
 * "Action". Error maps also carry "LoadTime" and "Error_Msg", and onUnityAdsFinish fires only for
 * a completed, gratified video.
 */
public interface UnityAdsCallback {

	/**
	 * When Unity Video  requested
	 * 
	 * @param param
	 */
	void onUnityAdsRequestSend(HashMap<String, String> param);

	/**
	 * When Unity Video available for show.
	 * 
	 * @param param
	 */
	void onUnityAdsReady(HashMap<String, String> param);

	/**
	 * When Unity Video caching failed
	 * 
	 * @param param
	 */
	void onUnityAdsError(HashMap<String, String> param);
	/**
	 * When Unity video ad show
	 * 
	 * @param param
	 */
	void onUnityAdsShow(HashMap<String, String> param);
	/**
	 * When Unity Video ad started
	 * 
	 * @param param
	 */
	void onUnityAdsStart(HashMap<String, String> param);
	/**
	 * When Unity video ad finished
	 * 
	 * @param param
	 */
	void onUnityAdsFinish(HashMap<String, String> param);
	/**
	 * When Unity Video ad closed
	 * 
	 * @param param
	 */
	void onUnityAdsClosed(HashMap<String, String> param);

}
