/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads), only the members this project calls. */
package com.facebook.ads;

/** What the listeners are told about; this project reads nothing from it. */
public interface Ad {
}
