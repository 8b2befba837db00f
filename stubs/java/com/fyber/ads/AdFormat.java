/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
