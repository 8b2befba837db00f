package in.co.cc.nsdk.network.observers;

public interface NotificationToggleListener extends BaseObserver {

    /**
     * @param error the server reply on failure, null on success
     */
    void onNotificationToggle(boolean success, boolean isEnable, String error);
}
