/*
 * Single no-argument callback announcing that an error was received.
 */
package in.co.cc.nsdk.ad.dfp;

public interface DFPErrorListener {
    void onErrorReceived();
}
