/*
 * Singleton that hands the SDK's install tracker an InstallTrackListener and forwards each
 * onInstallReceive to the caller's AcquisitionListener as installTracking. A null listener is
 * accepted, and the event is then dropped.
 */
package in.co.cc.nsdk.acquisition;

import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;

public class ManageAcquisition {

    private static ManageAcquisition sInstance;

    public static ManageAcquisition getInstance() {
        if (sInstance == null) {
            sInstance = new ManageAcquisition();
        }
        return sInstance;
    }

    public void init(final AcquisitionListener listener){
        NAZARASDK.Acquisition.NazaraInstallTacking.init(new InstallTrackListener() {
            @Override
            public void onInstallReceive() {
                if(listener != null)
                    listener.installTracking();
            }
        });
    }

    private void MyLog(String value) {
        Log.e("MediationManager", value);
    }
}
