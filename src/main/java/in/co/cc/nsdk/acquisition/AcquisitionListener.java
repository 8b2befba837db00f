/*
 * Receiver that ManageAcquisition calls through installTracking when the SDK's install tracker
 * reports an install.
 */
package in.co.cc.nsdk.acquisition;

public interface AcquisitionListener {
    void installTracking();
}
