package in.co.cc.nsdk.network.observers;

import in.co.cc.nsdk.network.CommonRequest;

/**
 * Internal observer of a request: hears every outcome and hands it on to the external observer.
 */
public interface NetworkObserver extends BaseObserver {

    void onApiResponse(boolean isSuccess, int statusCode, String response, String apiIndex, BaseObserver external);

    /**
     * The server answered 401; the request is handed back so it can be sent again with a fresh token.
     */
    void onTokenExpired(CommonRequest request);
}
