package in.co.cc.nsdk.fcm;

/**
 * Told when Firebase Cloud Messaging hands out a new push token.
 */
public interface FCMTokenObserver {

    void onFCMTokenRefreshed(String token);
}
