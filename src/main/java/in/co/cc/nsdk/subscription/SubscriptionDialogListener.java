package in.co.cc.nsdk.subscription;

/**
 * Outcome of the subscription dialog: onSuccess once the purchase is recorded, onError when the
 * dialog is closed or the purchase could not be recorded.
 */
public interface SubscriptionDialogListener {
    void onSuccess(String response);

    void onError(String response);
}
