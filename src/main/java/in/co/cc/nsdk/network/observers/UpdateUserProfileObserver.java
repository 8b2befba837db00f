/*
 * Callback for the profile-update call, taking a success flag and the response text.
 */
package in.co.cc.nsdk.network.observers;

public interface UpdateUserProfileObserver extends BaseObserver {

    void onUpdateUserProfile(boolean success, String response);
}
