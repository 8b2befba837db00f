/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

/**
 * Answers on the main looper with the coins earned since the last query: tests set deltaOfCoins,
 * which a successful query hands out and resets to 0; errorMessage, when set, answers onError.
 */
public class VirtualCurrencyRequester {
    public static double deltaOfCoins;
    public static String errorMessage;
    private static final String CURRENCY_ID = "coins";
    private static final String CURRENCY_NAME = "Coins";
    private static int transactions;

    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    callback.onRequestError(new RequestError("A context is required"));
                } else if (errorMessage != null) {
                    callback.onError(new VirtualCurrencyErrorResponse(errorMessage));
                } else {
                    double delta = deltaOfCoins;
                    deltaOfCoins = 0;
                    if (delta != 0) transactions++;
                    callback.onSuccess(new VirtualCurrencyResponse(delta, CURRENCY_ID, CURRENCY_NAME, "txn-" + transactions));
                }
            }
        });
    }
}
