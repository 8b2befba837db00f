/* Stand-in for the MobVista SDK (com.mobvista.msdk), only the members this project calls. */
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

public final class MobVistaSDKFactory {
    private static final MobVistaSDK SDK = new MobVistaSDK();

    private MobVistaSDKFactory() {
    }

    public static MobVistaSDK getMobVistaSDK() {
        return SDK;
    }
}
