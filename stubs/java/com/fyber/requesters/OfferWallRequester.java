/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

/** Answers on the main looper: an offer wall Intent, or "not available" while noOffers is set. */
public class OfferWallRequester {
    /** Tests set this to make the wall answer that no offers are available. */
    public static boolean noOffers;

    private final RequestCallback callback;
    private boolean closeOnRedirect = true;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester closeOnRedirect(boolean close) {
        closeOnRedirect = close;
        return this;
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    callback.onRequestError(new RequestError("A context is required"));
                } else if (noOffers) {
                    callback.onAdNotAvailable(AdFormat.OFFER_WALL);
                } else {
                    callback.onAdAvailable(new Intent("com.fyber.action.OFFER_WALL")
                            .setPackage(context.getPackageName())
                            .putExtra("CLOSE_ON_REDIRECT", closeOnRedirect));
                }
            }
        });
    }
}
