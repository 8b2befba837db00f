/*
 * Receives the coin delta from a currency query, or its error text.
 */
package in.co.cc.nsdk.fyber;

public abstract interface FyberGetCoinsCallback {
    public abstract void onCoinsReceived(double coins);

    public abstract void onError(String str);
}
