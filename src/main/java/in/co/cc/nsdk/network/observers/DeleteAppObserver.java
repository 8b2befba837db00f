/*
 * Callback for the app-deletion call, taking a success flag and the response text.
 */
package in.co.cc.nsdk.network.observers;

public interface DeleteAppObserver extends BaseObserver {

    void onDeleteApp(boolean success, String response);
}
