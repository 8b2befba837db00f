/*
 * Wraps Crashlytics start-up in a singleton whose started flag turns repeat calls from later
 * activities into no-ops; a null activity does nothing.
 */
package in.co.cc.nsdk.fabric;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Starts crash reporting once per process.
 */
public class CrashlyticsManager {

    private static CrashlyticsManager sInstance;
    private boolean started;

    private CrashlyticsManager() {
    }

    public static synchronized CrashlyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CrashlyticsManager();
        }
        return sInstance;
    }

    public synchronized void initCrashlytics(Activity activity) {
        if (activity == null || started) {
            return;
        }
        Fabric.with(activity, new Crashlytics());
        // Set only after Fabric.with returns, so a start that throws can be tried again.
        started = true;
    }
}
