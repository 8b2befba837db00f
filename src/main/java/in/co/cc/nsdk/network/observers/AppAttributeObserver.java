/*
 * Callback for the app-attributes call, taking a success flag and the response text.
 */
package in.co.cc.nsdk.network.observers;

public interface AppAttributeObserver extends BaseObserver {

    void onAppAttributes(boolean success, String response);
}
