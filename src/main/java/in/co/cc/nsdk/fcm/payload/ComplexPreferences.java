package in.co.cc.nsdk.fcm.payload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's "NZ_SDK" preferences file, opened by NAZARASDK.FirebaseNSDK.initcasheMemory and handed
 * out by getComplexPreference. The SDK itself keeps nothing in it.
 */
public class ComplexPreferences {

    private final SharedPreferences preferences;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }
}
