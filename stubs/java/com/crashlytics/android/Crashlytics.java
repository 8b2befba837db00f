/* Stand-in for the Crashlytics kit (com.crashlytics.android), only the members this project calls. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
