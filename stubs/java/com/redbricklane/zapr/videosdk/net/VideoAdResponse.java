/* Stand-in for the Zapr SDK (com.redbricklane), only the members this project calls. */
package com.redbricklane.zapr.videosdk.net;

public class VideoAdResponse {
}
