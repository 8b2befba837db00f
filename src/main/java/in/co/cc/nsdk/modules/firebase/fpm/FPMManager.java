/*
 * Gates Firebase Performance Monitoring behind a flag held by a lazily created shared instance.
 * enable() stores the flag, and init() and enableFPM() call FirebasePerformance only when it is
 * set; otherwise they just log an error. So enable(true) must come before either call has any
 * effect.
 */
package in.co.cc.nsdk.modules.firebase.fpm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public class FPMManager {
    private static final String TAG = "FPMManager";
    // instance of this class.
    private static FPMManager sFPMInstance;
    private boolean enable = false;
    private boolean debug = false;

    public FPMManager() {
    }

    public static FPMManager getInstance() {
        if (sFPMInstance == null)
            sFPMInstance = new FPMManager();
        return sFPMInstance;
    }

    public void enable(boolean enable) {
        this.enable = enable;
        Log.e(TAG, "enable " + enable);
    }

    public boolean isEnabled() {
        return enable;
    }

    public void init(Context context) {
        if(!isEnabled()) {
            Log.e(TAG, "FPM not initialised");
            return;
        }
        // init always switches collection on, and enableFPM(false) can switch it off again
        // afterwards.
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
    }

    /**
     * Turns performance collection on or off, only when FPM is enabled.
     */
    public void enableFPM(boolean enable) {
        if (isEnabled()) {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enable);
        } else {
            Log.e(TAG, "FPM is disabled");
        }
    }
}
