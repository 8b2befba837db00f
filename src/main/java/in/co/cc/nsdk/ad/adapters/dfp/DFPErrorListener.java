/*
 * Callback interface that is notified when an ad error is received.
 */
package in.co.cc.nsdk.ad.adapters.dfp;

public interface DFPErrorListener {

    void onErrorReceived();

}
