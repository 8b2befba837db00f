/*
 * Callback for sending the install referrer, taking a success flag and the response text.
 */
package in.co.cc.nsdk.network.observers;

public interface InstallReferrerObserver extends BaseObserver {

    void onInstallReferrerSend(boolean success, String response);
}
