/* Stand-in for the MobVista SDK (com.mobvista.msdk), only the members this project calls. */
package com.mobvista.msdk;

public final class MobVistaConstans {
    public static boolean DEBUG;

    private MobVistaConstans() {
    }
}
