/*
 * Single callback that ManageAcquisition adapts into AcquisitionListener.installTracking.
 */
package in.co.cc.nsdk.acquisition;

public interface InstallTrackListener {
    void onInstallReceive();
}
