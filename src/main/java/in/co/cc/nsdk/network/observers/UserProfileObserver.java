/*
 * Callback for the user-profile fetch, taking a success flag and the response text.
 */
package in.co.cc.nsdk.network.observers;

public interface UserProfileObserver extends BaseObserver {

    void onUserProfile(boolean success, String response);
}
