/*
 * Receives the count of each countdown tick and then one final finish call.
 */
package in.co.cc.nsdk.ad;

public interface RequestTimeoutObserver {
    void onTick(int counter);
    void onFinish();
}
