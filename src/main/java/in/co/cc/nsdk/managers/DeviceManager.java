package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import in.co.cc.nsdk.utils.NLog;

/**
 * Facts about the device. Hardware and carrier values are read live; the advertising id is asked
 * from Google Play services once per process and kept.
 */
public class DeviceManager extends ProfileStore {

    private static final String ADVERTISING_ID = "advertising_id";

    private static DeviceManager sInstance;

    public static synchronized DeviceManager getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceManager(context);
        }
        return sInstance;
    }

    private DeviceManager(Context context) {
        super(context, "nsdk_device");
        fetchAdvertisingId();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @return {mcc, mnc} of the network operator, else of the stored MCC/MNC line, else null
     */
    private String[] mccMnc() {
        TelephonyManager tm = telephony();
        String operator = tm == null ? null : tm.getNetworkOperator();
        if (operator != null && operator.length() >= 5) {
            return new String[]{operator.substring(0, 3), operator.substring(3)};
        }
        String line = SPManager.getInstance(appContext).getMCCMNC();
        String[] parts = line == null ? new String[0] : line.split(",");
        return parts.length >= 2 ? parts : null;
    }

    public String getMcc() {
        String[] pair = mccMnc();
        return pair == null ? null : pair[0];
    }

    public String getMnc() {
        String[] pair = mccMnc();
        return pair == null ? null : pair[1];
    }

    /**
     * @return null without READ_PHONE_STATE or where the system no longer hands the id to apps
     */
    @SuppressWarnings("deprecation")
    public String getIMEI() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getIMSI() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return the advertising id once Google Play services answered, null before or without it
     */
    public String getAdvertisingId() {
        return get(ADVERTISING_ID);
    }

    /**
     * Reads the id through Google Play services on a worker thread (the call blocks) and keeps it.
     */
    private void fetchAdvertisingId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                    if (id != null) {
                        sp.edit().putString(ADVERTISING_ID, id).apply();
                    }
                } catch (Exception e) {
                    NLog.e("Unable to read the advertising id: " + e.getMessage());
                }
            }
        }).start();
    }
}
