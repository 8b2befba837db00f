package in.co.cc.nsdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import in.co.cc.nsdk.TestSdk;

/** Where DeviceManager's carrier values come from, and when they stay null. */
@RunWith(RobolectricTestRunner.class)
public class CoreProfileRulesTest {

    @Test
    public void deviceValuesFallBackOrStayNull() {
        Application app = TestSdk.start(null);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setDeviceId("imei-1");
        tm.setSubscriberId("imsi-1");
        tm.setReadPhoneStatePermission(false);
        DeviceManager device = DeviceManager.getsInstance(app);
        // Without READ_PHONE_STATE the ids are refused; without Play services there is no ad id.
        assertNull(device.getIMEI());
        assertNull(device.getIMSI());
        TestSdk.idle();
        assertNull(device.getAdvertisingId());

        // No operator from the network: the stored MCC/MNC line answers, an update over the first.
        assertNull(device.getMcc());
        SPManager.getInstance(app).initialSaveMCCMNC("404,10,in,India,Airtel");
        SPManager.getInstance(app).updateMCCMNC("405,840,in,India,Jio");
        assertEquals("405", device.getMcc());
        assertEquals("840", device.getMnc());
        tm.setNetworkOperator("40445");
        assertEquals("404", device.getMcc());
        assertEquals("45", device.getMnc());
    }
}
