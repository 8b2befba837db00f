/* Stand-in for the InMobi SDK (com.inmobi.ads.InMobiAdRequestStatus), only the members this project calls. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
