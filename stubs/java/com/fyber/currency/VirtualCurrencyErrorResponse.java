/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
    private final String errorMessage;

    public VirtualCurrencyErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
