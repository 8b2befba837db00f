package in.co.cc.nsdk.subscription;

/**
 * Payment state of a subscription, in the order of the server's payment_state values (0..3).
 */
public enum PurchaseState {
    PAYMENT_PENDING,
    PAYMENT_RECEIVED,
    FREE_TRIAL,
    DEFERRED
}
