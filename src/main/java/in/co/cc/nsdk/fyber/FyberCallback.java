/*
 * Listener for an offer wall request's outcome: offer ready, none, or error.
 */
package in.co.cc.nsdk.fyber;

public abstract interface FyberCallback {
    public abstract void onRequestError(String errorMessage);

    public abstract void onAdAvailable();

    public abstract void onAdNotAvailable(String adFormat);
}
