/* Stand-in for the Appnext SDK (com.appnext), only the members this project calls. */
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
