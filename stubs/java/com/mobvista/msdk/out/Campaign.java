/* Stand-in for the MobVista SDK (com.mobvista.msdk), only the members this project calls. */
package com.mobvista.msdk.out;

public class Campaign {
}
