/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber.currency;

public class VirtualCurrencyResponse {
    private final double deltaOfCoins;
    private final String currencyId;
    private final String currencyName;
    private final String latestTransactionId;

    public VirtualCurrencyResponse(double deltaOfCoins, String currencyId, String currencyName, String latestTransactionId) {
        this.deltaOfCoins = deltaOfCoins;
        this.currencyId = currencyId;
        this.currencyName = currencyName;
        this.latestTransactionId = latestTransactionId;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getLatestTransactionId() {
        return latestTransactionId;
    }
}
