package in.co.cc.nsdk.subscription;

/**
 * Receives the backend subscription check: the server message ("Success", "Subscription not Found",
 * "Failure", ...) and the purchase data, or the error text with null data.
 */
public interface CheckSubscriptionCallback {
    void onResponse(String message, PurchaseData data);
}
