/* Stand-in for the Fabric SDK (io.fabric.sdk.android), only the members this project calls. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the kits started so tests can read them back. */
public class Fabric {

    public static final List<Kit> kits = new CopyOnWriteArrayList<>();

    public static void with(Context context, Kit... started) {
        Collections.addAll(kits, started);
    }
}
