package in.co.cc.nsdk.subscription;

/**
 * Result of the start-up subscription check: onSuccess when the user is subscribed.
 */
public interface InitSubscriptionObserver {
    void onSuccess();

    void onFailure();
}
