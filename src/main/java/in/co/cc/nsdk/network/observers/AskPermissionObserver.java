/*
 * Callback telling whether a requested permission was granted.
 */
package in.co.cc.nsdk.network.observers;

public interface AskPermissionObserver extends BaseObserver {

    void onAskPermission(boolean granted);
}
