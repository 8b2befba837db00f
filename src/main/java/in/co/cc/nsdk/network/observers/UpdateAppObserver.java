/*
 * Callback for the app-update call, taking a success flag and the response text.
 */
package in.co.cc.nsdk.network.observers;

public interface UpdateAppObserver extends BaseObserver {

    void onUpdateApp(boolean success, String response);
}
