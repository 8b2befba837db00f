/* Stand-in for the Vungle SDK (com.vungle.warren), only the members this project calls. */
package com.vungle.warren;

public class AdConfig {
}
