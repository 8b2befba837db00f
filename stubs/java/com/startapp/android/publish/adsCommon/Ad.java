/* Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon), only the members this project calls. */
package com.startapp.android.publish.adsCommon;

public class Ad {
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
