package in.co.cc.nsdk.utils;

import android.content.Context;

public class ViewUtil {

    /**
     * Looks a resource up by name in the app's package, e.g. ("rate_us_btn", "id").
     *
     * @return the resource id, 0 when there is none
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
