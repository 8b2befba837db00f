/* Stand-in for the Zapr SDK (com.redbricklane), only the members this project calls. */
package com.redbricklane.zapr.basesdk;

public interface AdStatusListener {
    void adAlreadyLoaded();
    void adRequestBlocked(int errorCode);
}
