/*
 * Public mutable fields with no behaviour: the two times are longs and the payment state is a
 * PurchaseState value.
 */
package in.co.cc.nsdk.subscription;

/**
 * One subscription record as the backend reports it.
 */
public class PurchaseData {
    public String orderId;
    public String packageName;
    public String productId;
    public String developerPayload;
    public String purchaseToken;
    public String userEmail;
    public long purchaseTime;
    public long expiryTime;
    public PurchaseState purchaseState;
    public boolean autoRenewing;
}
