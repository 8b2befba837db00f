/*
 * Keeps the game's version and name in the "nsdk_app" preferences through ProfileStore, with one
 * process-wide instance built lazily by getsInstance. Each getter returns the stored value when
 * one is set and otherwise reads the installed package live, so a stored value shadows the
 * package's until it is set to null.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The game's app profile, kept on the device. Version and name default to the installed package's
 * versionName and label until the game sets them.
 */
public class AppManager extends ProfileStore {

    private static final String APP_VERSION = "app_version";
    private static final String APP_NAME = "app_name";

    private static AppManager sInstance;

    public static synchronized AppManager getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppManager(context);
        }
        return sInstance;
    }

    private AppManager(Context context) {
        super(context, "nsdk_app");
    }

    public void updateVersion(String version) {
        update(APP_VERSION, version);
    }

    public String getAppVersion() {
        String version = get(APP_VERSION);
        if (version != null) {
            return version;
        }
        try {
            // This fallback runs on each call and its result is never stored, so it tracks
            // whatever package is installed.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void updateAppName(String name) {
        update(APP_NAME, name);
    }

    public String getAppName() {
        String name = get(APP_NAME);
        if (name != null) {
            return name;
        }
        CharSequence label = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
        return label == null ? null : label.toString();
    }
}
