package in.co.cc.nsdk.sync;

import android.content.Context;

/**
 * Starts sending the stored requests. Not an Android Service: the sync runs on SyncTask's own
 * background step and Volley's threads, so it is started directly.
 */
public class SyncService {

    public static void startService(Context context) {
        SyncTask.getInstance(context, null).initiateSync();
    }
}
