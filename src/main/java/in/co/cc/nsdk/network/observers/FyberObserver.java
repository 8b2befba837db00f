/*
 * Callback that gets either the number of coins received or an error text.
 */
package in.co.cc.nsdk.network.observers;

public interface FyberObserver extends BaseObserver {

    void onFyberCoinsReceived(int coins);

    void onFyberError(String error);
}
